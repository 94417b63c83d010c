package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer 2.8's PlayerView: holds the player; its child views (from the layout) are the controls,
 * shown or hidden by a touch while a player is set.
 */
public class PlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    private PlayerControlView.VisibilityListener visibilityListener;
    private boolean controllerVisible = true;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** The stand-in has no play button of its own to prepare the player from. */
    public void setPlaybackPreparer(PlaybackPreparer preparer) {
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Stays until the next touch; ExoPlayer's controller can also hide itself after a timeout.
        controllerVisible = !controllerVisible;
        int visibility = controllerVisible ? VISIBLE : GONE;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
        return true;
    }
}
