/*
 * Robolectric tests for the single-news screen. Each test builds SingleNewsActivity from its
 * createIntent with a Post, then advances the main looper and the test server from AppTestCase. It
 * checks views, started intents and toasts. Every call to open replaces the activity field, so the
 * helpers text, shown and input always read the newest screen. The tests cover content and related
 * posts, video with fullscreen, the feedback form and its validation, and fetch errors with retry.
 */
package com.brineren.athavannews.activity.single_news;

import static okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.image.ImageActivity;
import com.brineren.athavannews.fragment.video.ExoVideoFragment;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.start.AppStart;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SingleNewsActivityTest extends AppTestCase {
    /**
     * The feedback layouts in top-to-bottom order. The validation test relies on this order: it
     * expects the first unfilled entry to take focus. The feedback test expects every entry to be
     * emptied after submit.
     */
    private static final int[] FIELDS = {R.id.inputLayoutName, R.id.inputLayoutEmail, R.id.inputLayoutPhone,
            R.id.inputLayoutCountry, R.id.inputLayoutFeedback};
    /**
     * The screen under test. open reassigns it, so after a second open in one test every helper
     * points at the new activity.
     */
    private SingleNewsActivity activity;

    @Test
    public void showsServedPostWithRelatedPostsFetchedAfterOneSecond() throws Exception {
        open(101);
        // Advancing 900 ms and then 100 ms splits the wait at the one-second mark the test name
        // gives for related posts. By 900 ms the content's progress bar is already hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(shown(R.id.progressBarContent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final RecyclerView related = activity.findViewById(R.id.recyclerViewRelated);
        // Waits until the related list has bound its single row.
        AppStart.waitFor(() -> related.getChildCount() == 1, 10000);
        assertEquals("Local", activity.getSupportActionBar().getTitle());
        assertTrue(text(R.id.textViewTimeCategory).endsWith(" | Local"));
        assertEquals("12 comments", text(R.id.textViewComments));
        assertEquals("1520", text(R.id.textViewViews));
        assertEquals("Staff reporter", text(R.id.textViewAuthor));
        assertTrue(text(R.id.textViewContent).startsWith("Farmers in the northern districts began"));
        assertEquals("New bridge opens to traffic in Jaffna",
                ((TextView) related.getChildAt(0).findViewById(R.id.textViewHeader)).getText().toString());

        // Tapping a related row starts a screen whose "extraNewsItem" extra is that row's Post,
        // here id 102.
        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(102, ((Post) next.getParcelableExtra("extraNewsItem")).id);
        RecyclerView photos = activity.findViewById(R.id.recyclerViewPhotos);
        // Child 1 is the second photo, so ImageActivity gets the ImageItem ending in p101-a2.png.
        photos.getChildAt(1).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((ImageItem) next.getParcelableExtra("image")).url.endsWith("/img/p101-a2.png"));
        activity.findViewById(R.id.buttonShare).performClick();
        // The started intent is a chooser wrapper, and Intent.createChooser keeps the real share
        // intent under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/news/101"));
        // Taps while a list changes open nothing.
        tapWhileChanging(related, 0);
        tapWhileChanging(photos, 0);
        // getNextStartedActivity removes each intent it returns, and earlier intents were already
        // taken. A null here therefore reflects only the four taps above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void videoUrlPlaysInExoFragmentAndBackLeavesFullscreenFirst() throws Exception {
        // Post 106 carries a video URL. Its player fragment fills layoutVideoContent and the
        // header image stays hidden.
        open(106);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.layoutVideoContent) instanceof ExoVideoFragment, 10000);
        assertFalse(shown(R.id.imageViewImage));
        // Fullscreen keeps only the video container shown and hides the app bar, ticker, header
        // and share button.
        activity.findViewById(R.id.buttonFullscreen).performClick();
        assertTrue(shown(R.id.layoutVideoContent));
        for (int id : new int[] {R.id.appBarLayout, R.id.newsTickerView, R.id.textViewHeader, R.id.buttonShare}) {
            assertFalse(shown(id));
        }
        // The first back press only leaves fullscreen. The second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shown(R.id.appBarLayout) && shown(R.id.buttonShare) && shown(R.id.textViewHeader));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackGoesThroughWorkerToServer() throws Exception {
        open(101);
        input(R.id.inputLayoutName).setText("Kumar");
        input(R.id.inputLayoutEmail).setText("kumar@example.com");
        input(R.id.inputLayoutPhone).setText("0771234567");
        input(R.id.inputLayoutFeedback).setText("Good report");
        // Tapping the country field opens an AlertDialog list instead of taking text. The loop
        // finds the index of "Sri Lanka" and clicks that position, with the same value as id.
        input(R.id.inputLayoutCountry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!"Sri Lanka".equals(countries.getAdapter().getItem(i))) i++;
        countries.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sri Lanka", input(R.id.inputLayoutCountry).getText().toString());

        // The sending toast and the emptied fields are checked right after the click, before the
        // server has answered. The success toast comes later.
        activity.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(activity.getString(R.string.message_sending_feedback), ShadowToast.getTextOfLatestToast());
        for (int field : FIELDS) {
            assertEquals("", input(field).getText().toString());
        }
        String success = activity.getString(R.string.success_feedback);
        AppStart.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The first recorded feedback holds the form values plus post_id "101" from the opened
        // post. Email and phone are not checked.
        Map<String, String> sent = server.getFeedbacks().get(0);
        assertEquals("101", sent.get("post_id"));
        assertEquals("Kumar", sent.get("name"));
        assertEquals("Sri Lanka", sent.get("country"));
        assertEquals("Good report", sent.get("feedback"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndFocusTheTopmost() throws Exception {
        open(101);
        // Round n leaves entries n and later empty. Example: with filled = 2, name and email hold
        // "x", while phone, country and feedback show errors and phone has focus. Each round then
        // fills one more entry.
        for (int filled = 0; filled < FIELDS.length; filled++) {
            activity.findViewById(R.id.buttonSubmit).performClick();
            for (int f = 0; f < FIELDS.length; f++) {
                TextInputLayout layout = activity.findViewById(FIELDS[f]);
                assertEquals(f >= filled, layout.getError() != null);
            }
            // the country field takes no focus: a tap opens the picker
            assertTrue(FIELDS[filled] == R.id.inputLayoutCountry || input(FIELDS[filled]).hasFocus());
            input(FIELDS[filled]).setText("x");
        }
        // No toast at all means no round sent feedback. Every click came with at least one empty
        // entry, and the last entry is filled after the last click.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fetchErrorsShowInBothErrorLayoutsAndRetryReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network both error layouts show the offline message and icon. The saved
        // NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertErrors(R.string.message_no_internet, R.drawable.ic_offline);
        shadowOf(cm).setActiveNetworkInfo(network);

        // A one-slot array lets the serve lambda hand out whatever response the loop sets last.
        // The lambda ignores the path, so the post and related requests both get the same answer.
        final MockResponse[] answer = new MockResponse[1];
        serve(path -> answer[0]);
        // There are four ways to fail: a status other than success, a body that is not JSON, HTTP
        // 500, and a dropped connection. The loop expects each to show the server-error message
        // with ic_error.
        MockResponse[] failures = {json("{\"status\":\"no\"}"), json("not json"),
                new MockResponse().setResponseCode(500), new MockResponse().setSocketPolicy(DISCONNECT_AT_START)};
        for (int i = 0; i < failures.length; i++) {
            answer[0] = failures[i];
            // The retry button alternates between the two layouts: i = 0 uses the related one, i =
            // 1 the main one. The next line shows that either retry hides both panels at once.
            retry(i % 2 == 0 ? R.id.layoutRelatedError : R.id.layoutError);
            assertFalse(shown(R.id.layoutError) || shown(R.id.layoutRelatedError));
            AppStart.waitFor(() -> shown(R.id.layoutError) && shown(R.id.layoutRelatedError), 10000);
            assertFalse(shown(R.id.progressBarContent) || shown(R.id.progressBarRelated));
            assertErrors(R.string.message_server_error, R.drawable.ic_error);
        }
        // The JSON is written with single quotes and turned into double quotes afterwards.
        // related_posts is empty here.
        String post = ("{'status':'success','response':{'post_id':101,'post_title':'T','post_url':'u',"
                + "'post_summary':'S','post_content':'Body','published':1,'modified':1,'post_images':{},"
                + "'categories':[{'id':1,'name':'Local'}],'related_posts':[]}}").replace('\'', '"');
        answer[0] = json(post);
        retry(R.id.layoutError);
        AppStart.waitFor(() -> text(R.id.textViewContent).startsWith("Body"), 10000);
        // An empty related list hides the whole related section as well as both error panels.
        assertFalse(shown(R.id.layoutError) || shown(R.id.layoutRelatedError) || shown(R.id.layoutRelatedNews));

        // A related post without images clears the picture of the recycled row it is bound to.
        answer[0] = json(post.replace("[]}}", "[{\"post_id\":102,\"post_title\":\"R\",\"post_url\":\"u\","
                + "\"post_summary\":\"S\",\"published\":1,\"modified\":1,\"post_images\":{},\"categories\":[]}]}}"));
        // The related_posts array now holds post 102 with an empty post_images. The screen is
        // reopened so that rebindClearsImage can check that row's picture is cleared.
        open(101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final RecyclerView related = activity.findViewById(R.id.recyclerViewRelated);
        AppStart.waitFor(() -> related.getChildCount() == 1, 10000);
        rebindClearsImage(related, R.id.imageViewImage, 0);
    }

    private void open(long id) throws Exception {
        Post post = new Post(id, "Title " + id);
        // setup drives the activity through create, start and resume, so its views exist when the
        // test continues.
        activity = Robolectric.buildActivity(SingleNewsActivity.class, SingleNewsActivity.createIntent(
                RuntimeEnvironment.getApplication(), post, "image", "title")).setup().get();
    }

    private void retry(int errorLayout) {
        // Each error layout has its own buttonRetry, so the lookup is scoped to the chosen layout.
        activity.findViewById(errorLayout).findViewById(R.id.buttonRetry).performClick();
    }

    private void assertErrors(int message, int icon) {
        for (int layout : new int[] {R.id.layoutError, R.id.layoutRelatedError}) {
            assertTrue(shown(layout));
            TextView error = activity.findViewById(layout).findViewById(R.id.textViewError);
            assertEquals(activity.getString(message), error.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable. The shadow reports which
            // resource it was loaded from.
            assertEquals(icon, shadowOf(error.getCompoundDrawables()[1]).getCreatedFromResId());
        }
    }

    private TextView input(int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getEditText();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is true only if the view and all of its ancestors are visible. A view inside a
        // hidden parent therefore counts as not shown.
        return activity.findViewById(id).isShown();
    }
}
