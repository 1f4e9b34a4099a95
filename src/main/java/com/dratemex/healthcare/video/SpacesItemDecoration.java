/*
 * Gives every item the same pixel inset on all four sides.
 */
package com.dratemex.healthcare.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格各项四周留出间距（像素）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbors are separated by twice the value. For example, 8 leaves 16px between two items
        // and 8px at the outer edges.
        outRect.set(space, space, space, space);
    }
}
