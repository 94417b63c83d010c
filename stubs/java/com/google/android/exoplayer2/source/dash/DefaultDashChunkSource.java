package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's DefaultDashChunkSource: reads DASH chunks through a data source factory. */
public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {}

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
