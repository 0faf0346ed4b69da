/*
 * A two-option switch built from the layout named by the view's first styleable attribute, which
 * must contain the left and right CheckedTextView ids. Exactly one side is checked, the left side
 * at start. A click on the unchecked side flips both sides and then notifies the listener, and a
 * click on the side that is already checked does nothing. The one-argument constructor only calls
 * super, so no layout is inflated and both buttons stay null.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.qihoo.cloudisk.R;

import app.core2.ResStyleableSwitch;

public class TextSwitchButton extends LinearLayout implements View.OnClickListener {
    public CheckedTextView leftButton;
    public CheckedTextView rightButton;
    public OnSwitchListener switchListener;

    public TextSwitchButton(Context context) {
        super(context, null);
    }

    public TextSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResStyleableSwitch.TextSwitchButton);
        try {
            // Index 0 of the styleable array, with 0 when the attribute is absent.
            int layoutId = typedArray.getResourceId(0, 0);
            inflate(context, layoutId, this);
        } finally {
            typedArray.recycle();
        }

        this.leftButton = (CheckedTextView) findViewById(R.id.text_switch_button_left);
        this.rightButton = (CheckedTextView) findViewById(R.id.text_switch_button_right);
        // This initial state fires no callback, since no listener can be set yet.
        this.leftButton.setChecked(true);
        this.rightButton.setChecked(false);

        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the two buttons; clicks from any other view are ignored.
        if (v == this.leftButton) {
            if (!this.leftButton.isChecked()) {
                this.leftButton.setChecked(true);
                this.rightButton.setChecked(false);
                if (null != this.switchListener) {
                    this.switchListener.onLeftSelected();
                }
            }
        } else if (v == this.rightButton) {
            if (!this.rightButton.isChecked()) {
                this.leftButton.setChecked(false);
                this.rightButton.setChecked(true);
                if (null != this.switchListener) {
                    this.switchListener.onRightSelected();
                }
            }
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        // May be null; the click handler checks it before each callback, and replacing it does not
        // change which side is checked.
        this.switchListener = listener;
    }

    /**
     * Called only after the checked state has already been switched.
     */
    public interface OnSwitchListener {
        void onLeftSelected();

        void onRightSelected();
    }
}
