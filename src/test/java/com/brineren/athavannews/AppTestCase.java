package com.brineren.athavannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.brineren.athavannews.model.Article;
import com.brineren.athavannews.server.ApiServer;
import com.brineren.athavannews.start.AppStart;
import com.brineren.athavannews.util.ExclusivePostFetcher;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the API stand-in on a free loopback port, with the host's part done as the start runner
 * does it; resets the statics that outlive a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;
    protected MockWebServer mockServer;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        AppStart.hostPart();
        // Port 0 lets the server pick a free loopback port, and the app is pointed at whichever
        // port it got.
        AppStart.pointApiAt(server.start(0));
    }

    /** Points the app at a MockWebServer that answers every path from the given function. */
    protected void serve(final Answer answer) throws Exception {
        mockServer = new MockWebServer();
        mockServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Runs on MockWebServer's own thread, so the function sees whatever the test last
                // set.
                return answer.answer(request.getPath());
            }
        });
        mockServer.start();
        AppStart.pointApiAt(mockServer.url("/").toString());
    }

    protected interface Answer {
        MockResponse answer(String path);
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /**
     * The screen's first fetch meets a transport failure (answer[0]); then each retry meets a 500, a failure status,
     * bad JSON and no network. Every time the spinner ends and the error layout shows its message. The network is
     * back on at the end.
     */
    protected static void failEachThenRetry(MockResponse[] answer, View error, View progress) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        MockResponse[] answers = {
                answer[0], // transport failure (-4)
                new MockResponse().setResponseCode(500), // -4
                json("{\"status\":\"error\",\"error_code\":\"1\",\"error_msg\":\"failed\"}"), // -2
                json("{\"status\":\"success\",\"response\":{}}"), // -3
                null}; // offline (-1)
        for (MockResponse a : answers) {
            // answer is the array the dispatcher reads, so this changes what the next request
            // gets.
            answer[0] = a;
            // null stands for no connection: the network is switched off instead of serving a
            // response.
            if (a == null) shadowOf(cm).setActiveNetworkInfo(null);
            // The first answer meets the screen's own first fetch, so only later answers need a
            // click on retry.
            if (a != answers[0]) error.findViewById(R.id.buttonRetry).performClick();
            AppStart.waitFor(() -> error.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE,
                    10000);
            assertEquals(error.getContext().getString(a == null ? R.string.message_no_internet
                    : R.string.message_server_error),
                    ((TextView) error.findViewById(R.id.textViewError)).getText().toString());
        }
        // The saved network is restored so later steps and tests run online.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** What a user's pull does: the spinner shows and the layout's refresh listener is called. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing does not notify the listener, so it is read by reflection and called as a
        // user's pull would.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The row at position once the list holds count items and its first row is laid out. */
    protected static View row(final RecyclerView list, final int count, int position) throws Exception {
        // Both the item count and the first laid-out holder are awaited, or
        // findViewHolderForAdapterPosition can return null.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(0) != null, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tap on a row while the list changes, before its rows are laid out again: no item of it opens. */
    protected static void tapWhileChanging(RecyclerView list, int row) {
        // Until the next layout the holders have no adapter position, which is the state the tap
        // must meet.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(row).performClick();
    }

    /** The live stream the player plays falls behind its window, which ExoPlayer reports as a source error. */
    public static void fallBehindLiveWindow(SimpleExoPlayer player) throws Exception {
        // The constructor is not public, so it is reached by reflection.
        Constructor<ExoPlaybackException> error = ExoPlaybackException.class.getDeclaredConstructor(int.class,
                IOException.class);
        error.setAccessible(true);
        Field listeners = SimpleExoPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Every listener the player holds gets the error directly, including the fragment's own,
        // without the player itself failing.
        for (Object listener : (List<?>) listeners.get(player)) {
            ((Player.EventListener) listener).onPlayerError(error.newInstance(ExoPlaybackException.TYPE_SOURCE,
                    new BehindLiveWindowException()));
        }
    }

    /** Binds the item at position, which has no images, into the first row, shown with another item's picture. */
    @SuppressWarnings("unchecked")
    protected static void rebindClearsImage(RecyclerView list, int imageId, int position) {
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        ImageView image = row.itemView.findViewById(imageId);
        // A drawable is set first, so null afterward shows that binding cleared it.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().bindViewHolder(row, position);
        assertNull(image.getDrawable());
    }

    @After
    @SuppressWarnings("unchecked")
    public void resetStatics() throws Exception {
        server.stop();
        if (mockServer != null) mockServer.shutdown();
        // WorkManager's singletons would otherwise keep the previous test's instance.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The view-model factory keeps the first test's Application (its cache dir, preferences)
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Glide's singleton is torn down so the next test builds one with its own Application.
        Glide.tearDown();
        AppGlobals.exclusivePost = null;
        AppGlobals.selectedTabIndex = 0;
        // The fetcher's post outlives the test, and so do the observers of the screens no test destroyed
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        for (Map.Entry<?, ?> observer : (Iterable<Map.Entry<?, ?>>) observers.get(ExclusivePostFetcher.getExclusive())) {
            ExclusivePostFetcher.getExclusive().removeObserver((Observer<Article>) observer.getKey());
        }
        // Cleared after the observers are removed, so no earlier post reaches the next test's
        // screens.
        ExclusivePostFetcher.getExclusive().setValue(null);
    }
}
