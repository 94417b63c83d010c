/*
 * Shows one headline at a time from a TickerAdapter in a scroll view that takes no touches. A
 * headline wider than the view is animated to its end; a shorter one is held for 4000 ms. After
 * either, showNextHeadline waits 2000 ms, advances the position with wraparound, resets the scroll
 * and starts again, so the cycle runs as a chain of Handler posts and animator callbacks. The
 * animating flag keeps startTicker from running twice. Hiding or detaching stops the cycle;
 * showing the view or measuring it can restart it.
 */
package com.brineren.athavannews.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brineren.athavannews.R;

import java.util.List;

public class NewsTickerView extends FrameLayout {
    /**
     * Index of the shown headline; advanced only in showNextHeadline and reduced modulo the count
     * in setAdapter.
     */
    private int position;
    private ObjectAnimator scrollAnimator;
    /**
     * Set when a headline's scroll or hold is scheduled and cleared when the next headline starts
     * or the ticker stops; startTicker does nothing while it is set.
     */
    private boolean animating;
    private UnscrollableScrollView scrollView;
    private TextView headlineView;
    private Handler handler;
    private TickerAdapter adapter;

    public NewsTickerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NewsTickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewsTickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
            startTicker();
        else
            stopTicker();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicker();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // startTicker returns early until the scroll view has a width, so a measure pass is where
        // it can first begin; later passes do nothing while animating is set.
        if (getMeasuredWidth() > 0)
            startTicker();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView (Context context) {
        setClickable(true);
        handler = new Handler();

        View layout = LayoutInflater.from(context).inflate(R.layout.layout_news_ticker, this);

        scrollView = (UnscrollableScrollView) layout.findViewById(R.id.scrollView);
        headlineView = (TextView) layout.findViewById(R.id.textViewHeadline);
    }

    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);

            // A cancel comes from stopTicker; the flag is cleared so a later start is not blocked.
            animating = false;
            scrollAnimator.removeListener(animatorListener);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // Nulled so stopTicker does not cancel an animator that has already finished.
            scrollAnimator.removeListener(animatorListener);
            scrollAnimator = null;
            showNextHeadline();
        }
    };

    private void startTicker () {
        // The scroll distance needs a measured width and a non-empty adapter; a cycle already
        // running is left alone.
        if (scrollView.getMeasuredWidth() == 0 || animating || adapter == null || adapter.getCount() <= 0) return;

        headlineView.setText(adapter.getHeadline(position));
        // UNSPECIFIED on both axes measures the headline at its full natural width, not limited to
        // the view.
        headlineView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Distance for the text's end to reach the padded right edge: 900 px of text in a 400 px
        // view with 10 px padding each side gives 900 - 400 + 20 = 520.
        int scrollAmount = headlineView.getMeasuredWidth()
                - scrollView.getMeasuredWidth()
                + scrollView.getPaddingLeft() + scrollView.getPaddingRight();

        if (scrollAmount > 0) {
            animating = true;
            // Starts from the current scrollX, and the duration below uses only the remaining
            // distance, so a headline stopped mid-scroll resumes from where it was.
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", scrollView.getScrollX(), scrollAmount);
            scrollAnimator.setInterpolator(new LinearInterpolator());
            // About 50px per second, so 500px takes 10s and 25px takes 500ms.
            scrollAnimator.setDuration((scrollAmount - scrollView.getScrollX()) * 1000 / 50);
            scrollAnimator.addListener(animatorListener);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollView.setScrollX((Integer) animation.getAnimatedValue());
                }
            });
            // The text stays still for 2000 ms before scrolling begins.
            scrollAnimator.setStartDelay(2000);
            scrollAnimator.start();
        } else {
            // Set here as well, so the pending hold counts as a running cycle and repeated
            // measures post nothing more.
            animating = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextHeadline();
                }
            }, 4000);
        }
    }

    private void stopTicker () {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // A null token removes every pending post on this handler, including the 4000 ms hold and
        // the 2000 ms advance.
        handler.removeCallbacksAndMessages(null);
        // The dropped advance would have cleared the flag; clearing it here lets the next
        // visibility change or measure restart the current headline.
        animating = false;
    }

    private void showNextHeadline () {
        // Clears earlier posts so that only one advance waits.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                // Wraps around to 0 after the last headline; an adapter replaced by none or an empty
                // one keeps the position, and startTicker below then returns early.
                if (adapter != null && adapter.getCount() > 0)
                    position = (position + 1) % adapter.getCount();
                // Reset so the next headline's animation starts from its beginning.
                scrollView.setScrollX(0);
                startTicker();
            }
        }, 2000);
    }

    /**
     * The position is kept, except that it wraps around when it is past a shorter new list.
     */
    public void setAdapter(TickerAdapter adapter) {
        this.adapter = adapter;

        if (adapter != null && adapter.getCount() > 0) {
            // Position 7 with 5 new headlines becomes 7 % 5 = 2.
            position = position % adapter.getCount();
            headlineView.setText(adapter.getHeadline(position));
        }
    }

    public int getCurrentPosition () {
        return position;
    }

    /**
     * Supplies headline text by position; getCount treats a null list as empty, and startTicker
     * treats that as nothing to show.
     */
    public static abstract class TickerAdapter<T> {
        private List<T> items;

        public TickerAdapter(List<T> items) {
            this.items = items;
        }

        public int getCount () {
            if (items == null) return 0;
            return items.size();
        }

        protected abstract String getHeadline (int position);
    }
}
