/*
 * Frame layout that overlays a draggable date bar on an attached RecyclerView and keeps the two in
 * sync both ways. Dragging the bar yields a progress fraction, which is turned into an adapter
 * position to scroll to. Throttled progress and drag-stop events are passed to an optional
 * DragCallback. Scrolling the list moves the bar proportionally unless a drag is in progress.
 * attachRecyclerView must be called before the bar is dragged, because the progress handler reads
 * recyclerView. setDate switches the bar between a year/month/day display and a no-date label.
 */
package com.qihoo.cloudisk.function.file.file_category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.DateScrollBar;

public class ScrollDragLayout extends FrameLayout {
    public final DateScrollBar dragBar;
    public RecyclerView recyclerView;
    public DragCallback stopDragListener;
    /**
     * Last fraction reported by the drag bar, returned by getProgress.
     */
    public double progress;

    public ScrollDragLayout(Context context) {
        this(context, null);
    }

    public ScrollDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragBar = new DateScrollBar(context);
        dragBar.setClickable(true);
        addView(dragBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        dragBar.setOnProgressListener(new DateScrollBar.OnProgressListener() {
            // Progress last forwarded to the callback, used to drop small changes.
            private double lastProgress = 0;

            @Override
            public void onProgress(double progress) {
                ScrollDragLayout.this.progress = progress;
                int total = recyclerView.getAdapter().getItemCount();
                // Maps progress to an index clamped to the last item. With 50 items, 0.5 gives 25
                // and 1.0 gives 50, clamped to 49; an empty adapter gives 0.
                int scrollIndex = Math.min((int) (total * progress), Math.max(total - 1, 0));
                // A grid manager scrolls with offset 0 so the target row sits at the top; other
                // managers only bring the item into view.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollIndex, 0);
                } else {
                    recyclerView.scrollToPosition(scrollIndex);
                }
                if (stopDragListener != null) {
                    // Skips forwarding when the change since the last forwarded value is under
                    // 0.01; for example, 0.505 after 0.5 is dropped, though the list has already
                    // scrolled above.
                    if (Double.compare(0.01, Math.abs(progress - lastProgress)) > 0) {
                        return;
                    }
                    lastProgress = progress;
                    stopDragListener.onProgressChanged(progress);
                }
            }
        });
        dragBar.setOnDragEventListener(new DateScrollBar.OnDragEventListener() {
            @Override
            public void onDragStateChanged(int currentState) {
                // Only state 2 triggers onDragStop; other bar states are ignored.
                if (currentState == 2
                        && stopDragListener != null) {
                    stopDragListener.onDragStop();
                }
            }
        });
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ignores scrolls caused by dragging the bar, so the bar is not repositioned under
                // the finger.
                if (dragBar.dragging) {
                    return;
                }
                // Scrollable distance is content height minus visible height. For example, 2000 -
                // 800 = 1200 and offset 600 gives 0.5; with layout 1000 and bar 100, the bar moves
                // to 450px.
                int range = recyclerView.computeVerticalScrollRange()
                        - recyclerView.getHeight();
                int offset = recyclerView.computeVerticalScrollOffset();
                double percent = range > 0 ? offset * 1.d / range : 0;
                int available = ScrollDragLayout.this.getHeight() - dragBar.getHeight();
                dragBar.setTranslationY((float) (available * percent));
            }
        });
    }

    public void setDate(int year, int month, int day) {
        // Year 0 means the item has no date: the date parts are hidden and the no-time label is
        // shown, so month and day are ignored.
        if (year == 0) {
            dragBar.yearText.setVisibility(INVISIBLE);
            dragBar.dayText.setVisibility(INVISIBLE);
            dragBar.monthText.setVisibility(INVISIBLE);
            dragBar.noTimeText.setVisibility(VISIBLE);
        } else {
            dragBar.yearText.setVisibility(VISIBLE);
            dragBar.dayText.setVisibility(VISIBLE);
            dragBar.monthText.setVisibility(VISIBLE);
            dragBar.noTimeText.setVisibility(INVISIBLE);
            dragBar.yearText.setText(String.format("%d年", year));
            dragBar.monthText.setText(String.format("%d月", month));
            dragBar.dayText.setText(String.format("%d日", day));
        }

    }

    public double getProgress() {
        return progress;
    }

    public void setOnStopDragListener(DragCallback listener) {
        this.stopDragListener = listener;
    }

    public interface DragCallback {
        public void onDragStop();

        public void onProgressChanged(double progress);
    }
}
