/*
 * Lays out stream cells in a horizontally scrolling grid whose span count is the number of rows,
 * while the number of columns visible across the width sets each cell's width. The grid sizes come
 * from a MultiviewLayoutConfig held in a static field, so every instance, including ones made
 * later with the one-argument constructor, reads the most recently supplied config. updateSpan and
 * updateLayout reapply rows and columns for the current orientation, and onLayoutChildren resizes
 * the attached children before the grid lays them out.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MultiviewLayoutManager extends GridLayoutManager {

    private static final int DEFAULT_ORIENTATION = HORIZONTAL;

    /**
     * Shared across all instances; replaced by the three-argument constructor and by updateLayout.
     */
    private static MultiviewLayoutConfig multiviewLayoutConfig = new MultiviewLayoutConfig();

    /**
     * Column count kept as a float so the width division in onLayoutChildren keeps its fraction
     * until rounding.
     */
    private float contraSpanCount;

    public MultiviewLayoutManager(Context context){
        super(context,
                multiviewLayoutConfig.getRows(context.getResources().getConfiguration().orientation),
                DEFAULT_ORIENTATION,
                false);
        setAutoMeasureEnabled(true);
        updateSpan(context.getResources().getConfiguration());
    }

    public MultiviewLayoutManager(Context context, MultiviewLayoutConfig multiviewLayoutConfig, boolean reverseLayout) {
        super(context,
                multiviewLayoutConfig.getRows(context.getResources().getConfiguration().orientation), DEFAULT_ORIENTATION, reverseLayout);
        MultiviewLayoutManager.multiviewLayoutConfig = multiviewLayoutConfig;
        setAutoMeasureEnabled(true);
        updateSpan(context.getResources().getConfiguration());
    }


    public void updateSpan(Configuration config) {
        contraSpanCount = multiviewLayoutConfig.getColumns(config.orientation);
        int spanCount = multiviewLayoutConfig.getRows(config.orientation);
        setSpanCount(spanCount);
    }

    /**
     * Update layout.
     *
     * @param context Context.
     * @param config MultiviewLayoutConfig
     * */
    public void updateLayout(Context context, MultiviewLayoutConfig config) {
        MultiviewLayoutManager.multiviewLayoutConfig = config;
        Configuration configuration = context.getResources().getConfiguration();
        contraSpanCount = config.getColumns(configuration.orientation);
        int spanCount = config.getRows(configuration.orientation);
        setSpanCount(spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemSpanSize = 0;
        int children = getChildCount();
        if (children > 0) {
            View child = getChildAt(0);
            // Splits the parent's measured width across the columns: a 1080 pixel wide parent with
            // 2 columns gives 540 per item before decorations.
            itemSpanSize = Math.round(((ViewGroup)child.getParent()).getMeasuredWidth() / contraSpanCount);
        }
        for (int i = 0; i < children; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            // Decoration widths are subtracted so the item plus its insets fills exactly one
            // column slot.
            childLayoutParams.width = itemSpanSize - getLeftDecorationWidth(child) - getRightDecorationWidth(child);
            child.requestLayout();
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }
}
