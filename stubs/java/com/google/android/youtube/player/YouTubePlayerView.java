package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube player API's YouTubePlayerView: initialising it with a non-empty key hands the listener
 * a player that keeps the video id given to it (getVideoId); no key fails with DEVELOPER_KEY_INVALID.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final StandInPlayer player = new StandInPlayer();

    /**
     * Takes any context; the API requires a YouTubeBaseActivity.
     */
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player.initialize(this, developerKey, listener);
    }

    /** The id of the video last given to this view's player, or null. */
    public String getVideoId() {
        return player.videoId;
    }
}
