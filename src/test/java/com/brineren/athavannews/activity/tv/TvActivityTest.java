/*
 * Robolectric tests for the TV screen on a phone-sized layout. They cover the channel list driving
 * the live player and a dated VOD list, a VOD tap that fetches a URL under a progress dialog and
 * then starts VideoNewsActivity, and error reporting. The first test relies on the default server
 * responses. The second routes requests by path through serve, using one-slot arrays so each round
 * can swap what is answered. The helpers read the player's media path, join VOD titles, click
 * laid-out rows, toggle connectivity and pick a date in the picker.
 */
package com.brineren.athavannews.activity.tv;

import static com.brineren.athavannews.start.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.video.VideoNewsActivity;
import com.brineren.athavannews.dialog.DatePickerFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A phone-sized screen: the VOD list gets room below the player. */
@Config(qualifiers = "w360dp-h640dp")
public class TvActivityTest extends AppTestCase {
    /**
     * One channel whose live URL ends in /1.m3u8. The second test serves it for the channels path.
     */
    private static final String CHANNELS = "{\"state\":\"true\",\"data\":{\"channels\":[{\"channel_id\":1,"
            + "\"name\":\"A\",\"stb_image_url\":\"\",\"live_streaming_url\":\"http://localhost/1.m3u8\"}]}}";
    /**
     * A single VOD, id 7 titled "T", used as the list answer in the error test.
     */
    private static final String VODS = "{\"state\":1,\"data\":{\"vod\":[{\"vod_id\":7,\"title\":\"T\","
            + "\"description\":\"\",\"date\":\"\",\"time\":\"\",\"image\":\"\"}]}}";

    private TvActivity activity;
    /**
     * The real NetworkInfo is captured on the first call to connected, so connected(true) can
     * restore it after it was set to null.
     */
    private NetworkInfo network;

    private static String playing(Activity screen) {
        return ((PlayerView) screen.findViewById(R.id.playerView)).getPlayer().getMediaSource().getUri().getPath();
    }

