/*
 * Turns single taps and long presses from a GestureDetector into item callbacks. The touch point
 * is matched to the RecyclerView child under it, and that child's view holder goes to onItemClick
 * or onItemLongClick. With no RecyclerView, or no child under the touch, the base listener's
 * behaviour is used instead.
 */
package app.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OnItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    public RecyclerView recyclerView;

    public OnItemGestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (recyclerView == null) {
            super.onLongPress(e);
        } else {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                onItemLongClick(recyclerView.getChildViewHolder(childView));
            } else {
                super.onLongPress(e);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (recyclerView == null) {
            return super.onSingleTapUp(e);
        } else {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                onItemClick(recyclerView.getChildViewHolder(childView));
                // Returning true marks the tap as handled once the item callback has run.
                return true;
            } else {
                return super.onSingleTapUp(e);
            }
        }
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);
    public abstract void onItemLongClick(RecyclerView.ViewHolder holder);
}
