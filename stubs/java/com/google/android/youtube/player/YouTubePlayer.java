package com.google.android.youtube.player;

/** Stand-in for the YouTube player API's YouTubePlayer and its nested types. */
public interface YouTubePlayer {

    /** loadVideo(videoId). */
    void a(String videoId);

    interface Provider {

        /** initialize(developerKey, listener). */
        void a(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        /** onInitializationSuccess. */
        void a(Provider provider, YouTubePlayer player, boolean wasRestored);

        /** onInitializationFailure. */
        void a(Provider provider, YouTubeInitializationResult result);
    }
}
