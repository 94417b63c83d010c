package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.8's BehindLiveWindowException: playback fell behind a live stream's window. */
public final class BehindLiveWindowException extends IOException {
}
