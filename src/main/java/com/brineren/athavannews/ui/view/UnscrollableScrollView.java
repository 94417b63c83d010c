/*
 * Ignores all touch input: the view neither intercepts touches nor handles them, so it moves only
 * when its scroll position is set in code.
 */
package com.brineren.athavannews.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class UnscrollableScrollView extends HorizontalScrollView {
    public UnscrollableScrollView(Context context) {
        super(context);
    }

    public UnscrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false reports the touch as unhandled, so it goes back to the parent.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches aimed at children with those children.
        return false;
    }
}
