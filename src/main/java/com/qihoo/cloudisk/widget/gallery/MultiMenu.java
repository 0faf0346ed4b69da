/*
 * Holds an optional top bar and bottom bar and shows or hides them together with slide animations.
 * show makes the container visible first and then slides each bar that is set into view. hide
 * slides each bar out and sets GONE only when an out animation ends. isShowing reads only the
 * container's visibility, so it stays true while the hide animation runs. The layout helpers
 * report the top bar's height and the bottom bar's top edge, so callers can position other content
 * around them.
 */
package com.qihoo.cloudisk.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.AnimationAdapter;
import com.qihoo.cloudisk.sdk.core.util.CommonUtils;

/**
 * 组合顶部栏和底部栏的容器
 */
public class MultiMenu extends RelativeLayout {
    private View bottomBar;
    private View topBar;

    public MultiMenu(Context context) {
        this(context, null);
    }

    public MultiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (topBar != null) {
            CommonUtils.slideInFromTop(topBar, null);
        }
        if (bottomBar != null) {
            CommonUtils.slideInFromBottom(bottomBar, null);
        }
    }

    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }

    /**
     * When neither bar is set, no animation runs and the visibility is left unchanged.
     */
    public void hide() {
        if (topBar != null) {
            CommonUtils.slideOutToTop(topBar, new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each bar's listener sets GONE on its own; with both bars, the second call
                    // finds the container already GONE.
                    setVisibility(GONE);
                }
            });
        }
        if (bottomBar != null) {
            CommonUtils.slideOutToBottom(bottomBar, new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }
            });
        }
    }

    public View getTopBar() {
        return topBar;
    }

    public View getBottomBar() {
        return bottomBar;
    }

    public int getTopMenuHeight() {
        // Returns 0 both when no top bar is set and before layout has given the bar a height.
        return topBar != null ? topBar.getHeight() : 0;
    }

    public int getBottombarY() {
        if (bottomBar != null) {
            return bottomBar.getTop();
        }
        // Without a bottom bar, falls back to the container's own height, which is its bottom edge
        // in its own coordinates.
        return getHeight();
    }

    public void setTopBar(View topBar) {
        // Detaches the previous bar from whatever parent holds it before the field is replaced, so
        // the old view does not stay in the layout.
        if (this.topBar != null && this.topBar.getParent() != null) {
            ((ViewGroup) this.topBar.getParent()).removeView(this.topBar);
        }

        // Null clears the bar, after the old one has already been removed.
        if (topBar == null) {
            this.topBar = null;
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned to the top at full width and its own wrapped height.
        lp.addRule(ALIGN_PARENT_TOP);
        this.topBar = topBar;
        addView(topBar, lp);
    }
}
