/*
 * Shows the shared loading dialog only after a one-second delay, so a dismiss within that second
 * means it never appears. show() posts one delayed task on the main looper, and later calls add
 * nothing while that task is pending. The context is held weakly, and the task checks it again
 * along with the flags before it shows anything. After release(), every show() returns at once.
 */
package com.qihoo.cloudisk.function.recent.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

import java.lang.ref.WeakReference;

public class DelayedDialogController {
    private WeakReference<Context> contextRef;
    private Handler handler;
    private boolean cancelled = false;
    private boolean cancelable = false;
    /**
     * True while a show task is posted and has not yet run or been dismissed, so repeated show()
     * calls do not restart the delay.
     */
    private boolean scheduled = false;
    private boolean hidden = true;

    public DelayedDialogController(Context context) {
        contextRef = new WeakReference<>(context);

        handler = new Handler(Looper.getMainLooper());
    }

    public DelayedDialogController(Context context, boolean cancelable) {
        this(context);
        this.cancelable = cancelable;
    }

    /**
     * Unlike dismiss(), this does not close a dialog already on screen; it only makes the
     * controller ignore later calls.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        contextRef.clear();
        scheduled = false;
        cancelled = true;
        hidden = true;
    }

    public void show() {
        Context context = contextRef.get();
        if (cancelled || context == null) {
            return;
        }
        hidden = false;
        if (scheduled) {
            return;
        }
        scheduled = true;
        handler.removeCallbacks(showTask);
        handler.postDelayed(showTask, 1000);
    }

    // Shows the loading dialog only if it is still wanted once the delay has passed
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            Context c = contextRef.get();
            if (cancelled || c == null || hidden) {
                return;
            }
            scheduled = false;
            LoadingDialogManager.showLoadingCancelable(c, cancelable);
        }
    };

    public void dismiss() {
        hidden = true;
        scheduled = false;
        handler.removeCallbacks(showTask);
        LoadingDialogManager.dismissLoading();
    }
}
