package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's ExoPlaybackException: a playback error of a type (0 = source). */
public final class ExoPlaybackException extends Exception {

    /** 0 for a source error. */
    public final int type;

    ExoPlaybackException(int type, IOException cause) {
        super(cause);
        this.type = type;
    }

    /** The cause of a source error. */
    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
