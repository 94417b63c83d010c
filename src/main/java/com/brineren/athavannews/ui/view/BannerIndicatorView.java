/*
 * Stacks an AutoScrollViewPager with a row of radio-button dots centered at its bottom: one dot
 * per page, with the checked dot marking the current page. setAdapter moves one DataSetObserver
 * from the old adapter to the new one, so change notifications rebuild the dots. The view also
 * listens to the pager's page selections to move the check. The dot array and the radio group's
 * children are rebuilt together from the adapter's count.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brineren.athavannews.R;

public class BannerIndicatorView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private RadioButton[] indicators;
    private RadioGroup indicatorGroup;
    private AutoScrollViewPager pager;

    private int dotPadding;

    private void setup (Context context) {
        // 2 dp converted to pixels for the screen density; used as padding on every side of each
        // dot.
        dotPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        pager = new AutoScrollViewPager(context);
        pager.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This view is the listener, so each page selection checks the matching dot.
        pager.addOnPageChangeListener(this);
        addView(pager);

        indicatorGroup = new RadioGroup(context);
        indicatorGroup.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorGroup);

    }

    private void rebuildIndicators (Context context) {
        // Cleared first so that with no adapter onPageSelected finds null and checks nothing.
        indicators = null;
        indicatorGroup.removeAllViews();
        if (pager.getAdapter() != null) {
            int pageCount = pager.getAdapter().getCount();
            indicators = new RadioButton[pageCount];
            for (int i = 0; i < pageCount; i++) {
                indicators[i] = createIndicator(context);
                indicatorGroup.addView(indicators[i]);
                // Checks the dot for the pager's current item, so a rebuild keeps the visible page
                // marked.
                if (i == pager.getCurrentItem()) {
                    indicators[i].setChecked(true);
                }
            }
        }
    }

    private RadioButton createIndicator (Context context) {
        // The dot gets no id here; RadioGroup gives it one when it is added, and onPageSelected
        // checks dots by that id.
        RadioButton indicator = new RadioButton(context);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        indicator.setButtonDrawable(R.drawable.ic_banner_indicator);
        indicator.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
        return indicator;
    }

    /**
     * Rebuilds all dots on any adapter notification, e.g. after notifyDataSetChanged when items
     * are added or removed.
     */
    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            rebuildIndicators(getContext());
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            rebuildIndicators(getContext());
        }
    };

    public void setAdapter (@Nullable PagerAdapter adapter) {
        // Unregistered before the swap so the old adapter's later changes no longer rebuild this
        // view's dots.
        if (pager.getAdapter() != null) {
            pager.getAdapter().unregisterDataSetObserver(adapterObserver);
        }

        pager.setAdapter(adapter);

        // With a null adapter the rebuild just removes the previous adapter's dots.
        if (adapter != null) {
            // Registered only after pager.setAdapter, so the rebuild just below already sees the
            // new page count.
            adapter.registerDataSetObserver(adapterObserver);
        }
        rebuildIndicators(getContext());
    }

    public PagerAdapter getAdapter () {
        return pager.getAdapter();
    }

    public BannerIndicatorView (@NonNull Context context) {
        super(context);
        setup(context);
    }

    public BannerIndicatorView (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public BannerIndicatorView (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setCurrentItem (int item) {
        pager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // RadioGroup.check takes the dot's view id, not its index in the group.
        if (indicators != null)
            indicatorGroup.check(indicators[position].getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
