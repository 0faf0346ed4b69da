/*
 * Label-and-input row whose text is always gray: every setText, including the one setData makes,
 * sets the colour after the text, replacing the colour read from attribute index 8.
 */
package com.qihoo.cloudisk.widget.form;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.cloudisk.R;

public class GrayColorLabelEditText extends DefaultLabelEditText {

    public GrayColorLabelEditText(Context context) {
        super(context);
    }

    public GrayColorLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrayColorLabelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        editText.setTextColor(getResources().getColor(R.color.text_gray));
    }
}
