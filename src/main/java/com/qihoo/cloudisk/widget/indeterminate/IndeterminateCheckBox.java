package com.qihoo.cloudisk.widget.indeterminate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.res.Attrs;
import app.widget.checkbox.IndeterminateCheckable;

/**
 * Check box with a third, "indeterminate" state. The state is a Boolean: TRUE checked, FALSE
 * unchecked, null indeterminate (the codes of app.transfer.db.TriStateBooleans). A tap on an
 * indeterminate box checks it. The listener hears every change of the state, from a tap or from
 * setState.
 */
public class IndeterminateCheckBox extends AppCompatCheckBox implements IndeterminateCheckable {

    public interface OnStateChangedListener {
        void onStateChanged(IndeterminateCheckBox checkBox, Boolean newState);
    }

    private static final int[] INDETERMINATE_STATE_SET = {Attrs.state_indeterminate};

    private boolean indeterminate;
    private boolean broadcasting;
    private OnStateChangedListener stateListener;

    public IndeterminateCheckBox(Context context) {
        this(context, null);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    public Boolean getState() {
        return indeterminate ? null : isChecked();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setState(Boolean state) {
        if (state == null) {
            setIndeterminate(true);
        } else {
            boolean changed = indeterminate || isChecked() != state;
            indeterminate = false;
            super.setChecked(state);
            refreshDrawableState();
            if (changed) notifyStateChanged();
        }
    }

    public void setIndeterminate(boolean value) {
        if (indeterminate == value) return;
        indeterminate = value;
        refreshDrawableState();
        notifyStateChanged();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = indeterminate || isChecked() != checked;
        indeterminate = false;
        super.setChecked(checked);
        refreshDrawableState();
        if (changed) notifyStateChanged();
    }

    @Override
    public void toggle() {
        if (indeterminate) {
            setChecked(true);
        } else {
            super.toggle();
        }
    }

    private void notifyStateChanged() {
        // setChecked is also called from the super constructor, before the fields are set.
        if (broadcasting || stateListener == null) return;
        broadcasting = true;
        try {
            stateListener.onStateChanged(this, getState());
        } finally {
            broadcasting = false;
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (indeterminate) {
            mergeDrawableStates(state, INDETERMINATE_STATE_SET);
        }
        return state;
    }
}
