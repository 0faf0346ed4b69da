package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch that can be set without its animation and, when the change comes from code
 * rather than the user, without telling its listener.
 */
public class SwitchButton extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
