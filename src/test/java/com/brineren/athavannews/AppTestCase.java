package com.brineren.athavannews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.brineren.athavannews.server.ApiServer;
import com.brineren.athavannews.start.AppStart;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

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
        AppStart.pointApiAt(server.start(0));
    }

    /** Points the app at a MockWebServer that answers every path from the given function. */
    protected void serve(final Answer answer) throws Exception {
        mockServer = new MockWebServer();
        mockServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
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
            answer[0] = a;
            if (a == null) shadowOf(cm).setActiveNetworkInfo(null);
            if (a != answers[0]) error.findViewById(R.id.buttonRetry).performClick();
            AppStart.waitFor(() -> error.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE,
                    10000);
            assertEquals(error.getContext().getString(a == null ? R.string.message_no_internet
                    : R.string.message_server_error),
                    ((TextView) error.findViewById(R.id.textViewError)).getText().toString());
        }
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** What a user's pull does: the spinner shows and the layout's refresh listener is called. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @After
    public void resetStatics() throws Exception {
        server.stop();
        if (mockServer != null) mockServer.shutdown();
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The view-model factory keeps the first test's Application (its cache dir, preferences)
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Glide.tearDown();
        AppGlobals.config = null;
        AppGlobals.launchCount = 0;
    }
}
