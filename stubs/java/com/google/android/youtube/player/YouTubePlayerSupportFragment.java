package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube player API's YouTubePlayerSupportFragment: initialising it with a non-empty key hands
 * the listener a player that keeps the video id given to it (getVideoId); no key fails with DEVELOPER_KEY_INVALID.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final StandInPlayer player = new StandInPlayer();

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player.initialize(this, developerKey, listener);
    }

    /** The id of the video last given to this fragment's player, or null. */
    public String getVideoId() {
        // The YouTube API's fragment has no such method.
        return player.videoId;
    }
}
