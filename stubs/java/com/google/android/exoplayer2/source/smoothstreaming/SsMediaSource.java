package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's SsMediaSource: SmoothStreaming media, its chunks and its manifest read through their own factories. */
public final class SsMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultSsChunkSource.Factory chunkSourceFactory;
    private final DataSource.Factory manifestDataSourceFactory;

    private SsMediaSource(Uri uri, DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        this.uri = uri;
        this.chunkSourceFactory = chunkSourceFactory;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final DefaultSsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /** createMediaSource. */
        public SsMediaSource a(Uri uri) {
            return new SsMediaSource(uri, chunkSourceFactory, manifestDataSourceFactory);
        }
    }
}
