package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Stand-in for ExoPlayer 2.8's DefaultTrackSelector: picks tracks, adapting to the bandwidth meter's estimate. */
public final class DefaultTrackSelector {

    public DefaultTrackSelector(DefaultBandwidthMeter bandwidthMeter) {
    }
}
