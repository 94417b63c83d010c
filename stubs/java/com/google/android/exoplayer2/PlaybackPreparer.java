package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's PlaybackPreparer, asked by PlayerView to prepare an idle player before playing. */
public interface PlaybackPreparer {

    void preparePlayback();
}
