/*
 * Tests the search screen against a MockWebServer, typing into its box one key at a time and
 * waiting on SearchViewModel's pending requests before each check. It covers results that open a
 * post, the no-results message, and cancelling in-flight searches when the box is cleared,
 * including a late failure from a cleared call. It also covers the error layout for offline,
 * error-status, non-JSON and HTTP 500 answers, with retry. open must run before the other helpers,
 * since they read activity and viewModel.
 */
package com.brineren.athavannews.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.AthavanApplication;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.start.AppStart;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

import retrofit2.Callback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchActivityTest extends AppTestCase {
    /**
     * One post, id 7, with no images or categories, served as the single match for whatever query
     * is asked.
     */
    private static final String FOUND = "{\"status\":\"success\",\"response\":{\"posts\":[{\"post_id\":7,"
            + "\"post_title\":\"Found post\",\"post_url\":\"\",\"post_summary\":\"\",\"published\":1717113600,"
            + "\"modified\":0,\"post_images\":{},\"categories\":[]}]}}";

    /**
     * Set by open and read by every helper below.
     */
    private SearchActivity activity;
    private SearchViewModel viewModel;

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        viewModel = ViewModelProviders.of(activity).get(SearchViewModel.class);
    }

    /** Types the text key by key, letting each request finish as a user's pause would. */
    private void type(String text) throws Exception {
        EditText box = activity.findViewById(R.id.editTextSearch);
        for (char c : text.toCharArray()) {
            box.getText().append(c);
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first runs whatever the text change posted. The wait ends once the view model
            // has no request pending, and the 100 ms run lets the answer reach the views.
            AppStart.waitFor(() -> !viewModel.hasPendingRequests(), 10000);
            AppStart.runLooper(Duration.ofMillis(100));
        }
    }

    private void retry() throws Exception {
        activity.findViewById(R.id.buttonRetry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same idle-then-wait sequence as type, with a longer 200 ms run so the retried answer
        // reaches the screen.
        AppStart.waitFor(() -> !viewModel.hasPendingRequests(), 10000);
        AppStart.runLooper(Duration.ofMillis(200));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerViewSearch);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typedQueryListsMatchingPostsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AthavanApplication app = (AthavanApplication) main.getApplication();
        // Opening the main screen first fills the application's headlines; the search screen shows
        // the first item's title at its top.
        AppStart.waitFor(() -> app.getItems() != null, 10000);
        shadowOf(main).clickMenuItem(R.id.actionSearch);
        open(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getItems().get(0).title,
                ((TextView) activity.findViewById(R.id.textViewHeadline)).getText().toString());

        type("new bridge");
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(!shown(R.id.progressBarSearch) && !shown(R.id.progressBarSearchResult)
                && !shown(R.id.textViewNoResults) && !shown(R.id.layoutError));
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView create its rows,
        // so getChildAt has a view to return.
        list().measure(0, 0);
        list().layout(0, 0, 480, 800);
        View row = list().getChildAt(0);
        assertEquals("New bridge opens to traffic in Jaffna",
                ((TextView) row.findViewById(R.id.textViewHeader)).getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleNewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((Post) started.getParcelableExtra("extraNewsItem")).id);
    }

    @Test
    public void queryWithNoMatchShowsNoResultsUntilCleared() throws Exception {
        // An empty intent starts the screen with no extras.
        open(new Intent());
        type("bridge");
        assertEquals(1, list().getAdapter().getItemCount());
        // Appending zz makes the query bridgezz, which matches nothing, so the list empties and
        // only the no-results text shows.
        type("zz");
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(shown(R.id.textViewNoResults) && !shown(R.id.layoutError));
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("");
        assertFalse(shown(R.id.textViewNoResults));
    }

    @Test
    public void clearingTheBoxCancelsAndEmptiesTheList() throws Exception {
        // The query a answers after 500 ms. Every other query, such as ab, takes 3000 ms, long
        // enough to still be running when the box is cleared.
        serve(path -> json(FOUND).setBodyDelay(path.endsWith("q=a") ? 500 : 3000, TimeUnit.MILLISECONDS));
        open(new Intent());
        EditText box = activity.findViewById(R.id.editTextSearch);
        box.getText().append("a");
        AppStart.runLooper(Duration.ofMillis(200));
        assertTrue(shown(R.id.progressBarSearch) && shown(R.id.progressBarSearchResult));
        AppStart.waitFor(() -> list().getAdapter().getItemCount() == 1, 5000);

        box.getText().append("b");
        AppStart.runLooper(Duration.ofMillis(300));
        // While ab is in flight, the box's spinner shows but the result spinner does not.
        assertTrue(shown(R.id.progressBarSearch) && !shown(R.id.progressBarSearchResult));

        box.setText("");
        // The OkHttp dispatcher behind the Retrofit client counts running calls. Reaching zero
        // within 1.5 s means clearing cancelled the 3 s ab call rather than letting it finish.
        final Dispatcher calls = ((OkHttpClient) AuthApiClient.getClient().callFactory()).dispatcher();
        AppStart.waitFor(() -> calls.runningCallsCount() == 0, 1500);
        // Running past the 3 s delay checks that no late answer refills the list.
        AppStart.runLooper(Duration.ofSeconds(3));
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(!shown(R.id.progressBarSearch) && !shown(R.id.progressBarSearchResult)
                && !shown(R.id.textViewNoResults) && !shown(R.id.layoutError));

        // The failure of a cleared call can come after a new search began (as after a slow address lookup):
        // it does not fail that search.
        box.getText().append("b");
        AppStart.runLooper(Duration.ofMillis(300));
        Field pending = SearchViewModel.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        // Takes the callback of the pending b request from the view model's private list. The test
        // then clears the box, types a, and calls that callback's onFailure by hand, as a late
        // cancellation would.
        Callback<?> cleared = (Callback<?>) ((List<?>) pending.get(viewModel)).get(0);
        box.setText("");
        box.getText().append("a");
        shadowOf(Looper.getMainLooper()).idle();
        cleared.onFailure(null, new IOException("Canceled"));
        AppStart.waitFor(() -> list().getAdapter().getItemCount() == 1, 5000);
        AppStart.runLooper(Duration.ofMillis(300));
        // The late failure left no error response, and a's result still filled the list.
        assertNull(viewModel.getResponseLiveData().getValue());

        // Its row, without images, clears a recycled row's picture; a tap while the list changes opens nothing.
        list().measure(0, 0);
        list().layout(0, 0, 480, 800);
        rebindClearsImage(list(), R.id.imageViewImage, 0);
        tapWhileChanging(list(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorsShowTheirMessageAndRetrySearchesAgain() throws Exception {
        final MockResponse[] answer = {json(FOUND)};
        final String[] asked = {null};
        serve(path -> {
            asked[0] = path;
            return answer[0];
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        open(new Intent());

        // With no active network, the typed query must show the no-internet message with
        // ic_offline as its top drawable, index 1 of getCompoundDrawables.
        shadowOf(cm).setActiveNetworkInfo(null);
        type("sri  lanka");
        TextView message = activity.findViewById(R.id.textViewError);
        assertTrue(shown(R.id.layoutError));
        assertEquals(activity.getString(R.string.message_no_internet), message.getText().toString());
        assertEquals(R.drawable.ic_offline, shadowOf(message.getCompoundDrawables()[1]).getCreatedFromResId());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Three server failures: an error status in the body, a body that is not JSON, and HTTP
        // 500. Each must give the server-error message with ic_error.
        MockResponse[] failures = {
                json("{\"status\":\"error\",\"error_code\":\"1001\",\"error_msg\":\"Bad key\"}"),
                json("not json"),
                new MockResponse().setResponseCode(500)};
        for (MockResponse failure : failures) {
            answer[0] = failure;
            retry();
            assertTrue(shown(R.id.layoutError) && !shown(R.id.progressBarSearchResult));
            assertEquals(activity.getString(R.string.message_server_error), message.getText().toString());
            assertEquals(R.drawable.ic_error, shadowOf(message.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        // The query was typed with two spaces, as sri  lanka, yet the last request reached the
        // server as q=sri+lanka.
        assertEquals("/api/search?q=sri+lanka", asked[0]);

        // A successful retry after the failures fills the list and hides the error layout.
        answer[0] = json(FOUND);
        retry();
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(!shown(R.id.layoutError));
    }
}
