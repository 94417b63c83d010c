package com.google.android.youtube.player;

/**
 * The stand-in player both providers hand out: initialising with a non-empty key hands it to the listener and it keeps
 * the video id given to it; no key fails with DEVELOPER_KEY_INVALID.
 */
class StandInPlayer implements YouTubePlayer {

    String videoId;

    @Override
    public void loadVideo(String id) {
        videoId = id;
    }

    void initialize(Provider provider, String developerKey, OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(provider, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(provider, this, false);
        }
    }
}
