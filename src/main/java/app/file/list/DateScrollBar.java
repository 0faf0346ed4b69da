/*
 * Draggable date scroller that moves itself vertically inside its parent and reports its position
 * as a fraction, from 0 at the top to 1 at the bottom. While a finger is on the short handle, a
 * wider bar slides in from the right, and it slides back out on release. Drag phases go to a
 * separate listener: 0 for touch down, 1 for each move, and 2 for up or cancel. Both listeners are
 * called without a null check, so they must be set before the first touch.
 */
package app.file.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qihoo.cloudisk.R;

public class DateScrollBar extends ConstraintLayout {

    private final View longScrollbar;
    private final View shortScrollbar;
    /**
     * The date labels are public so callers can fill them as progress changes. The bar itself
     * never sets their text.
     */
    public final TextView yearText;
    public final TextView monthText;
    public final TextView dayText;
    public final TextView noTimeText;
    private OnProgressListener progressListener;
    private OnDragEventListener dragListener;
    private boolean laidOut;
    /**
     * True from the first move until up or cancel. A touch down on its own leaves it false.
     */
    public boolean dragging;
    /**
     * The finger's y inside the short handle at touch down. Moves are measured from this grab
     * point rather than from the handle's top.
     */
    private int touchOffset;

    public DateScrollBar(Context context) {
        super(context);
        View.inflate(context, R.layout.view_scroll_drager, this);

        yearText = findViewById(R.id.tv_year);
        monthText = findViewById(R.id.tv_month);
        dayText = findViewById(R.id.tv_day);
        noTimeText = findViewById(R.id.tv_no_time);

        longScrollbar = findViewById(R.id.scrollbar_long);
        shortScrollbar = findViewById(R.id.scrollbar_short);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a non-zero size because the reset reads the long bar's width to park
                // it off to the side. laidOut limits this to the first usable layout, although the
                // listener stays registered.
                if (!laidOut && getWidth() > 0 && getHeight() > 0) {
                    resetScrollbars();
                    laidOut = true;
                }
            }
        });

        shortScrollbar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        dragging = true;

                        int containerHeight = ((ViewGroup) getParent()).getHeight();
                        // The handle moves with this view, so event y minus the grab offset is the
                        // finger's travel since the last move.
                        float delta = event.getY() - touchOffset;

                        // Keep the bar inside the parent's bounds
                        if (getY() + delta < 0) {
                            delta = 0 - getY();
                        } else if (getY() + getHeight() + delta > containerHeight) {
                            delta = containerHeight - (getY() + getHeight());
                        }

                        setY(getY() + delta);
                        // Example: parent 1000 tall, bar 100 tall, y 880 and delta 50. The bottom
                        // check trims delta to 20, y becomes 900, and progress is 900 / (1000 -
                        // 100) = 1.
                        notifyProgress(getY() * 1D / (containerHeight - getHeight()));
                        dragListener.onDragStateChanged(1);

                        break;

                    case MotionEvent.ACTION_DOWN:
                        touchOffset = (int) event.getY();
                        showLongScrollbar();
                        dragListener.onDragStateChanged(0);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        hideLongScrollbar();
                        dragListener.onDragStateChanged(2);
                        break;
                }

                // Consuming every event keeps the rest of the gesture, moves and the final up,
                // coming to this handle.
                return true;
            }
        });
    }

    public void setOnDragEventListener(OnDragEventListener dragListener) {
        this.dragListener = dragListener;
    }

    private void showLongScrollbar() {
        longScrollbar.clearAnimation();
        // The handles swap only when the 250 ms slide ends, so the short handle stays visible
        // while it runs.
        longScrollbar.animate().translationX(0)
                .setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                longScrollbar.setVisibility(VISIBLE);
                shortScrollbar.setVisibility(INVISIBLE);
            }
        }).
                start();
    }

    private void hideLongScrollbar() {
        longScrollbar.animate().translationX(longScrollbar.getWidth()).
                setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                longScrollbar.setVisibility(View.INVISIBLE);
                shortScrollbar.setVisibility(View.VISIBLE);
            }
        }).
                start();
    }

    private void resetScrollbars() {
        // Offsets the long bar by its own width, the same resting point that hideLongScrollbar
        // animates to.
        longScrollbar.setTranslationX(longScrollbar.getWidth());
        longScrollbar.setVisibility(View.INVISIBLE);
        shortScrollbar.setVisibility(View.VISIBLE);
    }

    private void notifyProgress(double progress) {
        progressListener.onProgress(progress);
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OnProgressListener {
        void onProgress(double progress);
    }

    public interface OnDragEventListener {
        void onDragStateChanged(int state);
    }
}
