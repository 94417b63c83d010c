/*
 * Advances a ViewPager one page every 5000 ms in a loop, and keeps the parent from intercepting
 * touches so horizontal drags stay with the pager. One posted Runnable does the advance and then
 * reposts itself. setAdapter and visibility changes remove any pending copy before posting again,
 * which keeps at most one advance waiting, and detaching only removes it. When a page changes for
 * any other reason, the page listener restarts the timer; the autoScrolling flag stops the task's
 * own setCurrentItem from doing the same.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

public class AutoScrollViewPager extends ViewPager {

    /**
     * Page index the next advance starts from; the page listener updates it after a swipe, so
     * auto-scroll continues from the page the user left.
     */
    private int currentPage;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Raised before setCurrentItem, which reports the selection to pageListener while the
            // flag is up, so that call is not mistaken for a user change.
            autoScrolling = true;
            // An adapter emptied since the task was posted skips the advance, and the task goes
            // on so scrolling resumes once pages return.
            if (adapter.getCount() > 0) {
                // Wraps to the first page after the last: with 4 pages, (3 + 1) % 4 = 0.
                currentPage = (currentPage + 1) % adapter.getCount();
                setCurrentItem(currentPage);
            }
            postDelayed(autoScrollTask, 5000);
            autoScrolling = false;
        }
    };

    private boolean autoScrolling;
    private OnPageChangeListener pageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only page changes not made by the task reach here; the restart means the next
            // advance comes a full 5000 ms after the user's swipe.
            if (!autoScrolling) {
                currentPage = position;
                removeCallbacks(autoScrollTask);
                postDelayed(autoScrollTask, 5000);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private PagerAdapter adapter;

    public AutoScrollViewPager(Context context) {
        super(context);

        init();
    }

    private void init () {
        currentPage = 0;
        addOnPageChangeListener(pageListener);
    }
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Removing before posting keeps a single pending advance even if the view turns
            // visible more than once.
            removeCallbacks(autoScrollTask);
            if (adapter != null && adapter.getCount() > 0)
                postDelayed(autoScrollTask, 5000);
        } else {
            removeCallbacks(autoScrollTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoScrollTask);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Kept so the task can read the page count on every run.
        this.adapter = adapter;
        removeCallbacks(autoScrollTask);
        if (adapter != null && adapter.getCount() > 0)
            postDelayed(autoScrollTask, 5000);
    }

    private float downX;
    private float downY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Start point that later MOVE and UP deltas are measured from.
            downX = ev.getX();
            downY = ev.getY();
        } else {
            float deltaX = Math.abs(ev.getX() - downX);
            float deltaY = Math.abs(ev.getY() - downY);

            // A move more than twice as vertical as horizontal lets the parent intercept: dy 30
            // and dx 10 give 15 > 10. DOWN, UP and mostly horizontal moves keep the parent out.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && deltaY * 0.5f > deltaX)
                intercept = false;
        }

        getParent().requestDisallowInterceptTouchEvent(intercept);

        return super.dispatchTouchEvent(ev);
    }
}
