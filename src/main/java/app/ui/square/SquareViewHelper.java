/*
 * Reads a base-edge choice from a view's SquareView style attributes and turns the view's measured
 * size into one side length for a square. getSquareSize uses measured width and height, so it only
 * gives meaningful values after the view has been measured.
 */
package app.ui.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResStyleable;

public class SquareViewHelper {
    public View view;
    /**
     * @see ResStyleable#SquareView_baseEdge
     */
    public int baseEdge = 0;

    public SquareViewHelper(View view, AttributeSet attrs) {
        this.view = view;
        final Context context = view.getContext();
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, ResStyleable.SquareView);
            baseEdge = typedArray.getInt(ResStyleable.SquareView_baseEdge, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public int getSquareSize() {
        // For a view measured 100 by 60: 0 gives 100 (width), 1 gives 60 (height), 2 gives 60
        // (smaller), 3 gives 100 (larger). Any other value falls back to width.
        switch (baseEdge) {
            case 0:
                return view.getMeasuredWidth();
            case 1:
                return view.getMeasuredHeight();
            case 2:
                return Math.min(view.getMeasuredWidth(), view.getMeasuredHeight());
            case 3:
                return Math.max(view.getMeasuredWidth(), view.getMeasuredHeight());
            default:;
        }
        return view.getMeasuredWidth();
    }

    /**
     * @see ResStyleable#SquareView_baseEdge
     */
    public void setBaseEdge(int baseEdge) {
        this.baseEdge = baseEdge;
    }
}
