package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's ExoPlaybackException: a playback error of a type (0 = source). */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(int type, IOException cause) {
        super(cause);
        this.type = type;
    }

    /** The cause of a source error. */
    public IOException getSourceException() {
        // Unchecked; ExoPlayer throws unless type is TYPE_SOURCE.
        return (IOException) getCause();
    }
}
