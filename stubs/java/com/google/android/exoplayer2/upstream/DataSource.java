package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's DataSource: reads media data; the stand-in player reads none. */
public interface DataSource {

    interface Factory {
    }
}
