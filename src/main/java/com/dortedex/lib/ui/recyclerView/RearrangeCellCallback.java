/*
 * Sets up ItemTouchHelper so that a long press picks up a cell, which can then be dragged up, down
 * or sideways, while swiping stays off. As the drag passes other cells, onMove reports each step
 * to the CellActionListener as a pair of adapter positions. The listener hears onCellSelected when
 * the drag starts and onCellClear when the cell is let go, so it can change and restore the cell's
 * look.
 */
package com.dortedex.lib.ui.recyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user long-press a cell of a grid or list and drag it to another place; the listener
 * moves the item in its data.
 */
public class RearrangeCellCallback extends ItemTouchHelper.Callback {

    private final CellActionListener cellActionListener;

    public RearrangeCellCallback(CellActionListener cellActionListener) {
        this.cellActionListener = cellActionListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        // Swipe flags are 0, which matches isItemViewSwipeEnabled returning false, so no swipe
        // direction is allowed and onSwiped has nothing to handle.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        cellActionListener.onCellMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so it goes on from the
        // target's position; a drag across three cells gives three calls, each starting where the
        // previous one ended.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The helper also calls this with ACTION_STATE_IDLE and a null holder when a drag ends,
        // which the check skips; the end is reported through clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            cellActionListener.onCellSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        cellActionListener.onCellClear(viewHolder);
    }

    /**
     * Told about a dragged cell: picked up, moved from one position to another, put down.
     */
    public interface CellActionListener {
        void onCellMoved(int fromPosition, int toPosition);

        void onCellSelected(RecyclerView.ViewHolder viewHolder);

        void onCellClear(RecyclerView.ViewHolder viewHolder);
    }
}
