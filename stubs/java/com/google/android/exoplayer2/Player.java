package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's Player: its states and its listener types. */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int DISCONTINUITY_REASON_SEEK = 1;

    interface EventListener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(ExoPlaybackException error);
    }

    /** A listener that ignores every event it does not override. */
    abstract class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
