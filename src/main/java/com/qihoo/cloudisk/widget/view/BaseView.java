/*
 * Gives subclass views two setup hooks, onInitView then onInitData. Every constructor calls them
 * after storing the context, except in layout-editor mode, where neither hook runs and context
 * stays null. A Handler and a Runnable that calls invalidate are provided so subclasses can
 * schedule redraws.
 */
package com.qihoo.cloudisk.widget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * base View
 */

public abstract class BaseView extends View {
    protected Context context;
    protected Handler handler = new Handler();
    protected Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public BaseView(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        init(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    /**
     * Runs inside this superclass constructor, before a subclass's constructor body and field
     * initializers. Any subclass field set in the hooks must therefore have no initializer, or the
     * initializer would overwrite it.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        onInitView();
        onInitData();
    }

    protected abstract void onInitView();

    protected abstract void onInitData();
}
