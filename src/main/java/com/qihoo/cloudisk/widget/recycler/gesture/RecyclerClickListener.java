/*
 * Turns gesture-detector taps into item callbacks for a RecyclerView. On a single tap or long
 * press it finds the child under the touch point and passes that child's view holder to
 * onItemClick or onItemLongClick, which subclasses implement. Touches that hit no child, or a null
 * RecyclerView, fall back to the default handler.
 */
package com.qihoo.cloudisk.widget.recycler.gesture;

import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerClickListener extends GestureDetector.SimpleOnGestureListener {

    private RecyclerView recyclerView;

    public RecyclerClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (recyclerView == null) {
            return super.onSingleTapUp(e);
        }
        // The event coordinates must be relative to the RecyclerView, since findChildViewUnder
        // looks up children in its own coordinate space.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
            onItemClick(vh);
            // Returning true marks the tap as consumed only when it landed on an item.
            return true;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (recyclerView == null) {
            super.onLongPress(e);
            return;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null) {
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
            onItemLongClick(vh);
        } else {
            super.onLongPress(e);
        }
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
}
