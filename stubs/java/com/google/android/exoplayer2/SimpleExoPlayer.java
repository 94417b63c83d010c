package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer. It decodes and loads nothing: it keeps the play state, window,
 * position (running while ready and playing) and prepared source, and tells its listeners on the main looper, as
 * the real player does. A local file source whose file is missing fails with a source error.
 */
public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private ExoPlaybackException error;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int window;
    private long position;
    /** elapsedRealtime when the position last started running, -1 while it stands still. */
    private long since = -1;

    SimpleExoPlayer() {}

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            stopClock();
            this.playWhenReady = playWhenReady;
            startClock();
            notifyState();
        }
    }

    /** An unset position means the window's start. */
    public void seekTo(int windowIndex, long positionMs) {
        stopClock();
        // Any index is accepted; ExoPlayer throws IllegalSeekPositionException for one outside its
        // timeline.
        window = windowIndex;
        position = positionMs == C.TIME_UNSET ? 0 : positionMs;
        startClock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                }
            }
        });
    }

    /** There is no other state to reset than the error. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        stopClock();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            window = 0;
            position = 0;
        }
        Uri uri = mediaSource.getUri();
        String scheme = uri.getScheme();
        boolean missing = (scheme == null || scheme.equals("file")) && !new File(uri.getPath()).exists();
        error = missing ? new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new FileNotFoundException(uri.getPath())) : null;
        state = missing ? STATE_IDLE : STATE_READY;
        startClock();
        notifyState();
        if (missing) {
            final ExoPlaybackException e = error;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(e);
                    }
                }
            });
        }
    }

    /** No more events; the player stays idle. */
    public void release() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
        mediaSource = null;
    }

    /** The error of the last prepare, or null. */
    public ExoPlaybackException getPlaybackError() {
        return error;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    /** In ms. */
    public long getCurrentPosition() {
        return position + (since < 0 ? 0 : SystemClock.elapsedRealtime() - since);
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    private void stopClock() {
        position = getCurrentPosition();
        since = -1;
    }

    private void startClock() {
        if (playWhenReady && state == STATE_READY) {
            since = SystemClock.elapsedRealtime();
        }
    }

    private void notifyState() {
        final boolean play = playWhenReady;
        final int playbackState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(play, playbackState);
                }
            }
        });
    }
}
