/*
 * Pads this AppBarLayout by the left, top and right system window insets, with no bottom padding,
 * and then dispatches the insets as usual.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.WindowInsets;

public class FixWindowAppBarLayout extends AppBarLayout {
    public FixWindowAppBarLayout(Context context) {
        super(context);
    }

    public FixWindowAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The getSystemWindowInset getters exist from API 20, so older versions skip the padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
        return super.dispatchApplyWindowInsets(insets);
    }
}
