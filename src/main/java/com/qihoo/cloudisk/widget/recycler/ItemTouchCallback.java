/*
 * Drag-to-reorder policy for an ItemTouchHelper: long-press dragging follows dragEnabled, swiping
 * is off, and each move swaps the two items in the adapter. Drag directions come from the layout
 * manager. The dragged holder is told when it is picked up and when it is released.
 */
package com.qihoo.cloudisk.widget.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * CallBack
 */

class ItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Returned from the overridden isLongPressDragEnabled(); false until setDragEnabled(true) is called.
     */
    private boolean dragEnabled = false;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Stays 0 for layout managers other than grid or linear, such as staggered grids, so items
        // cannot be dragged there.
        int dragFlags = 0;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Checked before LinearLayoutManager because a GridLayoutManager is also one; grid items
        // can move in all four directions.
        if (layoutManager instanceof GridLayoutManager) {
            final int dragFlags1 = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            // Swipe flags are 0, in line with isItemViewSwipeEnabled returning false.
            dragFlags = makeMovementFlags(dragFlags1, 0);

        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int dragFlags1;

            dragFlags1 = linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL
                    ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

            dragFlags = makeMovementFlags(dragFlags1, 0);
        }
        return dragFlags;
    }

    /**
     * Swaps by adapter position and returns true so ItemTouchHelper treats the move as done. The
     * RecyclerView's adapter must be a BaseRecyclerAdapter for the cast to succeed.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        ((BaseRecyclerAdapter) recyclerView.getAdapter()).swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when a drag ends, so this notifies the holder only
        // on pickup; clearView handles the release.
        if (viewHolder != null) {
            ((RecyclerViewHolder) viewHolder).onSelectedChanged(actionState == ItemTouchHelper.ACTION_STATE_DRAG);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Marks the holder deselected whenever the helper finishes with it.
        if (viewHolder != null) {
            ((RecyclerViewHolder) viewHolder).onSelectedChanged(false);
        }

        super.clearView(recyclerView, viewHolder);
    }
}
