/*
 * A View with no drawing of its own that reports itself opaque. Android can then skip drawing
 * whatever lies behind it, so its content should cover its whole bounds.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OpaqueView extends View {
    public OpaqueView(Context context) {
        super(context);
    }

    public OpaqueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpaqueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
