/*
 * Plays one video from a VideoPost passed in the intent with ExoPlayer, in a player view with a
 * retry button and a fullscreen toggle. initViews reads the post, builds the data source factory
 * and clears the resume state. The lifecycle callbacks then create and release the player, and
 * releasePlayer saves the window, position and play state that the next initializePlayer seeks
 * back to. needRetrySource is shared by the error listener, the retry button and initializePlayer:
 * it is set when the source must be prepared again and cleared once prepare runs.
 */
package com.brineren.athavannews.activity.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.brineren.athavannews.R;
import com.brineren.athavannews.model.VideoPost;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoNewsActivity extends AppCompatActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * One meter for all instances. It goes to the track selector and to the data sources built
     * with useBandwidthMeter true, so track choice follows the measured throughput of media
     * downloads.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DataSource.Factory dataSourceFactory;
    private Uri contentUri;

    private PlayerView playerView;
    private View retryButton;

    /**
     * True when the player exists but mediaSource still has to be prepared. updateButtonVisibility
     * shows the retry button exactly while it is true.
     */
    private boolean needRetrySource;
    private boolean isFullscreen;

    /**
     * Resume state saved on release. startWindow equal to C.INDEX_UNSET means nothing is stored.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;

    public static Intent createIntent(Context context, VideoPost videoItem) {
        Intent intent = new Intent(context, VideoNewsActivity.class);
        // The key must match the one initViews reads back.
        intent.putExtra("extraVideoItem", videoItem);
        return intent;
    }

    // Activity lifecycle
    @Override
    public void onNewIntent(Intent intent) {
        // Release runs first because it saves the old video's position. Clearing afterwards wipes
        // that, so the new video starts from its default position.
        releasePlayer();
        clearResumePosition();
        setIntent(intent);
        // Reads the new intent's video and title, so the next player plays that video.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_news);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above the Util.SDK_INT threshold the player lives from onStart to onStop; at or below it, from
        // onResume to onPause. All four checks must use the same comparison so each created player
        // is released exactly once.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // See whether the player view wants to handle media or DPAD keys events.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    // Fullscreen methods are handled manually
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUi() {
        // Clearing every flag brings back the status and navigation bars hidden by hideSystemUi.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // Initialize view
    private void initViews() {
        // Set up toolbar
        VideoPost videoItem = getIntent().getParcelableExtra("extraVideoItem");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(videoItem.title);
        // Link up different parts
        contentUri = Uri.parse(videoItem.video);
        // With true, media reads report to bandwidthMeter. buildMediaSource uses a factory without
        // it for DASH and SmoothStreaming manifests.
        dataSourceFactory = buildDataSourceFactory(true);
        playerView = (PlayerView) findViewById(R.id.playerView);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        retryButton = findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(this);
        // The fullscreen button is looked up inside playerView, so the player view's layout must
        // contain buttonFullscreen.
        setupFullscreenButton();
        // Unsets startWindow before onStart or onResume first builds the player.
        clearResumePosition();
    }

    private void setupFullscreenButton() {
        playerView.findViewById(R.id.buttonFullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering fullscreen only hides the app bar. The system bars are hidden later by
                // onVisibilityChange(int), once the controls hide.
                if (isFullscreen) {
                    // Return to original mode
                    showSystemUi();
                    findViewById(R.id.appBarLayout).setVisibility(View.VISIBLE);
                } else {
                    // Enter Fullscreen mode
                    findViewById(R.id.appBarLayout).setVisibility(View.GONE);
                }
                // Swap mode status
                isFullscreen = !isFullscreen;
            }
        });
    }

    // PlaybackPreparer implementation
    @Override
    public void preparePlayback() {
        // Registered with playerView in initializePlayer. It prepares again only when
        // needRetrySource is set, because initializePlayer skips the prepare otherwise.
        initializePlayer();
    }

    // PlayerControlView.VisibilityListener implementation
    @Override
    public void onVisibilityChange(int visibility) {
        // Outside fullscreen the system bars are left alone. In fullscreen they follow the
        // controls: shown with them, hidden when they hide.
        if (isFullscreen) {
            if (visibility == View.VISIBLE) {
                showSystemUi();
            } else {
                hideSystemUi();
            }
        }
    }

    // Player
    private void initializePlayer() {
        // A new player always gets a new mediaSource built from the current contentUri.
        if (player == null) {
            // No player instance, create one
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(bandwidthMeter));
            player.addListener(new PlayerEventListener());
            // Restores the play or pause state saved by the last release, or true after a clear.
            player.setPlayWhenReady(startAutoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            mediaSource = buildMediaSource(contentUri);
            // Forces the prepare below for the new player.
            needRetrySource = true;
        }
        if (needRetrySource) {
            // For example, after a release at window 0 and 42000 ms, this seeks to (0, 42000) and
            // prepares with resetPosition false so the seek holds. After a clear, startWindow is
            // unset and the player starts at the default position.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            needRetrySource = false;
            // Hides the retry button now that the source is being prepared.
            updateButtonVisibility();
        }
    }


    private void releasePlayer() {
        if (player != null) {
            // The position must be read before release, while the player can still report it.
            updateResumePosition();
            player.release();
            player = null;
            // The source belonged to the released player. The next initializePlayer builds a fresh
            // one.
            mediaSource = null;
        }
    }

    private void updateResumePosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Negative positions are clamped to 0 before being stored for the next seek.
            startPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    private void clearResumePosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        // initializePlayer reads an unset startWindow as having no stored position. startAutoPlay
        // goes back to true for the next player.
        startPosition = C.TIME_UNSET;
    }

    private void updateButtonVisibility() {
        // Shown only while a prepare is pending after an error, hidden otherwise.
        retryButton.setVisibility(needRetrySource ? View.VISIBLE : View.GONE);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the URI alone with no override extension, for example a path ending
        // in .m3u8 gives HLS and .mpd gives DASH. Anything unrecognised falls to TYPE_OTHER and a
        // progressive extractor source.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                // The chunk source uses the metered factory for media segments, while manifest
                // loads use an unmetered one.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)
                ).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)
                ).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // The user agent is built from the app_name string.
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), useBandwidthMeter ? bandwidthMeter : null);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can be caused by falling behind the live window
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, because BehindLiveWindowException can arrive wrapped inside
        // another exception.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        // Only the retry button is registered with this listener. initializePlayer then prepares
        // again because the error set needRetrySource.
        if (view == retryButton) {
            initializePlayer();
        }
    }

    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPositionDiscontinuity(int reason) {

            if (player.getPlaybackError() != null) {
                // The user has performed a seek whilst in the error state. Update the resume
                // position so that if the user then retries, playback resumes from the position to
                // which they seeked.
                updateResumePosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            if (isBehindLiveWindow(e)) {
                // There is an error originating from the live stream, we need to start from the
                // default position, handing the source to the player again.
                clearResumePosition();
                needRetrySource = true;
                initializePlayer();
            } else {
                // For other errors the position is saved and the retry button is shown. Nothing
                // restarts until the user taps retry or the player view calls preparePlayback.
                updateResumePosition();
                needRetrySource = true;
                updateButtonVisibility();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }
    }
}
