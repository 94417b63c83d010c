/*
 * Streams one post's video through an ExoPlayer inside a PlayerView and tells the host when
 * fullscreen is toggled. onCreateView reads the video URL from the arguments set by newInstance
 * and builds the data source factory. initializePlayer then creates the player, infers the stream
 * type from the URI and prepares it. The player is created and released in onStart/onStop above
 * API 23 and in onResume/onPause otherwise. releasePlayer saves the window, position and
 * play-when-ready flag, so the next initializePlayer seeks back to them. A live stream that falls
 * behind its window restarts at once; any other error leaves the retry button visible, and a retry
 * prepares the same source again.
 */
package com.brineren.athavannews.fragment.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Plays a post's video URL inline, the way VideoNewsActivity does; fullscreen is left to the host,
 * which hides everything but the video container on onFullscreenChanged.
 */
public class ExoVideoFragment extends Fragment implements BackPressHandler, View.OnClickListener,
        PlaybackPreparer, PlayerControlView.VisibilityListener {

    public interface ExoVideoFragmentListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    /**
     * Static, so every instance shares one meter. It goes to the track selector and to
     * dataSourceFactory, while the manifest loads in buildMediaSource use a factory without it.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Set in onAttach and cleared in onDetach. setFullscreen calls it without a null check, so
     * toggling must only happen while the fragment is attached.
     */
    private ExoVideoFragmentListener listener;

    /**
     * Non-null only between initializePlayer and releasePlayer; mediaSource shares that lifetime
     * and is rebuilt with each new player.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    /**
     * Built once per view in onCreateView and reused for every media source, including after the
     * player is released.
     */
    private DataSource.Factory dataSourceFactory;
    private Uri contentUri;

    private PlayerView playerView;
    private View retryButton;

    /**
     * True when mediaSource still has to be prepared, either on a new player or after an error; it
     * also decides whether the retry button shows.
     */
    private boolean needRetrySource;
    private boolean isFullscreen;

    /**
     * The resume state written by updateResumePosition. When startWindow is C.INDEX_UNSET there is
     * no saved position, so playback starts from the stream's default position.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;

    /**
     * The post travels as a Parcelable argument so it survives fragment recreation; onCreateView
     * reads it back under the same key.
     */
    public static ExoVideoFragment newInstance(VideoPost videoItem) {
        ExoVideoFragment fragment = new ExoVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("argVideoItem", videoItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ExoVideoFragmentListener, or this cast throws
        // ClassCastException.
        listener = (ExoVideoFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_video, container, false);
        VideoPost videoItem = getArguments().getParcelable("argVideoItem");
        contentUri = Uri.parse(videoItem.video);
        // true, so loads through this factory feed the shared bandwidth meter.
        dataSourceFactory = buildDataSourceFactory(true);
        playerView = (PlayerView) view.findViewById(R.id.playerView);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        retryButton = view.findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(this);
        playerView.findViewById(R.id.buttonFullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullscreen(!isFullscreen);
            }
        });
        // Every new view starts with autoplay on and no saved position, whatever an earlier view
        // had reached.
        clearResumePosition();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it keeps running while the
        // fragment is started but not resumed.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player lives from onResume to onPause; the null check also
        // builds a player on newer versions when none exists at resume.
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
    public boolean onBackPressed() {
        // Back only leaves fullscreen and is consumed; outside fullscreen the host handles it.
        if (isFullscreen) {
            setFullscreen(false);
            return true;
        }
        return false;
    }

    /**
     * The system bars are hidden later by onVisibilityChange(int), once the controls hide.
     */
    private void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
        // The bars are restored here at once because onVisibilityChange stops touching them as
        // soon as isFullscreen is false.
        if (!fullscreen) {
            showSystemUi();
        }
        listener.onFullscreenChanged(fullscreen);
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Immersive flags hide the status and navigation bars and lay content out beneath them;
        // the bars stay hidden until the user swipes from an edge.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUi() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // PlaybackPreparer implementation
    @Override
    public void preparePlayback() {
        // Called by the PlayerView's controls to prepare playback again. initializePlayer only
        // prepares when needRetrySource is set.
        initializePlayer();
    }

    // PlayerControlView.VisibilityListener implementation
    @Override
    public void onVisibilityChange(int visibility) {
        // Outside fullscreen the system bars are left alone; in fullscreen they follow the
        // controls, shown with them and hidden when they hide.
        if (isFullscreen) {
            if (visibility == View.VISIBLE) {
                showSystemUi();
            } else {
                hideSystemUi();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == retryButton) {
            initializePlayer();
        }
    }

    private void initializePlayer() {
        // Only builds a player when none exists. Later calls from retry or the preparer go
        // straight to re-preparing the existing source.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector(bandwidthMeter));
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(startAutoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            mediaSource = buildMediaSource(contentUri);
            // A freshly built player always needs preparing.
            needRetrySource = true;
        }
        if (needRetrySource) {
            // Example: released at window 0 and 42000 ms, so startWindow is 0. The player seeks to
            // 42 s and prepare keeps that position because resetPosition is false. With
            // INDEX_UNSET it prepares from the default position instead.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            needRetrySource = false;
            // Hides the retry button, since a prepare has just been issued.
            updateButtonVisibility();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Must run before release, while the player can still report its position.
            updateResumePosition();
            player.release();
            player = null;
            // The source is dropped with the player; initializePlayer builds a new one for the
            // next player.
            mediaSource = null;
        }
    }

    private void updateResumePosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Clamped at 0 so a negative reported position never becomes the seek target.
            startPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    private void clearResumePosition() {
        startAutoPlay = true;
        // startPosition is never used while startWindow is INDEX_UNSET, because initializePlayer
        // only seeks when a window is set.
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    private void updateButtonVisibility() {
        retryButton.setVisibility(needRetrySource ? View.VISIBLE : View.GONE);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // inferContentType goes by the URI's extension: .mpd is DASH, .m3u8 is HLS, .ism is Smooth
        // Streaming, and anything else is TYPE_OTHER, played by the extractor source.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SS load their manifests through a factory without the meter, and their
                // media chunks through dataSourceFactory, which measures bandwidth.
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
        // The user agent is built from the app name. When null is passed instead of the meter,
        // loads through this factory are not measured.
        return new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getString(R.string.app_name)), useBandwidthMeter ? bandwidthMeter : null);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can be caused by falling behind the live window
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        // Walks the whole cause chain, since the BehindLiveWindowException may be wrapped in other
        // exceptions.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * A new instance is registered on each player that initializePlayer creates.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlaybackError() != null) {
                // A seek in the error state: a retry resumes from the seeked position.
                updateResumePosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A live stream that fell behind restarts at the live edge: the cleared position makes
            // prepare reset to the default position.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                needRetrySource = true;
                initializePlayer();
            } else {
                // Other errors keep the position for a retry and show the retry button; nothing is
                // prepared again until the user acts.
                updateResumePosition();
                needRetrySource = true;
                updateButtonVisibility();
            }
        }
    }
}
