/*
 * Sizes an ExoPlayer PlayerView so that its height is its width times an aspect ratio. The ratio
 * comes from the aspectRatio XML attribute or from setAspectRatio, and defaults to 9/16.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.brineren.athavannews.R;
import com.google.android.exoplayer2.ui.PlayerView;

public class CustomPlayerView extends PlayerView {

    private float aspectRatio;

    public CustomPlayerView (Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public CustomPlayerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public CustomPlayerView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Height over width: a 1080 px wide view measures (int) 607.5 = 607 px tall.
        aspectRatio = 9f / 16f;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomPlayerView);
            // The default is used when the attribute is absent.
            aspectRatio = typedArray.getFloat(R.styleable.CustomPlayerView_aspectRatio, aspectRatio);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = heightMeasureSpec;
        // A ratio of 0 or less leaves the parent's height spec as it came.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // EXACTLY forces the computed height whatever height the parent offered.
            h = MeasureSpec.makeMeasureSpec((int)(width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, h);
    }

    public void setAspectRatio (float ratio) {
        this.aspectRatio = ratio;
        // Measurement reads the ratio, so a new layout pass is needed for it to apply.
        requestLayout();
    }
}
