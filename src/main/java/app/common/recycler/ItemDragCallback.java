/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Long-press dragging is gated
 * by a flag, swiping is always off, and the allowed drag directions follow the layout manager.
 * When a dragged item passes over another, the adapter is cast to MultiTypeAdapter and the two
 * items are swapped. Each holder, cast to BaseViewHolder, is told when drag selection starts and
 * when it ends.
 */
package app.common.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    /**
     * Read by isLongPressDragEnabled. It is false by default, so items can't be dragged until
     * setDragEnabled(true) is called.
     */
    public boolean dragEnabled = false;

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionstate) {
        // Every holder must be a BaseViewHolder or the cast throws. It is told it is selected only
        // while it is dragged.
        if (viewHolder != null) {
            ((BaseViewHolder)viewHolder).onSelectedChanged(actionstate == ItemTouchHelper.ACTION_STATE_DRAG);
        }
        super.onSelectedChanged(viewHolder, actionstate);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the interaction ends, so the holder is reset to unselected after
        // every drag.
        if (viewHolder != null) {
            ((BaseViewHolder)viewHolder).onSelectedChanged(false);
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int swipeFlags = 0;
        // GridLayoutManager is tested first because it extends LinearLayoutManager. A grid allows
        // dragging in all four directions.
        if (manager instanceof GridLayoutManager) {
            swipeFlags = 0;
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (manager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) manager).getOrientation();
            final int dragFlags;
            if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no flags, so its items can't be dragged at all.
        return 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        MultiTypeAdapter adapter = (MultiTypeAdapter) recyclerView.getAdapter();
        // Swaps the two positions as soon as the dragged holder passes over the target. Returning
        // true tells ItemTouchHelper that the move was applied.
        adapter.swapItems(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // empty
    }
}
