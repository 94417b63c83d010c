/*
 * Robolectric test for VideoNewsActivity run without AppTestCase. It plays a local file URI that
 * is missing at first, to reach the retry state, then checks the fullscreen toggle. It then
 * delivers a new intent with a live stream, which must replace the title and the source and
 * recover after falling behind the live window.
 */
package com.brineren.athavannews.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoPost;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoNewsActivityTest {

    @Test
    public void failedSourceOffersRetryAndFullscreenTogglesTheAppBar() throws Exception {
        // The temp file is created and deleted at once, so its URI names a missing file and
        // playback fails, showing retry.
        File media = File.createTempFile("clip", ".mp4");
        media.delete();
        ActivityController<VideoNewsActivity> screen = Robolectric.buildActivity(VideoNewsActivity.class,
                VideoNewsActivity.createIntent(RuntimeEnvironment.getApplication(), new VideoPost(1, "Clip", null,
                        media.toURI().toString(), null, null, 0, 0, 0, 0))).setup();
        VideoNewsActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        View retry = activity.findViewById(R.id.buttonRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Once the file exists, retry succeeds and the button hides. The file is deleted
        // afterwards.
        media.createNewFile();
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, retry.getVisibility());
        media.delete();

        View fullscreen = activity.findViewById(R.id.buttonFullscreen);
        fullscreen.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.appBarLayout).getVisibility());
        fullscreen.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarLayout).getVisibility());

        // A new intent plays its own video under its title.
        screen.pause().newIntent(VideoNewsActivity.createIntent(activity, new VideoPost(2, "Live", null,
                "http://localhost/live.m3u8", null, null, 0, 0, 0, 0))).resume();
        assertEquals("Live", activity.getSupportActionBar().getTitle());
        SimpleExoPlayer player = ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
        assertEquals("/live.m3u8", player.getMediaSource().getUri().getPath());
        // Fallen behind the live window, it plays again from the live edge.
        player.seekTo(0, 60000);
        AppTestCase.fallBehindLiveWindow(player);
        assertTrue(player.getCurrentPosition() < 60000);
    }
}
