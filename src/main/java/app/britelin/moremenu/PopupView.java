/*
 * Shows a content view as a panel at the bottom of the activity's decor view, sliding up from
 * below, and on dismiss slides it down and detaches it. setContentView must be called before show.
 * showInternal runs the onContentViewSet hook on every show, even when the panel is already
 * attached. The panel's height is marginDp in pixels plus the system navigation bar height.
 * isShowing reports only whether the content view has a parent.
 */
package app.britelin.moremenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import app.common.util.Preconditions;

/**
    单独的显示在最外层
 */

public class PopupView {
  public PopupView(Activity activity) {
    this.activity = activity;
  }

  public View contentView;
  public Activity activity;

  public static View getContentView(PopupView popupView) {
    return popupView.contentView;
  }

  public void onContentViewSet(View contentView) {

  }

  public void setContentView(View contentView) {
    this.contentView = contentView;
    // A clickable view consumes touches, so taps on the panel do not reach the views beneath it.
    contentView.setClickable(true);
  }

  public void show() {
    showInternal();
  }

  public final void showInternal() {
    Preconditions.checkNotNull(contentView, "call `setContentView` before show popup");

    // The hook runs before the attach check, so a subclass can refresh content even while the
    // panel is already showing.
    onContentViewSet(contentView);
    if (contentView.getParent() != null) {
      // 防止重复加入引起的异常
      return;
    }
    // E.g. 58dp at density 3.0 is 174 px; with a 126 px navigation bar the panel is 300 px high
    // and starts 300 px down, fully below the bottom edge.
    int bottomAreaHeight = dpToPx(activity, marginDp) + getNavigationBarHeight(activity);
    FrameLayout decorView = ((FrameLayout) activity.getWindow().getDecorView());
    decorView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomAreaHeight, Gravity.BOTTOM));
    contentView.setTranslationY(bottomAreaHeight);
    contentView.animate().translationY(0).setDuration(250).start();

  }

  //影响 View 显示的高度
  public int marginDp = 58;

  /**
   * Slides down by the view's measured height, then removes it in a posted step. The listener is
   * cleared afterwards because the animator keeps it, and show's animation would otherwise trigger
   * removal again.
   */
  public void dismiss() {
    ViewPropertyAnimator animator = contentView.animate();
    animator.translationY(contentView.getHeight()).setDuration(250).
      setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          new Handler().post(() -> removeFromParent(animator));
        }

        private void removeFromParent(ViewPropertyAnimator animator) {
          ViewGroup parent = (ViewGroup) getContentView(PopupView.this).getParent();
          if (parent != null) {
            parent.removeView(getContentView(PopupView.this));
          }
          animator.setListener(null);
        }
      }).start();

  }

  public final int getNavigationBarHeight(Context context) {
    // On API 22 and lower no navigation bar height is added.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
      return 0;
    }

    Resources resources = context.getResources();
    // Looks up the framework dimen by name; getIdentifier returns 0 when it is absent, so the
    // height is 0.
    int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (id > 0) {
      return resources.getDimensionPixelSize(id);
    }
    return 0;
  }

  public final int dpToPx(Context context, int dp) {
    // The cast truncates, e.g. 58dp at density 2.625 is 152.25, giving 152 px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  public boolean isShowing() {
    // Stays true during the dismiss animation, until the posted removal runs.
    return contentView.getParent() != null;
  }
}
