package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used for dialog and toolbar buttons; its icons are the TextView's compound drawables.
 */
public class TextWithDrawable extends AppCompatTextView {

    public TextWithDrawable(Context context) {
        super(context);
    }

    public TextWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextWithDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
