/*
 * Shows a select-all bar pinned to the top of the activity: a cancel button, a toggle that selects
 * or deselects everything, and a hint with the number of selected items. The toggle's own checked
 * state decides which way a tap goes, while the count comes from the CheckAllListener, so the hint
 * reads zero until a listener is set. show and hide slide the bar 86dp in from above and back out,
 * detaching it at the end.
 */
package com.qihoo.cloudisk.widget.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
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

public class CheckAllBar implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private View cancelButton;
    private TextView hintText;
    private CheckedTextView checkAllButton;
    private CheckAllListener listener;

    public CheckAllBar(Activity activity) {
        this.activity = activity;
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.check_all_bar, null, false);
        this.cancelButton = this.rootView.findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(this);
        this.checkAllButton = this.rootView.findViewById(R.id.check_all_button);
        this.checkAllButton.setOnClickListener(this);
        this.hintText = this.rootView.findViewById(R.id.hint_text);
    }

    /**
     * Refreshes the hint at once so it shows the new listener's count.
     */
    public void setListener2(CheckAllListener listener) {
        this.listener = listener;
        refreshHint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Hides before notifying, so the listener sees the bar already leaving.
                this.hide();
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                break;
            case R.id.check_all_button:
                // Read before toggling: checked means everything was selected, so this tap
                // deselects.
                boolean selected = this.checkAllButton.isChecked();
                if (selected) {
                    deselectAll();
                } else {
                    selectAll();
                }

                if (this.listener != null) {
                    if (selected) {
                        this.listener.onAllDeselected();
                    } else {
                        this.listener.onAllSelected();
                    }
                    // Refreshes again after the listener has updated its selection, because
                    // selectAll and deselectAll refreshed with the old count.
                    refreshHint();
                }
                break;
        }


    }

    /**
     * Public, so the bar can be synced with a selection made elsewhere; sets the deselect label
     * and checks the toggle.
     */
    public void selectAll() {
        this.checkAllButton.setText(R.string.all_no_select);
        this.checkAllButton.setChecked(true);
        refreshHint();
    }

    public void deselectAll() {
        this.checkAllButton.setText(R.string.all_select);
        this.checkAllButton.setChecked(false);
        refreshHint();
    }

    /**
     * Sets the hint from a given count instead of asking the listener; zero or below shows the
     * no-selection text, while 3 fills the count string with 3. A later refreshHint overwrites it
     * with the listener's count.
     */
    public void setSelectedCount(int count) {
        if (count <= 0) {
            this.hintText.setText(R.string.cloud_valvovik_browser_nums_no);
        } else {
            this.hintText.setText(activity.getString(R.string.cloud_valvovik_browser_nums, count));
        }
    }

    private void refreshHint() {
        int selectedCount = 0;
        // Without a listener the count stays 0 and the no-selection text shows.
        if (this.listener != null) {
            selectedCount = this.listener.getSelectedCount();
        }

        if (selectedCount <= 0) {
            this.hintText.setText(R.string.cloud_valvovik_browser_nums_no);
        } else {
            this.hintText.setText(activity.getString(R.string.cloud_valvovik_browser_nums, selectedCount));
        }


    }

    public void show() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Already attached means already shown, so a second call does nothing.
        if (parent != null) return;
        // 86dp truncated to whole pixels, e.g. 236 at density 2.75.
        int height = ((int) dpToPx(this.activity, 86));

        ViewGroup activityRootView = (FrameLayout) activity.getWindow().getDecorView();
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                Gravity.TOP
        );
        activityRootView.addView(rootView, layoutParams);

        // Begins one full height above the top and slides down; the zero start delay clears any
        // delay left on the view's shared animator.
        rootView.setTranslationY(-height);
        rootView.animate()
                .translationY(0)
                .setDuration(250)
                .setStartDelay(0)
                .start();
    }

    public void hide() {
        final ViewPropertyAnimator animator = rootView
                .animate();
        // Uses the computed 86dp height rather than the view's measured height.
        animator.translationY(-(int) dpToPx(this.activity, 86))
                .setDuration(250)
                .setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup parent = (ViewGroup) rootView.getParent();
                                if (parent != null) parent.removeView(rootView);
                                // Clearing the listener keeps the next show's animation, which
                                // uses the same view animator, from detaching the bar.
                                animator.setListener(null);
                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Supplies the selection count and receives the cancel and toggle outcomes; getSelectedCount
     * is read on every hint refresh.
     */
    public interface CheckAllListener {
        void onAllSelected();

        int getSelectedCount();

        void onCancel();

        void onAllDeselected();
    }

    private float dpToPx(Context context, float dp) {
        DisplayMetrics r = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r);
        return px;
    }

}
