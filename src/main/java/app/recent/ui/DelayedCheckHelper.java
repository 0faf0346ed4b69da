/*
 * Shows a loading dialog only if a load is still running one second after it began, and closes it
 * when the load ends. schedule arms one delayed post of checkRunnable on the main looper, cancel
 * marks the helper idle, drops the post and dismisses the current dialog, and onDestroy stops the
 * helper for good. The context is held weakly, so once it is collected both schedule and the
 * runnable do nothing.
 */
package app.recent.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ui.dialog.CurrentDialog;

import java.lang.ref.WeakReference;

public class DelayedCheckHelper {
  public Handler handler;
  public WeakReference<Context> contextRef;

  public boolean destroyed;
  public boolean showAlways;
  /**
   * True from schedule until the runnable shows the dialog or cancel runs; while true, repeated
   * schedule calls keep the first timer, e.g. calls at 0 ms and 500 ms still show the dialog at
   * 1000 ms.
   */
  public boolean scheduled;
  /**
   * False between schedule and cancel; the runnable checks it so a post that fires after the load
   * ended shows nothing.
   */
  public boolean idle;

  public DelayedCheckHelper(Context context) {
    this.contextRef = new WeakReference<>(context);
    this.handler = new Handler(Looper.getMainLooper());
    this.destroyed = false;
    this.showAlways = false;
    this.scheduled = false;
    this.idle = true;
  }

  public DelayedCheckHelper(Context context, boolean showAlways) {
    this(context);
    this.showAlways = showAlways;
  }

  public final Runnable checkRunnable = new Runnable() {
    @Override
    public void run() {
      Context context = contextRef.get();

      if (destroyed || context == null || idle) return;

      scheduled = false;
      CurrentDialog.showLoadingDialog(context, showAlways);
    }
  };

  public void onDestroy() {
    // Passing null removes every pending callback and message on this handler, not only
    // checkRunnable.
    handler.removeCallbacksAndMessages(null);
    contextRef.clear();
    destroyed = true;
    idle = true;
    scheduled = false;
  }

  public void cancel() {
    idle = true;
    scheduled = false;
    handler.removeCallbacks(checkRunnable);
    CurrentDialog.dismissCurrent();
  }

  public void schedule() {
    Context context = contextRef.get();

    if (destroyed || context == null) return;

    idle = false;
    if (!scheduled) {
      scheduled = true;
      handler.removeCallbacks(checkRunnable);
      handler.postDelayed(checkRunnable, 1000);
    }
  }
}
