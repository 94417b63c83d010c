/*
 * Pads this FrameLayout by the left, top and right system window insets before the normal
 * dispatch. The bottom padding is set to 0, so content can extend under a bottom system bar.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FixWindowFrameLayout extends FrameLayout {
    public FixWindowFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FixWindowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWindowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The inset getters exist from API 20; older versions keep whatever padding was set
        // before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
        // Padding is applied first, then the usual dispatch runs with the same insets object.
        return super.dispatchApplyWindowInsets(insets);
    }
}
