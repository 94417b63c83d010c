/*
 * Drives the category screens end to end under Robolectric, using AppTestCase helpers to read rows
 * and serve responses. The first test goes from a main-screen tab into a post, follows one of the
 * post's tag links into CategoryActivity, and opens a post there. Each hop is built from the
 * intent the previous screen started. The second test makes the category's post fetch fail and
 * then succeed, checking the error layout and its retry button.
 */
package com.brineren.athavannews.activity.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.fragment.category.CategoryFragment;
import com.brineren.athavannews.model.Category;
import com.brineren.athavannews.start.AppStart;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CategoryActivityTest extends AppTestCase {

    /**
     * Builds and sets up SingleNewsActivity from the intent that `from` started last, then checks
     * that the header shows the expected title. Robolectric takes that intent off the shadow's
     * queue, so each call uses up one started intent.
     */
    private static SingleNewsActivity openSingleNews(Activity from, String title) {
        SingleNewsActivity single = Robolectric.buildActivity(SingleNewsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, text(single.getWindow().getDecorView(), R.id.textViewHeader));
        return single;
    }

    /** Local tab -> post -> its "World" tag -> World's screen -> post. */
    @Test
    public void tabPostOpensSingleNewsWhoseTagOpensCategoryScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = main.findViewById(R.id.tabLayoutCategories);
        AppStart.waitFor(() -> tabs.getTabCount() == 6, 10000);
        tabs.getTabAt(1).select();
        // A one-element array is used because the lambda can capture only effectively final
        // locals, yet it must hand back the found view.
        final View[] page = {null};
        AppStart.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The fragment manager can hold more than one CategoryFragment; only the one with
                // its user-visible hint set, the tab just selected, is kept.
                if (f instanceof CategoryFragment && f.getUserVisibleHint()) page[0] = f.getView();
            }
            return page[0] != null;
        }, 10000);
        RecyclerView tabList = page[0].findViewById(R.id.recyclerViewCategory);
        assertEquals("Farmers in the north begin the paddy harvest", text(row(tabList, 2, 0), R.id.textViewHeader));
        assertEquals(View.VISIBLE, row(tabList, 2, 0).findViewById(R.id.imageViewType).getVisibility());
        // The second row has no type icon, and its time-and-category line ends with both of its
        // categories, Local and World.
        View bridge = row(tabList, 2, 1);
        assertEquals(View.GONE, bridge.findViewById(R.id.imageViewType).getVisibility());
        assertTrue(text(bridge, R.id.textViewTimeCategory).endsWith(" | Local, World"));
        bridge.performClick();

        SingleNewsActivity single = openSingleNews(main, "New bridge opens to traffic in Jaffna");
        TextView tags = single.findViewById(R.id.textViewTimeCategory);
        // The single-news tag line holds one ClickableSpan per tag. With two tags, spans[1] is the
        // one expected to open World, as the toolbar title check below confirms.
        ClickableSpan[] spans = ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(tags);

        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        assertEquals("World", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerViewCategory);
        assertEquals("New bridge opens to traffic in Jaffna", text(row(list, 3, 0), R.id.textViewHeader));
        assertEquals("Climate summit agrees on new emission targets", text(row(list, 3, 1), R.id.textViewHeader));
        View video = row(list, 3, 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewType).getVisibility());
        video.performClick();
        openSingleNews(activity, "Leaders meet at the regional summit");
    }

    /** Each failed fetch ends the spinner and shows its message; retry fetches the category again. */
    @Test
    public void fetchErrorsShowErrorLayoutWithRetry() throws Exception {
        // Held in a one-element array so the server lambda reads whatever answer the test sets
        // later. DISCONNECT_AFTER_REQUEST drops the connection after the request is read, so the
        // fetch fails.
        final MockResponse[] answer = {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)};
        // Only the posts request for category id 2 gets that answer; every other path gets 404.
        serve(path -> path.equals("/api/category-posts?category_id=2") ? answer[0]
                : new MockResponse().setResponseCode(404));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.newIntent(RuntimeEnvironment.getApplication(), new Category(2, "World"))).setup().get();
        final View error = activity.findViewById(R.id.layoutError);
        failEachThenRetry(answer, error, activity.findViewById(R.id.progressBar));
        // After the failures the answer becomes a success with a single World post titled Back,
        // which the retry click below must fetch and show in the first row.
        answer[0] = json("{\"status\":\"success\",\"response\":{\"posts\":[{\"post_id\":7,\"post_title\":\"Back\","
                + "\"post_url\":\"u\",\"post_summary\":\"s\",\"published\":1,\"modified\":1,\"post_images\":{},"
                + "\"categories\":[{\"id\":2,\"name\":\"World\"}]}]}}");
        error.findViewById(R.id.buttonRetry).performClick();
        assertEquals("Back", text(row((RecyclerView) activity.findViewById(R.id.recyclerViewCategory), 1, 0),
                R.id.textViewHeader));
        assertEquals(View.GONE, error.getVisibility());
    }
}
