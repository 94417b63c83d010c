package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's ExoPlaybackException: a playback error of a type (0 = source). */
public final class ExoPlaybackException extends Exception {

    /** type: 0 TYPE_SOURCE. */
    public final int a;

    ExoPlaybackException(int type, IOException cause) {
        super(cause);
        a = type;
    }

    /** getSourceException: the cause of a source error. */
    public IOException a() {
        return (IOException) getCause();
    }
}