    /**
     * Joins the titles with "|", for example "Morning news|Evening news". It returns "" while no
     * adapter is set, so waitFor can poll before the list exists.
     */
    private String vodTitles() {
        VodAdapter adapter = (VodAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerViewVod)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.append(i == 0 ? "" : "|").append(adapter.getItem(i).title);
        }
        return titles.toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickRow(int listId, int position) {
        // Idling first lets the list lay out its rows. findViewHolderForAdapterPosition finds only
        // rows that have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void connected(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = network == null ? manager.getActiveNetworkInfo() : network;
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** Picks the day in the date button's picker and confirms it. */
    private void pickDate(LocalDate date) {
        activity.findViewById(R.id.buttonDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Select Date")).getDialog();
        // updateDate takes a zero-based month, so March (getMonthValue 3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelsDatedVodListAndVodOpensVideoNews() throws Exception {
        // The controller is kept so the screen can be recreated at the end.
        ActivityController<TvActivity> screen = Robolectric.buildActivity(TvActivity.class).setup();
        activity = screen.get();
        waitFor(() -> vodTitles().equals("Morning news|Evening news"), 10000);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The date button starts on today, written as dd-MM-yyyy, and the first channel is
        // selected and playing.
        assertEquals(LocalDate.now().format(shown), text(R.id.buttonDate));
        assertEquals("News TV", text(R.id.textViewChannelName));
        assertEquals("/live/1.m3u8", playing(activity));

        // Choosing the second channel changes the name, the live stream and the VOD list.
        clickRow(R.id.recyclerViewTvChannels, 1);
        waitFor(() -> vodTitles().equals("Top ten songs"), 10000);
        assertEquals("Music TV", text(R.id.textViewChannelName));
        assertEquals("/live/2.m3u8", playing(activity));
        // Fallen behind the live window, the channel plays again from the live edge.
        shadowOf(Looper.getMainLooper()).idle();
        SimpleExoPlayer live = ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
        // Seeks 60 s into window 0. A position below that afterwards shows playback jumped back to
        // the live edge.
        live.seekTo(0, 60000);
        fallBehindLiveWindow(live);
        assertTrue(live.getCurrentPosition() < 60000);
        // Taps while the lists change open nothing.
        tapWhileChanging((RecyclerView) activity.findViewById(R.id.recyclerViewTvChannels), 0);
        tapWhileChanging((RecyclerView) activity.findViewById(R.id.recyclerViewVod), 0);
        assertEquals("Music TV", text(R.id.textViewChannelName));
        // No dialog means the VOD tap during the change never began a URL fetch.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.buttonFullscreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonDate).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDate).getVisibility());

        LocalDate day = LocalDate.now().minusDays(2);
        pickDate(day);
        assertEquals(day.format(shown), text(R.id.buttonDate));
        waitFor(() -> vodTitles().equals("Live concert"), 10000);

        // A VOD tap shows a progress dialog while the URL is fetched. The dialog must be closed
        // once the video screen's intent is started.
        clickRow(R.id.recyclerViewVod, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertFalse(progress.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is run to check that VideoNewsActivity plays the fetched VOD under
        // its title.
        VideoNewsActivity video = Robolectric.buildActivity(VideoNewsActivity.class, intent).setup().get();
        assertEquals("Live concert", video.getSupportActionBar().getTitle());
        assertEquals("/vod/305.m3u8", playing(video));

        // Turning the screen after the VOD opened does not open it again.
        activity = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier intent was already taken, so null shows the recreated screen started nothing
        // new.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vodErrorsShowThePanelForTheListAndADialogForTheUrl() throws Exception {
        final MockResponse[] list = {new MockResponse().setBody(VODS)};
        final MockResponse[] url = {null};
        final String[] channels = {CHANNELS};
        // Requests to "channels" get the channel JSON and requests to "vod-url" get url[0]. Every
        // other request is treated as the VOD list and gets list[0].
        serve(path -> path.contains("channels") ? json(channels[0]) : path.contains("vod-url") ? url[0] : list[0]);
        activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        waitFor(() -> vodTitles().equals("T"), 10000);
        final View panel = activity.findViewById(R.id.layoutError);

        // Each error pairs with connectivity: the null entry runs offline and expects the
        // no-internet message, while 404 and a dropped connection expect the server error.
        MockResponse[] urlErrors = {new MockResponse().setResponseCode(404),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST), null};
        for (MockResponse error : urlErrors) {
            url[0] = error;
            connected(error != null);
            clickRow(R.id.recyclerViewVod, 0);
            // ProgressDialog is a kind of AlertDialog. The wait ends once the newest alert dialog
            // is the message dialog and not the progress one.
            waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // Only the message dialog may still be showing, so the progress dialog has been
                // closed.
                assertEquals(shown == dialog, shown.isShowing());
            }
            assertEquals(activity.getString(error == null ? R.string.message_no_internet : R.string.message_server_error),
                    shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }

        // These are list failures: HTTP 500, state 0, cut-off JSON, a dropped connection, and
        // offline (null). After each one the VODS answer, connectivity and today's date are
        // restored and the panel must hide, so every round starts from a working list.
        MockResponse[] listErrors = {new MockResponse().setResponseCode(500), json("{\"state\":0}"), json("{"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST), null};
        for (MockResponse error : listErrors) {
            list[0] = error;
            connected(error != null);
            pickDate(LocalDate.now().minusDays(1));
            waitFor(() -> panel.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBarVod).getVisibility());
            assertEquals(activity.getString(error == null ? R.string.message_no_internet : R.string.message_server_error),
                    text(R.id.textViewError));
            list[0] = json(VODS);
            connected(true);
            pickDate(LocalDate.now());
            waitFor(() -> panel.getVisibility() == View.GONE, 10000);
        }

        // A served empty channel list leaves nothing to select or play.
        channels[0] = CHANNELS.replaceAll("\\[.*]", "[]");
        activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        // An empty channel list still sets an adapter and hides the progress bar, but no video
        // fragment is added.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerViewTvChannels)).getAdapter() != null, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarChannels).getVisibility());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("tagVideoFragment"));
    }
}
