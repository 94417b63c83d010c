package com.brineren.athavannews.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoPost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoNewsActivityTest {

    @Test
    public void failedSourceOffersRetryAndFullscreenTogglesTheAppBar() throws Exception {
        File media = File.createTempFile("clip", ".mp4");
        media.delete();
        VideoNewsActivity activity = Robolectric.buildActivity(VideoNewsActivity.class, VideoNewsActivity.createIntent(
                RuntimeEnvironment.getApplication(), new VideoPost(1, "Clip", null, media.toURI().toString(),
                        null, null, 0, 0, 0, 0))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View retry = activity.findViewById(R.id.buttonRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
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
    }
}
