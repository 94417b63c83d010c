package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter: estimates bandwidth from the transfers it sees (none here). */
public final class DefaultBandwidthMeter {
}
