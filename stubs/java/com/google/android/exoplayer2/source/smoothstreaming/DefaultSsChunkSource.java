package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's DefaultSsChunkSource: reads SmoothStreaming chunks through a data source factory. */
public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {}

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
