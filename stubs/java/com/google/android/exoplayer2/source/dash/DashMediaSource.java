package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's DashMediaSource: DASH media, its chunks and its manifest read through their own factories. */
public final class DashMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultDashChunkSource.Factory chunkSourceFactory;
    private final DataSource.Factory manifestDataSourceFactory;

    private DashMediaSource(Uri uri, DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.chunkSourceFactory = chunkSourceFactory;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /** createMediaSource. */
        public DashMediaSource a(Uri uri) {
            return new DashMediaSource(uri, chunkSourceFactory, manifestDataSourceFactory);
        }
    }
}
