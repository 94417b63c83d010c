/*
 * Keeps only the URI, ignoring the factory ExoPlayer would load through.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.8's ExtractorMediaSource: progressive media (MP4, MP3, ...). */
public final class ExtractorMediaSource extends MediaSource {

    private ExtractorMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
