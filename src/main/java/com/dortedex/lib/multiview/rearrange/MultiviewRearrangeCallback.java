package com.dortedex.lib.multiview.rearrange;

import androidx.lifecycle.Lifecycle;

import com.dortedex.lib.multiview.MultiviewAdapter;
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback;

/**
 * Lets the user long-press a multiview tile and drag it to another place, while the screen
 * showing the grid is in the foreground.
 */
public class MultiviewRearrangeCallback extends RearrangeCellCallback {

    private final Lifecycle lifecycle;

    public MultiviewRearrangeCallback(Lifecycle lifecycle, MultiviewAdapter adapter) {
        super(adapter);
        this.lifecycle = lifecycle;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
}
