/*
 * Drives the home tab under Robolectric and checks what it shows and where each tap leads. The
 * first test uses the full MainActivity and waits until the served lists are filled, then checks
 * taps, banners, row layout and the video and category links. The second test routes every request
 * through a path-to-response handler, which can fail chosen paths or hold the category request.
 * With it, the test checks where the load chain stops, what retry and refresh do, and the error
 * each failure shows. Both tests poll the main looper through AppStart.waitFor and read the
 * fragment's views, its adapter counts and the intents the shadowed activity records.
 */
package com.brineren.athavannews.fragment.home;

import static com.brineren.athavannews.start.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.activity.video.VideoNewsActivity;
import com.brineren.athavannews.activity.video.YouTubeVideoActivity;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.ui.view.BannerIndicatorView;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeFragmentTest extends AppTestCase {

    /** A plain host, as HomeFragment asks of its activity (the listener is MainActivity's part). */
    public static class Host extends FragmentActivity implements HomeFragment.OnCategorySelectedListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so its view exists as soon as setup()
            // returns, which hostView relies on.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commitNow();
        }

        @Override
        public void onCategorySelected(long categoryId) {
            // Fails the test if a Host-based run ever triggers a category selection.
            throw new AssertionError();
        }
    }

    @Test
    public void homeTabShowsServedNewsAndOpensWhatIsClicked() throws Exception {
        // setup() runs create, start and resume, so the fragment starts loading; waitFor then
        // idles the looper until both lists are filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for 3 videos and 18 home rows, counting posts, ads and headers together; home()
        // stays null until a HomeFragment has a view, which guards the getView calls.
        waitFor(() -> home(activity) != null && rows(home(activity).getView(), R.id.recyclerViewVideos) == 3
                && rows(home(activity).getView(), R.id.recyclerViewHome) == 18, 15000);
        View view = home(activity).getView();
        // Taps while the lists change open nothing: a video, a post and a category header.
        tapWhileChanging((RecyclerView) view.findViewById(R.id.recyclerViewVideos), 0);
        tapWhileChanging((RecyclerView) view.findViewById(R.id.recyclerViewHome), 1);
        tapWhileChanging((RecyclerView) view.findViewById(R.id.recyclerViewHome), 4);
        // None of the three taps started an activity, so the recorded-intent queue is still empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BannerIndicatorView banners = view.findViewById(R.id.viewPagerBanners);
        // Child 0 of the banner view is the pager and child 1 the dot group, with one dot per
        // page.
        RadioGroup dots = (RadioGroup) banners.getChildAt(1);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        ((ViewGroup) banners.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, ((Post) opened.getParcelableExtra("extraNewsItem")).id);
        // Five more seconds of looper time moves the auto-scroll one page, from 0 to 1, and the
        // checked dot follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

        RecyclerView news = view.findViewById(R.id.recyclerViewHome);
        // Builds a signature of the attached rows: "ad," for an AdView, the header text plus ">"
        // when the more-indicator is shown, and nothing for a plain post row.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < news.getChildCount(); i++) {
            View row = news.getChildAt(i), more = row.findViewById(R.id.imageViewClickableIndicator);
            TextView header = row.findViewById(R.id.textViewCategory);
            rows.append(row instanceof AdView ? "ad," : header == null ? "" : header.getText() + (more.isShown() ? ">," : ","));
        }
        // Only the first Local news header has no indicator. Only rows currently attached to the
        // RecyclerView are read, not all 18.
        assertEquals("Local news,ad,Local>,ad,World>,Sports>,Cinema>,", rows.toString());

        assertEquals(View.VISIBLE, view.findViewById(R.id.textViewVideosLabel).getVisibility());
        RecyclerView videos = view.findViewById(R.id.recyclerViewVideos);
        // Position 0 opens YouTubeVideoActivity and position 1 opens VideoNewsActivity; each
        // click's intent is taken off the queue before the next click.
        for (Class<?> screen : new Class<?>[] {YouTubeVideoActivity.class, VideoNewsActivity.class}) {
            videos.findViewHolderForAdapterPosition(screen == VideoNewsActivity.class ? 1 : 0).itemView.performClick();
            assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        ViewPager tabs = activity.findViewById(R.id.viewPagerCategories);
        // Row 0 leaves the category pager on tab 0, while the row at adapter position 8 switches
        // it to tab 2.
        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, tabs.getCurrentItem());
        news.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals(2, tabs.getCurrentItem());
    }

    @Test
    public void loadChainStopsAtAFailureAndErrorsShowTheirShortMessages() throws Exception {
        // Paths that are not failed are forwarded to this base URL, joined without the path's
        // leading slash.
        final String real = AuthApiClient.getClient().baseUrl().toString();
        final OkHttpClient http = new OkHttpClient();
        // The handler may run off the test thread, so the map and list are thread-safe; failing
        // maps a path to a canned answer, and asked logs every path in order.
        final Map<String, MockResponse> failing = new ConcurrentHashMap<>();
        final List<String> asked = new CopyOnWriteArrayList<>();
        // A one-slot array lets the lambda see a latch set later; while it is null, category
        // requests pass at once.
        final CountDownLatch[] categoriesGate = {null};
        serve(path -> {
            asked.add(path);
            try {
                // With a latch of 2, the first category request blocks until a second one arrives,
                // or for up to 10 seconds, so two refreshes' category answers are released
                // together.
                if (categoriesGate[0] != null && path.equals("/api/category-news")) {
                    categoriesGate[0].countDown();
                    categoriesGate[0].await(10, TimeUnit.SECONDS);
                }
                if (failing.containsKey(path)) return failing.get(path);
                return json(http.newCall(new Request.Builder().url(real + path.substring(1)).build()).execute().body().string());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Category news fails with 500 before the fragment exists, so the very first load breaks
        // partway.
        failing.put("/api/category-news", new MockResponse().setResponseCode(500));
        final View view = hostView();
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefreshLayoutHome);
        waitFor(() -> view.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Could not load", errorText(view));
        // The 8 rows come from requests before the failing one. The video request was never sent,
        // so the chain stopped there, and pull-to-refresh is disabled while the error shows.
        assertEquals(8, rows(view, R.id.recyclerViewHome));
        assertFalse(asked.contains("/api/video-news"));
        assertFalse(swipe.isEnabled());

        failing.clear();
        view.findViewById(R.id.buttonRetry).performClick();
        waitFor(() -> rows(view, R.id.recyclerViewVideos) == 3, 10000);
        assertEquals(View.GONE, view.findViewById(R.id.layoutError).getVisibility());
        assertTrue(swipe.isEnabled());
        // The next refresh gets a single banner post, id 7.
        failing.put("/api/special", json("{\"status\":\"success\",\"response\":{\"special_news\":[{\"post_id\":7,"
                + "\"post_title\":\"New banner\",\"post_url\":\"\",\"post_summary\":\"\",\"published\":0,"
                + "\"modified\":0,\"post_images\":{},\"categories\":[]}]}}"));
        pull(swipe);
        waitFor(() -> rows(view, R.id.recyclerViewHome) == 18, 10000);
        // Special news comes after category news in the chain: the failed first load never reached
        // it, so only the retry and this refresh count.
        assertEquals(2, asked.stream().filter("/api/special"::equals).count());
        // The refreshed banners show and open the replaced post.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = (ViewGroup) ((BannerIndicatorView) view.findViewById(R.id.viewPagerBanners)).getChildAt(0);
        assertEquals(1, pages.getChildCount());
        pages.getChildAt(0).performClick();
        // The activity is taken from the view's context because this fragment lives in a Host.
        assertEquals(7, ((Post) shadowOf((Activity) view.getContext()).getNextStartedActivity()
                .getParcelableExtra("extraNewsItem")).id);

        // Two refreshes at once: both category answers come after both local ones, and no category shows twice.
        categoriesGate[0] = new CountDownLatch(2);
        // Video news is asked after category news, so two more video requests mean both refreshes
        // finished their chains.
        final long videoAsks = asked.stream().filter("/api/video-news"::equals).count();
        pull(swipe);
        pull(swipe);
        waitFor(() -> asked.stream().filter("/api/video-news"::equals).count() == videoAsks + 2, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly 18 rows means the second refresh replaced the first one's categories rather than
        // adding to them.
        assertEquals(18, rows(view, R.id.recyclerViewHome));
        categoriesGate[0] = null;

        // Banners emptied while the auto-scroll waits: it has no page to go to.
        failing.put("/api/special", json("{\"status\":\"success\",\"response\":{\"special_news\":[]}}"));
        pull(swipe);
        final BannerIndicatorView banners = view.findViewById(R.id.viewPagerBanners);
        waitFor(() -> banners.getAdapter().getCount() == 0, 10000);
        // Six seconds is longer than the 5 that moved the banner one page earlier, so the
        // auto-scroll fires with no pages and must not throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Each case pairs a failure of the special and important requests with the code the view
        // model must report: status 500 gives -4, a fail JSON -2, a non-JSON body -3, and null (no
        // active network) -1.
        Object[][] cases = {{500, -4}, {"{\"status\":\"fail\",\"error_code\":\"7\"}", -2}, {"<html>", -3}, {null, -1}};
        final View[] tab = new View[1];
        for (Object[] c : cases) {
            for (String path : new String[] {"/api/special", "/api/important"}) {
                if (c[0] instanceof Integer) failing.put(path, new MockResponse().setResponseCode((Integer) c[0]));
                if (c[0] instanceof String) failing.put(path, json((String) c[0]));
            }
            // A null active network makes the app see no connection; the other cases keep the
            // network info saved before the loop.
            shadowOf(cm).setActiveNetworkInfo(c[0] == null ? null : online);
            // Each case gets a fresh Host, so a new load starts, and the view model read below is
            // scoped to that activity.
            tab[0] = hostView();
            waitFor(() -> tab[0].findViewById(R.id.layoutError).getVisibility() == View.VISIBLE, 10000);
            HomeViewModel model = ViewModelProviders.of((FragmentActivity) tab[0].getContext()).get(HomeViewModel.class);
            assertEquals(c[1], model.getResponseLiveData().getValue().code);
            // Only the offline case has its own message; in every case the progress bar ends
            // hidden.
            assertEquals(c[0] == null ? "No internet connection" : "Could not load", errorText(tab[0]));
            assertEquals(View.GONE, tab[0].findViewById(R.id.progressBar).getVisibility());
            failing.clear();
        }
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry on the last, offline Host after the network is restored loads all 18 rows and
        // hides the error.
        tab[0].findViewById(R.id.buttonRetry).performClick();
        waitFor(() -> rows(tab[0], R.id.recyclerViewHome) == 18, 10000);
        assertEquals(View.GONE, tab[0].findViewById(R.id.layoutError).getVisibility());
    }

    /**
     * Returns the HomeFragment's view; it is present at once because Host commits the fragment
     * synchronously.
     */
    private static View hostView() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /**
     * Returns the first HomeFragment that has a view, or null until one does, so callers poll it.
     */
    private static HomeFragment home(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getView() != null) return (HomeFragment) fragment;
        }
        return null;
    }

    /**
     * Counts adapter items, not attached children, and returns 0 before an adapter is set, so it
     * can be polled from the start.
     */
    private static int rows(View view, int listId) {
        RecyclerView list = view.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String errorText(View view) {
        return ((TextView) view.findViewById(R.id.textViewError)).getText().toString();
    }
}
