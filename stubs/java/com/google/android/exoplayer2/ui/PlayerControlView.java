package com.google.android.exoplayer2.ui;

/** Stand-in for ExoPlayer 2.8's PlayerControlView; only its visibility listener is used (PlayerView tells it). */
public final class PlayerControlView {

    private PlayerControlView() {}

    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}
