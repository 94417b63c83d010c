package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Stand-in for ExoPlayer 2.8's MediaSource: the media a player is prepared with, known here by its address. */
public abstract class MediaSource {
    private final Uri uri;

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The media's address. */
    public Uri getUri() {
        // ExoPlayer's MediaSource is an interface without this getter.
        return uri;
    }
}
