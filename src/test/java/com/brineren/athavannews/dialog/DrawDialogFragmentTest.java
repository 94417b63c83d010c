/*
 * Robolectric tests for the prize-draw dialog that MainActivity shows on launch. One test fills
 * the form, submits it, and checks the entry the server recorded and the "Success" message. It
 * also checks that a second launch shows no popup. Another test answers the draw path with failing
 * responses and expects each reason in a "Failed" message. awaitMessage links them: it waits for
 * the form to close and the message fragment to appear, reads the text, and dismisses it so the
 * next round starts clean.
 */
package com.brineren.athavannews.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.main.MainActivity;
import com.brineren.athavannews.model.PopupConfig;
import com.brineren.athavannews.start.AppStart;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawDialogFragmentTest extends AppTestCase {

    @Test
    public void drawSubmittedThroughDialogReachesOnSuccess() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The fragment is added before its view exists, so the wait checks both.
        AppStart.waitFor(() -> fm.findFragmentByTag("Draw Dialog") != null
                && fm.findFragmentByTag("Draw Dialog").getView() != null, 10000);
        final View form = fm.findFragmentByTag("Draw Dialog").getView();
        AppStart.waitFor(() -> ((ImageView) form.findViewById(R.id.imageViewPopup)).getDrawable() != null, 10000);
        assertEquals("One entry per mobile number. Winners are drawn at the end of the month.",
                ((TextView) form.findViewById(R.id.textViewTerms)).getText().toString());
        // The first display raises the launch count stored in DrawPreferences to 1.
        assertEquals(1, activity.getSharedPreferences("DrawPreferences", 0).getInt("dialogShowCount", 0));
        ((EditText) form.findViewById(R.id.editTextName)).setText("Anu");
        ((EditText) form.findViewById(R.id.editTextMobile)).setText("0771234567");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("anu@example.com");
        ((CheckBox) form.findViewById(R.id.checkBoxSendEmail)).setChecked(true);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Thank you Anu, you are in the prize draw", awaitMessage(fm, "Success"));
        Map<String, String> entry = server.getDrawEntries().get(0);
        // The recorded fields are joined with "|" for one comparison. The checked email box sends
        // "1", and the untouched SMS option sends "0".
        assertEquals("Anu|0771234567|anu@example.com|1|0", entry.get("name") + "|" + entry.get("mobile") + "|"
                + entry.get("email") + "|" + entry.get("send_email") + "|" + entry.get("send_sms"));
        // disablePopup keeps the popup off for the next launch
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper runs for two seconds to give a popup time to appear before checking that none
        // was shown.
        AppStart.runLooper(Duration.ofSeconds(2));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("Draw Dialog"));
    }

    @Test
    public void workerFailuresReachOnFailure() throws Exception {
        final MockResponse[] answer = new MockResponse[1];
        // Only the draw path uses the changing answer. Every other request gets 404.
        serve(path -> path.contains("tv/draw") ? answer[0] : new MockResponse().setResponseCode(404));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FragmentManager fm = activity.getSupportFragmentManager();
        String unknown = activity.getString(R.string.error_raffle_draw_unknown);
        // State 0 and state 2 show the server's msg text. HTTP 500, a dropped connection and a
        // non-JSON body all fall back to the unknown-error string.
        Object[][] cases = {
                {json("{\"state\":0,\"msg\":\"mobile is required\"}"), "mobile is required"},
                {json("{\"state\":2,\"msg\":\"Entries are closed\"}"), "Entries are closed"},
                {new MockResponse().setResponseCode(500), unknown},
                {new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), unknown},
                {json("<html>"), unknown}};
        for (Object[] c : cases) {
            answer[0] = (MockResponse) c[0];
            // Each round shows a new form under the tag "Draw" and submits it.
            DrawDialogFragment.newInstance(new PopupConfig(true, "", "", "", "", "")).show(fm, "Draw");
            AppStart.waitFor(() -> fm.findFragmentByTag("Draw") != null
                    && fm.findFragmentByTag("Draw").getView() != null, 5000);
            fm.findFragmentByTag("Draw").getView().findViewById(R.id.buttonSubmit).performClick();
            assertEquals(c[1], awaitMessage(fm, "Failed"));
        }
    }

    /** Waits for the message dialog under the tag, reads its text and closes it. */
    private static String awaitMessage(final FragmentManager fm, final String tag) throws Exception {
        // The message is read only once both possible forms are gone, so it belongs to a completed
        // submit.
        AppStart.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag("Draw Dialog") == null
                && fm.findFragmentByTag("Draw") == null, 10000);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull(dialog.getDialog());
        String text = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        // Waiting for removal keeps the next round from finding the old message fragment under the
        // same tag.
        AppStart.waitFor(() -> fm.findFragmentByTag(tag) == null, 5000);
        return text;
    }
}
