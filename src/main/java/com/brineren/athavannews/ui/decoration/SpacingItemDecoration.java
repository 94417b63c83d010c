/*
 * Adds a fixed gap before every RecyclerView item except the first, along the list's orientation.
 */
package com.brineren.athavannews.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The layout manager must be a LinearLayoutManager or a subclass of it, or the cast throws.
     * Example: with spacing 16 in a vertical list, item 0 gets no offset and each later item gets
     * a top offset of 16. The gaps therefore fall only between items.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Exclude First Child
        if (parent.getChildAdapterPosition(view) != 0) {
            // Horizontal Layout -> Left
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.left = spacing;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
