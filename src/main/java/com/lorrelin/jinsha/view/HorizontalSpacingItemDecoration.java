package com.lorrelin.jinsha.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of space px before the first item and after every item of a horizontal list.
 */
public class HorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public HorizontalSpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(parent.getChildAdapterPosition(view) == 0 ? space : 0, 0, space, 0);
    }
}
