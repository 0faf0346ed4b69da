/*
 * A Dialog that dismisses itself after a timeout, started when the content view is set. setTimeout
 * must therefore come before setContentView to take effect. When the timer fires, the task
 * dismisses the dialog unless the owning Activity is finishing, and then calls the DismissListener
 * in either case. dismiss and cancelTimeout both remove the pending task. A non-positive timeout
 * disables the timer and lets a touch outside cancel the dialog.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class TimeoutDialog extends Dialog {

    /**
     * Default of 30 000 ms, used unless setTimeout runs before setContentView.
     */
    private int timeoutMillis = 30 * 1000;
    private DismissListener dismissListener = null;
    /**
     * Created on the constructing thread's looper, so the timeout runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutTask;

    public TimeoutDialog(Context context, int theme) {
        super(context, theme);
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                boolean isFinishing = false;
                // A finishing Activity skips the dismiss; the listener below is still notified.
                if (context instanceof Activity) {
                    isFinishing = ((Activity) context).isFinishing();
                } else {
                    isFinishing = false;
                }
                if (!isFinishing) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                if (dismissListener != null) {
                    dismissListener.onTimeout(TimeoutDialog.this);
                }
            }
        };
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (timeoutMillis > 0) {
            // Each setContentView posts another task; removeCallbacks in dismiss clears all of
            // them.
            handler.postDelayed(timeoutTask, timeoutMillis);
        } else {
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void dismiss() {
        // Removing the task first stops a pending timeout from firing after a manual dismiss.
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }

    // ==const/enum/inner interface
    public static interface DismissListener {
        void onTimeout(Dialog dialog);
    }

    // ==public func
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * 设置超时时间
     *
     * @param milliSecond
     *            超时时间，设置为0或者负数表示永远不超时
     */
    public void setTimeout(int milliSecond) {
        timeoutMillis = milliSecond;
    }

    public void cancelTimeout() {
        // Stops the timer but leaves the dialog showing.
        handler.removeCallbacks(timeoutTask);
    }
}
