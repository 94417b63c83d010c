package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Stand-in for ExoPlayer 2.8's MediaSource: the media a player is prepared with. */
public interface MediaSource {

    /** The media's address. */
    Uri getUri();
}
