package com.dortedex.lib.multiview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a thin gap around every tile of the grid, so neighbouring streams are told apart.
 */
public class MultiviewItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int gap = parent.getResources().getDimensionPixelSize(R.dimen.item_spacing) / 2;
        outRect.set(gap, gap, gap, gap);
    }
}
