/*
 * Shows a bar at the top of the activity's window with a cancel button, a check-all toggle and a
 * hint with the selected count. show attaches rootView to the window's decor FrameLayout at 86dp
 * high and slides it down from above the top edge; hide slides it back up and detaches it once the
 * animation ends. A toggle tap flips the button's checked state and text, then tells the
 * CheckAllListener, which also supplies the count shown in the hint. With no listener set, the
 * hint shows the no-selection text.
 */
package app.britelin.moremenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

/**
 * 可以任意控制显示与隐藏
 */

public class CheckAllBar implements View.OnClickListener {
  /**
   * Attached to the decor view only while shown; show uses a non-null parent to tell that the bar
   * is already up.
   */
  public View rootView;

  public interface CheckAllListener {
    void onSelectAll();
    void onDeselectAll();
    int getSelectedCount();
    void onCancel();
  }

  public View cancelButton;
  public CheckedTextView checkAllButton;
  public TextView hintText;

  public CheckAllBar(Activity activity) {
    this.activity = activity;

    // Inflated with no parent, so its size comes only from the layout params passed in show.
    rootView = LayoutInflater.from(activity).inflate(R.layout.check_all_bar, null, false);

    cancelButton = rootView.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(this);

    checkAllButton = rootView.findViewById(R.id.check_all_button);
    checkAllButton.setOnClickListener(this);

    hintText = rootView.findViewById(R.id.hint_text);
  }

  public void show() {
    ViewGroup parent = (ViewGroup) rootView.getParent();
    // Already attached, so nothing is added again; adding a view that has a parent would throw.
    if (parent != null) {
      return;
    }

    // 86dp in pixels, e.g. 172 px at density 2.0; the bar starts at translationY -172, just above
    // the top edge, and slides to 0.
    int height = (int) dpToPx(activity, 86);
    FrameLayout decorView = ((FrameLayout) activity.getWindow().getDecorView());
    decorView.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    rootView.setTranslationY(-height);
    rootView.animate().translationY(0).setDuration(250).setStartDelay(0).start();
  }

  public void hide() {
    ViewPropertyAnimator animator = rootView.animate();
    // Hide does not check whether the bar is attached; it animates up by the same 86dp and removes
    // the view when the animation ends.
    animator.translationY(-(int)dpToPx(activity, 86)).setDuration(250).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Removal is posted rather than done inside the animation callback, so the view leaves its
        // parent after the callback returns.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            ViewGroup parent = (ViewGroup) getRootView(CheckAllBar.this).getParent();
            if (parent != null) {
              parent.removeView(getRootView(CheckAllBar.this));
            }
            // The listener is cleared because a ViewPropertyAnimator keeps it for later animations
            // on the view; otherwise the next show's slide-in would also remove the bar.
            animator.setListener(null);
          }
        });
      }
    }).start();
  }

  public Activity activity;
  public CheckAllListener listener;

  public void setListener2(CheckAllListener listener) {
    this.listener = listener;
    // Refreshes the hint at once with the new listener's count.
    updateHint();
  }

  public final void updateHint() {
    // No listener counts as zero; any count of zero or less shows the no-selection string.
    int count = listener == null ? 0 : listener.getSelectedCount();
    if (count <= 0) {
      hintText.setText(R.string.cloud_valvovik_browser_nums_no);
    } else {
      hintText.setText(activity.getString(R.string.cloud_valvovik_browser_nums, count));
    }
  }

  /**
   * Sets the hint from the given count without asking the listener; the next updateHint call
   * replaces it.
   */
  public void setCount(int count) {
    if (count <= 0) {
      hintText.setText(R.string.cloud_valvovik_browser_nums_no);
    } else {
      hintText.setText(activity.getString(R.string.cloud_valvovik_browser_nums, count));
    }
  }

  public void setAllChecked() {
    // While checked, the button shows the all_no_select text.
    checkAllButton.setText(R.string.all_no_select);
    checkAllButton.setChecked(true);
    updateHint();
  }

  public void setAllUnchecked() {
    checkAllButton.setText(R.string.all_select);
    checkAllButton.setChecked(false);
    updateHint();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel_button:
        // The bar starts hiding before onCancel runs.
        hide();
        if (listener != null) {
          listener.onCancel();
        }
        break;

      case R.id.check_all_button: {
        // The state read before toggling decides the callback: previously checked leads to
        // onDeselectAll. The button updates before the listener hears of the change, the hint after.
        final boolean checkedBefore = checkAllButton.isChecked();
        if (checkedBefore) {
          setAllUnchecked();
        } else {
          setAllChecked();
        }
        if (listener != null) {
          if (checkedBefore) {
            listener.onDeselectAll();
          } else {
            listener.onSelectAll();
          }
          // setAllChecked and setAllUnchecked already updated the hint before the listener changed
          // the selection; this second call shows the count after onSelectAll or onDeselectAll.
          updateHint();
        }
        break;
      }

    }
  }

  public final float dpToPx(Context context, float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Static accessor used by hide's posted runnable.
   */
  public static View getRootView(CheckAllBar checkAllBar) {
    return checkAllBar.rootView;
  }
}
