/*
 * Offsets come from the adapter position alone: the column is position modulo spanCount, and each
 * column's left and right shares add to the same total, so all cells keep an equal width.
 */
package com.lorrelin.jinsha.playgame;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns; includeEdge adds them at the outer
 * edges too.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, horizontalSpace, verticalSpace;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and horizontalSpace 30, the columns get left/right 30/10, 20/20 and
            // 10/30: neighbouring gaps sum to 30, the outer edges get 30, and the first row also
            // gets a top gap.
            outRect.set(horizontalSpace - column * horizontalSpace / spanCount, position < spanCount ? verticalSpace : 0,
                    (column + 1) * horizontalSpace / spanCount, verticalSpace);
        } else {
            outRect.set(column * horizontalSpace / spanCount, position >= spanCount ? verticalSpace : 0,
                    horizontalSpace - (column + 1) * horizontalSpace / spanCount, 0);
        }
    }
}
