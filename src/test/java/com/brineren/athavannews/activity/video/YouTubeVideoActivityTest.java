/*
 * Robolectric tests for YouTube playback. They check that YouTubeVideoActivity shows the post's
 * title and video id, and that an initialisation failure is reported in a toast using the result's
 * name. They also check that a single-news post with a YouTube id gets a VideoPlayerFragment, with
 * a YouTube player child fragment set to that id. All tests use one VideoPost factory, and the
 * last one opens post 104 through SingleNewsActivity.
 */
package com.brineren.athavannews.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.activity.single_news.SingleNewsActivity;
import com.brineren.athavannews.fragment.video.VideoPlayerFragment;
import com.brineren.athavannews.model.ImageItem;
import com.brineren.athavannews.model.Post;
import com.brineren.athavannews.model.VideoPost;
import com.brineren.athavannews.start.AppStart;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class YouTubeVideoActivityTest extends AppTestCase {

    /**
     * Post 104 with a YouTube id and an empty image list. Both activity tests build their intents
     * from it.
     */
    private static VideoPost video() {
        return new VideoPost(104, "Leaders meet", "http://localhost/104", null, "M7lc1UVf-VE",
                new ArrayList<ImageItem>(), 0, 0, 0, 0);
    }

    @Test
    public void showsTheTitleAndPlaysTheVideoId() {
        YouTubeVideoActivity activity = Robolectric.buildActivity(YouTubeVideoActivity.class,
                YouTubeVideoActivity.createIntent(RuntimeEnvironment.getApplication(), video())).setup().get();
        assertEquals("Leaders meet", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("M7lc1UVf-VE", ((YouTubePlayerView) activity.findViewById(R.id.playerView)).getVideoId());
    }

    @Test
    public void failedInitialisationToastsTheResult() {
        YouTubeVideoActivity activity = Robolectric.buildActivity(YouTubeVideoActivity.class,
                YouTubeVideoActivity.createIntent(RuntimeEnvironment.getApplication(), video())).setup().get();
        // The failure callback is called directly with no provider. The toast text is error_player
        // formatted with the result's enum name.
        activity.onInitializationFailure(null, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals(activity.getString(R.string.error_player, "DEVELOPER_KEY_INVALID"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleNewsPlaysItsYouTubeIdInVideoPlayerFragment() throws Exception {
        final SingleNewsActivity activity = Robolectric.buildActivity(SingleNewsActivity.class,
                SingleNewsActivity.createIntent(RuntimeEnvironment.getApplication(), new Post(104, "Leaders meet"),
                        "image", "title")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the one-second delay the screen adds its video fragment under "tagVideoFragment".
        // The wait covers the fetch that comes before it.
        AppStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tagVideoFragment") != null,
                10000);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tagVideoFragment");
        assertTrue(fragment instanceof VideoPlayerFragment);
        // Idling lets the fragment commit its child YouTube player fragment before that child is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("tagYouTubePlayer");
        assertEquals("M7lc1UVf-VE", player.getVideoId());
        // Outside fullscreen the fragment does not consume back, so the activity's own back press
        // finishes it.
        assertFalse(((VideoPlayerFragment) fragment).onBackPressed());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
