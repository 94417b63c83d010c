/*
 * Keeps only the URI, ignoring both factories ExoPlayer loads through.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's SsMediaSource: SmoothStreaming media. */
public final class SsMediaSource extends MediaSource {

    private SsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri);
        }
    }
}
