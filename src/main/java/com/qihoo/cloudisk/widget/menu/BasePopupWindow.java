/*
 * Attaches a caller-supplied view to the bottom of an activity's decor view, slides it up into
 * place, and on dismiss slides it back down and detaches it. setContentView must run before show.
 * show calls the onContentSet hook on every call, even when the view is already attached, so
 * subclasses can refresh content without the view being added twice. Being attached to a parent is
 * the only showing state.
 */
package com.qihoo.cloudisk.widget.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import app.common.util.Preconditions;

public class BasePopupWindow {

    protected Activity activity;
    private View contentView;

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置弹出显示的视图并将其 <code>setClickable</code> 为 {@code true}
     *
     * @param contentView 弹出显示布局视图
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        contentView.setClickable(true);
    }
    public boolean isShowing(){
        return contentView.getParent() == null ? false : true;
    }

    public void show() {
        attachAndAnimateIn();
    }

    private void attachAndAnimateIn() {
        Preconditions.checkNotNull(contentView, "call `setContentView` before show popup");

        onContentSet(contentView);
        if (contentView.getParent() != null) return;

        int navigationBarHeight = getNavigationBarHeight(this.activity);
        // Height includes the navigation bar: at density 2, the default 58dp gives 116px, and a
        // 96px bar makes 212px.
        int totalHeight = dpToPx(this.activity, this.heightDp) + navigationBarHeight;

        ViewGroup activityRootView = (FrameLayout) activity.getWindow().getDecorView();
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                totalHeight,
                Gravity.BOTTOM
        );
        activityRootView.addView(contentView, layoutParams);

        // Starts one full height below its bottom-gravity slot, so it rises from off screen over
        // 250 ms.
        contentView.setTranslationY(totalHeight);
        contentView.animate()
                .translationY(0)
                .setDuration(250)
                .start();
    }

    public void dismiss() {
        final ViewPropertyAnimator animator = contentView
                .animate();
        // Slides down by the measured height, which already includes the navigation bar part.
        animator.translationY(contentView.getHeight())
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted to the current thread's looper, so removal runs after this
                        // animator callback returns.
                        new Handler().post(() -> removeContentView(animator));
                    }

                    private void removeContentView(ViewPropertyAnimator animator) {
                        ViewGroup parent = (ViewGroup) contentView.getParent();
                        if (parent != null) parent.removeView(contentView);
                        // A view keeps a single ViewPropertyAnimator, so without clearing this
                        // listener the next show's slide-in would end by removing the view again.
                        animator.setListener(null);
                    }
                })
                .start();
    }

    /**
     * Popup height in dp, not counting the navigation bar; change it before show, since it is read
     * only when attaching.
     */
    public int heightDp = 58;

    /**
     * The cast truncates, e.g. 58dp at density 2.75 gives 159.5, kept as 159.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    private int getNavigationBarHeight(Context context) {
        int result = 0;

        // Returns 0 on API 22 and below; above that, 0 also results when the system dimension is
        // not found.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return 0;

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Empty hook for subclasses, called on every show before the attachment check.
     */
    protected void onContentSet(View contentView) {

    }

}
