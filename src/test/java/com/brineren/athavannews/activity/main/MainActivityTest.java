/*
 * Checks the main news screen against a MockWebServer whose answers the test changes through
 * fields read on each request. serveMain routes requests by path: TV popup state, an injected
 * fault, headlines, the breaking post and categories. Two latches hold the breaking and categories
 * answers until a test releases them. The tests cover category tabs fed first from cache and then
 * from the network, the headline ticker and splash, and the exclusive card across tab changes and
 * recreation. They also cover drawer and button navigation, and the error layout for each failure
 * kind with its retry.
 */
package com.brineren.athavannews.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.AthavanApplication;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.contact.ContactActivity;
import com.brineren.athavannews.activity.radio.RadioActivity;
import com.brineren.athavannews.activity.search.SearchActivity;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.activity.tv.TvActivity;
import com.brineren.athavannews.api.FileCache;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.start.AppStart;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {
    /**
     * Two categories, ids 5 and 6. The tests expect four tabs in all: Home at 0, the two
     * categories, and Obituary at 3.
     */
    private static final String CATEGORIES = "{\"status\":\"success\",\"response\":{\"categories\":"
            + "[{\"id\":5,\"title\":\"Politics\"},{\"id\":6,\"title\":\"Business\"}]}}";
    /**
     * Two headlines, ids 11 and 12, which the ticker shows in turn.
     */
    private static final String HEADLINES = "{\"status\":\"success\",\"response\":{\"posts\":[{\"post_id\":11,"
            + "\"post_title\":\"First headline\"},{\"post_id\":12,\"post_title\":\"Second headline\"}]}}";
    /**
     * Starts closed, so the categories answer waits until a test counts it down; tests that don't
     * check the cache open it right after serveMain.
     */
    private final CountDownLatch categoriesGate = new CountDownLatch(1);
    /**
     * A count of zero lets await return true at once; the launch test swaps in a count-one latch
     * to hold the breaking answer back.
     */
    private CountDownLatch breakingGate = new CountDownLatch(0);
    /**
     * These fields are read on each request, so a test can change the next answer mid-test.
     */
    private String headlines = HEADLINES;
    private String breakingTitle = "Breaking post";
    private String breakingImages = "{\"a\":[\"http://127.0.0.1:1/a.png\",8,8]}";
    /**
     * While faultBody is non-null, every request outside /tv/ gets faultCode with faultBody.
     */
    private String faultBody;
    private int faultCode;

    /** Serves the main screen's answers (categories once the gate opens), or the fault while one is set. */
    private void serveMain() throws Exception {
        // The checks run in order, so /tv/ requests are answered even during a fault, and the
        // fault beats every other path.
        serve(path -> {
            if (path.startsWith("/tv/")) return json("{\"popup_state\":\"FALSE\"}");
            if (faultBody != null) return new MockResponse().setResponseCode(faultCode).setBody(faultBody);
            if (path.contains("headlines")) return json(headlines);
            try {
                // If the gate does not open within 10 seconds, await returns false and the
                // breaking request falls through to the 404 below.
                if (path.contains("breaking") && breakingGate.await(10, TimeUnit.SECONDS)) {
                    return json("{\"status\":\"success\",\"response\":{\"posts\":[{\"post_id\":7,\"post_title\":\""
                            + breakingTitle + "\",\"post_url\":\"\",\"post_summary\":\"\",\"post_images\":" + breakingImages
                            + ",\"published\":0,\"modified\":0,\"categories\":[{\"id\":5,\"name\":\"Politics\"}],"
                            + "\"video\":\"\",\"gallery\":\"\",\"news_type\":\"Exclusive\"}]}}");
                }
                if (!path.contains("categories")) return new MockResponse().setResponseCode(404);
                // Only the categories request reaches this wait; every other unmatched path
                // already returned 404 just above.
                categoriesGate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return json(CATEGORIES);
        });
    }

    /**
     * Takes the next intent the activity started and checks its target class. If none was started,
     * the intent is null and getComponent throws.
     */
    private static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static long openedPost(Activity activity) {
        // Returns the id of the Post placed in the started SingleNewsActivity intent under
        // extraNewsItem.
        return ((Post) opened(activity, SingleNewsActivity.class).getParcelableExtra("extraNewsItem")).id;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsCategoriesTickerAndBreakingPost() throws Exception {
        serveMain();
        // Caches the categories with Politics renamed Cached, so tab 1's title shows whether it
        // came from the cache or the network.
        FileCache.writeCache(RuntimeEnvironment.getApplication(), "categories",
                CATEGORIES.replace("Politics", "Cached"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final TabLayout tabs = activity.findViewById(R.id.tabLayoutCategories);
        // The categories answer is still held by the gate, so this title can only come from the
        // cache.
        assertEquals("Cached", tabs.getTabAt(1).getText().toString());
        categoriesGate.countDown();
        AppStart.waitFor(() -> tabs.getTabAt(1).getText().toString().equals("Politics"), 10000);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Obituary", tabs.getTabAt(3).getText().toString());
        // Once the network answer arrives, it replaces the cached copy.
        assertEquals(CATEGORIES, FileCache.readCache(activity, "categories"));

        // Ticker: the first headline, then (after its pause) the next; a click opens the one shown
        AppStart.waitFor(() -> text(activity, R.id.textViewHeadline).equals("First headline"), 10000);
        assertEquals(2, ((AthavanApplication) activity.getApplication()).getItems().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());
        // Advances the main looper's clock by 7 seconds, enough for the ticker to move to the next
        // headline and for the splash to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals("Second headline", text(activity, R.id.textViewHeadline));
        activity.findViewById(R.id.newsTickerView).performClick();
        // The ticker now shows the second headline, so the click opens post 12.
        assertEquals(12, openedPost(activity));

        // Exclusive card: on Home only, refreshed on selecting Home, opens the post, survives a recreate
        final View card = activity.findViewById(R.id.exclusive_news_view);
        AppStart.waitFor(() -> card.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Breaking post", text(activity, R.id.headlineExclusive));
        assertEquals("Breaking post", ViewModelProviders.of(activity).get(MainViewModel.class).getExclusive()
                .getValue().title);
        card.performClick();
        assertEquals(7, openedPost(activity));
        // Leaving Home hides the card. Changing breakingTitle before going back checks that
        // selecting Home fetches the breaking post again.
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, card.getVisibility());
        breakingTitle = "Newer post";
        tabs.getTabAt(0).select();
        AppStart.waitFor(() -> text(activity, R.id.headlineExclusive).equals("Newer post"), 10000);
        // recreate keeps the activity's MainViewModel, so the new instance shows the card with
        // Newer post and the splash stays hidden.
        MainActivity recreated = controller.recreate().get();
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.exclusive_news_view).getVisibility());
        assertEquals("Newer post", text(recreated, R.id.headlineExclusive));
        assertEquals(View.GONE, recreated.findViewById(R.id.layoutSplash).getVisibility());

        // A post without images survives a recreate too.
        breakingTitle = "No picture";
        // An empty image map gives a post with no images; switching to tab 2 and back to Home
        // refetches it.
        breakingImages = "{}";
        TabLayout recreatedTabs = recreated.findViewById(R.id.tabLayoutCategories);
        recreatedTabs.getTabAt(2).select();
        recreatedTabs.getTabAt(0).select();
        AppStart.waitFor(() -> text(recreated, R.id.headlineExclusive).equals("No picture"), 10000);
        assertEquals("No picture", text(controller.recreate().get(), R.id.headlineExclusive));

        // The screen is closed while the breaking post is still on its way: nothing fails when it comes.
        breakingGate = new CountDownLatch(1);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // Four tabs means the categories answer has arrived while the breaking answer is still
        // held.
        AppStart.waitFor(() -> ((TabLayout) closed.get().findViewById(R.id.tabLayoutCategories)).getTabCount() == 4,
                10000);
        closed.pause().stop().destroy();
        // Releases the held answer after destroy, then runs the looper for a second so its
        // delivery runs against the destroyed screen; the test passes if nothing throws.
        breakingGate.countDown();
        AppStart.runLooper(Duration.ofSeconds(1));
    }

    @Test
    public void tickerGoesOnAfterBeingHiddenAndTakesShorterAndEmptyLists() throws Exception {
        serveMain();
        categoriesGate.countDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ticker = activity.findViewById(R.id.newsTickerView);
        // The error layout is read from a private field through reflection to reach its retry
        // button.
        Field errorLayout = MainActivity.class.getDeclaredField("errorLayout");
        errorLayout.setAccessible(true);
        View retry = ((View) errorLayout.get(activity)).findViewById(R.id.buttonRetry);
        AppStart.waitFor(() -> text(activity, R.id.textViewHeadline).equals("First headline"), 10000);
        // Hidden and shown again while the headline waits: the ticker still moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ticker is hidden and shown one second into the headline's pause; the 7 seconds idled
        // next must still advance it.
        ticker.setVisibility(View.GONE);
        ticker.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Second headline", text(activity, R.id.textViewHeadline));

        // A retry that brings fewer headlines than the ticker's position shows and opens one of them.
        headlines = HEADLINES.replace(",{\"post_id\":12,\"post_title\":\"Second headline\"}", "");
        retry.performClick();
        AppStart.waitFor(() -> text(activity, R.id.textViewHeadline).equals("First headline"), 10000);
        ticker.performClick();
        assertEquals(11, openedPost(activity));
        // One that brings none while the next step waits.
        headlines = "{\"status\":\"success\",\"response\":{\"posts\":[]}}";
        retry.performClick();
        AppStart.waitFor(() -> ((AthavanApplication) activity.getApplication()).getItems().isEmpty(), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void drawerMenuButtonsAndHomeCategoriesOpenTheirTargets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerCategories);
        ListView drawer = activity.findViewById(R.id.listViewNavigation);
        // Seven drawer entries: entry 2 moves the pager to page 2, and entry 6 opens
        // ContactActivity.
        AppStart.waitFor(() -> drawer.getCount() == 7, 10000);
        drawer.performItemClick(null, 2, 0);
        assertEquals(2, pager.getCurrentItem());
        drawer.performItemClick(null, 6, 0);
        opened(activity, ContactActivity.class);
        shadowOf(activity).clickMenuItem(R.id.actionSearch);
        opened(activity, SearchActivity.class);
        activity.findViewById(R.id.buttonTV).performClick();
        opened(activity, TvActivity.class);
        activity.findViewById(R.id.buttonRadio).performClick();
        opened(activity, RadioActivity.class);

        pager.setCurrentItem(0);
        RecyclerView home = activity.findViewById(R.id.recyclerViewHome);
        // Waits for more than 12 home rows, then clicks each row whose category header reads
        // Sports; that moves the pager to page 3.
        AppStart.waitFor(() -> home.getChildCount() > 12, 10000);
        for (int i = 0; i < home.getChildCount(); i++) {
            TextView header = home.getChildAt(i).findViewById(R.id.textViewCategory);
            if (header != null && header.getText().toString().equals("Sports")) home.getChildAt(i).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void errorCodesShowTheirMessageAndRetryReloads() throws Exception {
        serveMain();
        categoriesGate.countDown();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Each case is expected code, HTTP status and body: -1 goes with no active network, -2
        // with an error status in the body, -3 with a body that is not JSON, and -4 with HTTP 500.
        Object[][] cases = {{-1, 200, ""}, {-2, 200, "{\"status\":\"error\"}"},
                {-3, 200, "not json"}, {-4, 500, ""}};
        for (Object[] c : cases) {
            int code = (Integer) c[0];
            faultCode = (Integer) c[1];
            faultBody = (String) c[2];
            if (code == -1) shadowOf(connectivity).setActiveNetworkInfo(null);
            // Removes any categories cached by an earlier case, so the screen has nothing to show
            // but the error.
            new File(RuntimeEnvironment.getApplication().getCacheDir(), "categories").delete();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainViewModel model = ViewModelProviders.of(activity).get(MainViewModel.class);
            AppStart.runLooper(Duration.ofSeconds(1));
            assertEquals(code, model.getResponseLiveData().getValue().code);
            View error = activity.findViewById(R.id.layoutError);
            assertEquals(View.VISIBLE, error.getVisibility());
            // Only -1 shows the no-internet message; the other codes share the server-error
            // message.
            assertEquals(activity.getString(code == -1 ? R.string.message_no_internet : R.string.message_server_error),
                    ((TextView) error.findViewById(R.id.textViewError)).getText().toString());

            // Clears the fault and restores the network before the retry, which must bring back
            // the four tabs and hide the error.
            faultBody = null;
            shadowOf(connectivity).setActiveNetworkInfo(online);
            error.findViewById(R.id.buttonRetry).performClick();
            TabLayout tabs = activity.findViewById(R.id.tabLayoutCategories);
            AppStart.waitFor(() -> tabs.getTabCount() == 4, 10000);
            AppStart.runLooper(Duration.ofMillis(500));
            assertEquals(View.GONE, error.getVisibility());
        }
    }
}
