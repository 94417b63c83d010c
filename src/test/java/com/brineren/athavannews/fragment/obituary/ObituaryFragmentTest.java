/*
 * Checks the obituary tab and the single-obituary screen it opens. A row opens the screen, which
 * fetches the full text, decodes the photo and lists other people whose rows open the next screen.
 * A further test checks that every failed fetch shows an error with a retry that fetches again.
 * The main field holds the activity that obituaryTab starts and that tab() searches. open() takes
 * the next recorded intent from a given activity, checks that it targets SingleObituaryActivity,
 * and starts that screen from it.
 */
package com.brineren.athavannews.fragment.obituary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.activity.single_obituary.SingleObituaryActivity;
import com.brineren.athavannews.start.AppStart;
import com.brineren.athavannews.util.FormatUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ObituaryFragmentTest extends AppTestCase {

    private MainActivity main;

    /** Starts the app, selects the Obituary tab and returns its view. */
    private View obituaryTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = main.findViewById(R.id.tabLayoutCategories);
        // Waits until more than one tab exists, then selects the last tab, which these tests use
        // as the obituary tab.
        AppStart.waitFor(() -> tabs.getTabCount() > 1, 10000);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // Selection attaches the fragment later, so tab() is polled until an ObituaryFragment has
        // a view.
        AppStart.waitFor(() -> tab() != null, 10000);
        return tab();
    }

    private View tab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ObituaryFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    private static SingleObituaryActivity open(Activity from) {
        // This consumes the intent, so the next call sees the following one; setup() takes the new
        // screen through create to resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SingleObituaryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SingleObituaryActivity.class, next).setup().get();
    }

    @Test
    public void rowOpensSingleObituaryWhoseRowOpensTheNext() throws Exception {
        View first = row((RecyclerView) obituaryTab().findViewById(R.id.recyclerViewObituary), 3, 0);
        assertEquals("Mr. Kandiah Sivarajah", text(first, R.id.textViewName));
        // The published line joins the formatted date and the rites text with a middle dot.
        assertEquals("Published " + FormatUtil.formatDate(1716940800) + " · Rites Funeral on 2 June at 10 am, Toronto",
                text(first, R.id.textViewPublished));
        first.performClick();

        final SingleObituaryActivity single = open(main);
        // The name comes with the intent and shows at once, while the description needs a fetch
        // and is waited for.
        assertEquals("Mr. Kandiah Sivarajah", text(single.getWindow().getDecorView(), R.id.textViewName));
        // The list carries no content: the screen fetches it (getObituary).
        AppStart.waitFor(() -> text(single.getWindow().getDecorView(), R.id.textViewDescription)
                .contains("Beloved husband"), 10000);
        Set<String> names = new HashSet<>();
        for (int id : new int[] {R.id.imageViewPhoto, R.id.textViewName, R.id.textViewTime, R.id.textViewBirthPlace,
                R.id.textViewLived}) {
            names.add(ViewCompat.getTransitionName(single.findViewById(id)));
        }
        // Five distinct names, one per shared view; the photo's name carries the post id 201.
        assertEquals(5, names.size());
        // The round photo is decoded at the view's own size.
        final ImageView photo = single.findViewById(R.id.imageViewPhoto);
        AppStart.waitFor(() -> photo.getDrawable() != null, 10000);
        // An intrinsic width equal to the view width shows the bitmap was sized to the view rather
        // than to the source image.
        assertEquals(photo.getWidth(), photo.getDrawable().getIntrinsicWidth());
        assertTrue(names.contains("obituary:image:201"));

        RecyclerView others = single.findViewById(R.id.recyclerViewObituary);
        // The single screen lists the other people, two here, and not the person it shows.
        View other = row(others, 2, 0);
        assertEquals("Mrs. Parvathy Nadarajah", text(other, R.id.textViewName));
        assertEquals("Mr. Thambiah Ratnam", text(row(others, 2, 1), R.id.textViewName));
        other.performClick();

        SingleObituaryActivity next = open(single);
        assertEquals("Mrs. Parvathy Nadarajah", text(next.getWindow().getDecorView(), R.id.textViewName));
        // The person just left appears first in the next screen's list.
        assertEquals("Mr. Kandiah Sivarajah",
                text(row((RecyclerView) next.findViewById(R.id.recyclerViewObituary), 2, 0), R.id.textViewName));
    }

    /** Every failed fetch ends the spinner and shows its error with a retry that fetches again. */
    @Test
    public void fetchErrorsEndSpinnerAndShowErrorWithRetry() throws Exception {
        // A one-slot array lets each step swap the answer that the server lambda returns; it
        // starts by dropping the connection after the request.
        final MockResponse[] answer = {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)};
        // Category requests get an empty list so the tab bar loads; every other path gets the
        // current answer.
        serve(path -> path.contains("categories")
                ? json("{\"status\":\"success\",\"response\":{\"categories\":[]}}") : answer[0]);
        final View tab = obituaryTab();
        final View error = tab.findViewById(R.id.layoutError);
        failEachThenRetry(answer, error, tab.findViewById(R.id.progressBar));

        // Once a list came, a pull to refresh offline shows the error and ends the swipe spinner.
        String person = "{\"post_id\":%d,\"post_title\":\"P\",\"post_url\":\"\",\"birth_date\":\"\",\"death_date\":"
                + "\"\",\"born_place\":\"\",\"live_place\":\"\",\"published\":0,\"kiriyai\":\"\",\"post_images\":{}}";
        // Two posts with empty image maps, so neither row has a photo.
        answer[0] = json("{\"status\":\"success\",\"response\":{\"posts\":[" + String.format(person, 1) + ","
                + String.format(person, 2) + "]}}");
        error.findViewById(R.id.buttonRetry).performClick();
        final SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayoutObituary);
        // Success re-enables the swipe layout and hides the error.
        AppStart.waitFor(() -> swipe.isEnabled() && error.getVisibility() == View.GONE, 10000);

        // Here and on the single screen: a person without photo clears a recycled row's photo, and a tap while
        // the list changes opens nothing.
        RecyclerView list = tab.findViewById(R.id.recyclerViewObituary);
        row(list, 2, 0);
        rebindClearsImage(list, R.id.imageViewPhoto, 1);
        tapWhileChanging(list, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        row(list, 2, 0).performClick();
        SingleObituaryActivity single = open(main);
        RecyclerView others = single.findViewById(R.id.recyclerViewObituary);
        row(others, 1, 0);
        rebindClearsImage(others, R.id.imageViewPhoto, 0);
        tapWhileChanging(others, 0);
        assertNull(shadowOf(single).getNextStartedActivity());
        // With no active network the refresh fails without a wait, so the error is visible and the
        // swipe spinner has stopped right after the pull.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(swipe);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(swipe.isRefreshing());
    }
}
