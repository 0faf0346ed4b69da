/*
 * A RelativeLayout that keeps its content children and up to four state views (loading, empty,
 * error, no-network) as siblings, and shows one state at a time. Content children are captured in
 * onFinishInflate; loading, empty and error views are inflated on first use from layout ids read
 * from attributes, and the no-network view exists only if set through setStatusView. Every switch
 * ends in showOnly, which makes the given views VISIBLE and every other known view GONE. Most show
 * methods also record a status number (0 content, 1 loading, 2 empty, 3 error). The empty and
 * error helpers look up fixed child ids inside the state view, so any layout used for those states
 * must contain them.
 */
package com.qihoo.cloudisk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.ResLayout;
import app.res.StringResources;
import app.res.ResStyleable;

import java.util.HashSet;
import java.util.Set;

/**
 * 多状态视图
 */
public class MultiStatusView extends RelativeLayout {

    /**
     * One params object shared by every view added here; MATCH_PARENT in both directions, so each
     * state covers the whole container.
     */
    public final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    /**
     * Assigned in the constructor and again in onFinishInflate; the ensure methods inflate through
     * it.
     */
    public LayoutInflater inflater;

    /**
     * -1 only until the constructor stores the attribute value or the built-in default layout.
     */
    public int loadingLayoutId = -1;
    public int emptyLayoutId = -1;
    public int errorLayoutId = -1;
    /**
     * Children present after XML inflation, captured in onFinishInflate. A view built in code
     * starts with none.
     */
    public View[] contentViews = new View[0];
    /**
     * Written only by showContent (0), showLoading (1), showEmpty (2) and showErrorState (3);
     * showContentWithLoading and setStatusView leave it unchanged.
     */
    public int currentStatus;

    public View loadingView = null;
    public View emptyView = null;
    public View errorView = null;
    /**
     * Never inflated here; it stays null until setStatusView is called with status 4.
     */
    public View noNetworkView = null;

    public MultiStatusView(Context context) {
        this(context, null);
    }

    public MultiStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResStyleable.MultiStatusView);
        try {
            loadingLayoutId = typedArray.getResourceId(ResStyleable.MultiStatusView_loadingViewLayout,
                    ResLayout.multi_status_loading_view);
            emptyLayoutId = typedArray.getResourceId(ResStyleable.MultiStatusView_emptyViewLayout,
                    ResLayout.multi_status_empty_view);
            errorLayoutId = typedArray.getResourceId(ResStyleable.MultiStatusView_errorViewLayout,
                    ResLayout.multi_status_error_view);
            typedArray.getResourceId(ResStyleable.MultiStatusView_networkErrorViewLayout,
                    ResLayout.multi_status_network_error_view);
        } catch (Exception e) {
            // If a lookup throws, the ids that were not yet read keep their initial -1.
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is released whether or not a lookup failed.
            typedArray.recycle();
        }
        // A clickable view consumes the touches it receives, so taps on a state screen do not
        // reach views behind it.
        setClickable(true);
        this.inflater = LayoutInflater.from(context);
    }


    public final void addIfNotNull(Set<View> set, View view) {
        if (view != null) {
            set.add(view);
        }
    }

    /**
     * Below ICE_CREAM_SANDWICH, a list counts as scrolled when its first visible position is past
     * 0 or its top child sits above the top padding (for example, first position 0 with the top
     * child at -10 and padding 0 gives true); other views use the compat check or a positive
     * scrollY. From that level on only ViewCompat.canScrollVertically(child, -1) decides. Every
     * branch tests the upward direction.
     */
    public final boolean canChildScroll(View child) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (child instanceof AbsListView) {
                AbsListView absListView = (AbsListView) child;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(child, -1) || child.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(child, -1);
        }
    }

    /**
     * Inflated on first use and then kept. Relies on inflater, which is set in the constructor.
     */
    public final void ensureEmptyView() {
        if (this.emptyView == null) {
            // attachToRoot is false, and addView then applies the shared full-size params in place
            // of whatever the layout root declared.
            this.emptyView = this.inflater.inflate(emptyLayoutId, this,
                    false);
            this.addView(emptyView, layoutParams);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The first VISIBLE child decides the answer through canChildScroll; super is asked only
        // when no child is visible.
        final int count = this.getChildCount();
        for (int j = 0; j < count; j++) {
            final View child = this.getChildAt(j);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                return canChildScroll(child);
            }
        }
        return super.canScrollVertically(direction);
    }

    public final void ensureErrorView() {
        if (this.errorView == null) {
            // Same lazy inflate-and-add pattern as ensureEmptyView; a second call does nothing.
            this.errorView = this.inflater.inflate(errorLayoutId, this, false);
            this.addView(errorView, layoutParams);
        }
    }

    public final void ensureLoadingView() {
        if (this.loadingView == null) {
            // Same lazy inflate-and-add pattern as ensureEmptyView; a second call does nothing.
            this.loadingView = this.inflater.inflate(loadingLayoutId, this,
                    false);
            this.addView(loadingView, layoutParams);
        }
    }

    public final void hideView(View child) {
        if (child != null) {
            try {
                // GONE, not INVISIBLE, so a hidden state takes no layout space; a null child is
                // skipped and any exception is printed and swallowed.
                child.setVisibility(GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void removeFromSet(Set<View> set, View view) {
        if (view != null) {
            set.remove(view);
        }
    }

    public View[] getContentView() {
        // Returns the live array, so writes into it change what showOnly treats as content.
        return contentViews;
    }


    public int getCurrentStatus() {
        return this.currentStatus;
    }


    public View getEmptyView() {
        // The getters force inflation: the view is added with whatever visibility its layout
        // declares and keeps it until the next showOnly.
        ensureEmptyView();
        return this.emptyView;
    }

    public View getErrorView() {
        ensureErrorView();
        return this.errorView;
    }

    public View getLoadingView() {
        ensureLoadingView();
        return this.loadingView;
    }

    public View getNoNetworkView() {
        // Unlike the other getters this does not create anything and may return null.
        return this.noNetworkView;
    }

    public final boolean replaceView(View oldView, View newView) {
        // True whenever newView is non-null; if an old view exists it is removed first. A null
        // newView returns false and leaves the old view attached.
        if (oldView != null && newView != null) {
            removeView(oldView);
            return true;
        }
        if (newView != null) {
            return true;
        }
        return false;
    }


    /**
     * 设置视图
     *
     * @param status  状态（0 内容，1 加载，2 空，3 错误，4 无网络）
     * @param view    视图
     * @param xSwitch 是否切换视图
     */
    public void setStatusView(int status, View view, boolean xSwitch) {
        // Status 0 removes every content view and inserts the new one at index 0, below the state
        // views, which are appended later and so are drawn on top; a null view changes nothing.
        // For states 1 to 4 the old state view is replaced and the new one is appended. Example:
        // setStatusView(2, v, true) removes the old empty view, adds v and shows only v. An
        // unknown status returns without switching.
        switch (status) {
            case 0:
                // 添加多个内容
                if (contentViews != null && contentViews.length > 0) {
                    if (view != null) {
                        for (View v : contentViews) {
                            this.removeView(v);
                        }
                        contentViews = new View[1];
                        contentViews[0] = view;
                        addView(view, 0, layoutParams);
                    }
                } else if (view != null) {
                    // 添加具体内容
                    contentViews = new View[1];
                    contentViews[0] = view;
                    addView(view, 0, layoutParams);
                }
                break;
            case 1:
                if (replaceView(loadingView, view)) {
                    loadingView = view;
                    addView(view, layoutParams);
                }
                break;
            case 2:
                if (replaceView(emptyView, view)) {
                    emptyView = view;
                    addView(view, layoutParams);
                }
                break;
            case 4:
                if (replaceView(noNetworkView, view)) {
                    noNetworkView = view;
                    addView(view, layoutParams);
                }
                break;
            case 3:
                if (replaceView(errorView, view)) {
                    errorView = view;
                    addView(view, layoutParams);
                }
                break;
            default:
                return;
        }
        // 更换状态
        if (view != null && xSwitch) {
            // showOnly does not touch currentStatus, so the status number keeps its earlier value
            // after this switch.
            showOnly(view);
        }
    }

    /**
     * 显示组件
     */
    public final void showView(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示内容
     */
    public void showContent() {
        // 显示内容
        this.showOnly(this.contentViews);
        // Status becomes 0 even when there are no content views; in that case showOnly received an
        // empty array and hid every state view.
        this.currentStatus = 0;
    }

    /**
     * 显示内容和仅一个加载视图
     */
    public void showContentWithLoading() {
        ensureLoadingView();
        // The array is one slot longer than contentViews, with the loading view last; for example,
        // 2 content views give length 3 with loading at index 2. currentStatus is not changed
        // here.
        View[] internalViews = new View[contentViews.length + 1];
        System.arraycopy(contentViews, 0, internalViews, 0,
                contentViews.length);
        internalViews[internalViews.length - 1] = this.loadingView;
        showOnly(internalViews);
    }

    /**
     * 显示空视图
     */
    public void showEmpty() {
        ensureEmptyView();
        // Hides the content, so a caller that needs the content kept visible uses
        // showContentWithLoading instead.
        this.showOnly(emptyView);
        this.currentStatus = 2;
    }

    /**
     * 显示空状态
     *
     * @param iconId          图标ID
     * @param content         文案
     * @param onClickListener 点击事件
     */
    public void showEmptyWithIcon(int iconId, CharSequence content,
                                  OnClickListener onClickListener) {
        this.showEmpty();
        // Passing -1 as iconId leaves the image as it is, and the click listener is attached only
        // together with an icon. Null or empty content keeps the current text, so a message set by
        // an earlier call stays on screen.
        ImageView emptyIV = (ImageView) emptyView.findViewById(IdRes.multi_status_empty_img);
        if (iconId != -1) {
            emptyIV.setVisibility(View.VISIBLE);
            emptyIV.setImageResource(iconId);
            if (onClickListener != null) {
                emptyIV.setOnClickListener(onClickListener);
            }
        }
        TextView emptyTV = (TextView) emptyView.findViewById(IdRes.multi_status_empty_msg);
        if (!TextUtils.isEmpty(content)) {
            emptyTV.setText(content);
        }
    }

    /**
     * 显示空状态自定义内容
     *
     * @param content 内容
     */
    public void showEmptyMessage(CharSequence content) {
        // -1 and null keep the icon and its listener as they were before.
        showEmptyWithIcon(-1, content, null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children have been added and before any state view exists, so every
        // child present at this point is stored as content.
        int viewCount = this.getChildCount();
        // 控制显示控件
        this.contentViews = new View[viewCount];
        // 遍历当前控件
        for (int i = 0; i < viewCount; i++) {
            // The content is then shown right away, and status 0 is set.
            this.contentViews[i] = getChildAt(i);
        }
        // 直接显示内容
        this.showContent();
        // 初始化布局inflater
        this.inflater = LayoutInflater.from(getContext());
    }

    public void showError() {
        // A null message and icon -1 give the default error text and drawable, with no retry
        // option.
        showErrorMessage(null);
    }

    /**
     * 显示错误状态
     *
     * @param iconId   图标ID
     * @param errorStr 错误信息
     */
    public void showErrorWithIcon(int iconId, String errorStr) {
        // No listener is passed, so both retry controls end up hidden.
        showErrorWithListener(iconId, errorStr, null);
    }


    public void showErrorWithRetry(int iconId, String errorStr, int btnResId, OnClickListener onClickListener) {
        // The error view is reused across calls, so every branch below sets or clears each control
        // explicitly rather than relying on an earlier state.
        this.showErrorState();
        ImageView errorIV = (ImageView) errorView.findViewById(IdRes.multi_status_error_img);
        // With -1 the default error drawable is set; the image's visibility is changed only when a
        // real icon is given.
        if (iconId != -1) {
            errorIV.setVisibility(View.VISIBLE);
            errorIV.setImageResource(iconId);
        } else {
            errorIV.setImageResource(DrawableRes.cloud_status_error);
        }
        TextView errorTV = (TextView) errorView.findViewById(IdRes.multi_status_error_msg);
        // An empty or null message falls back to StringResources.multi_status_err_msg.
        if (!TextUtils.isEmpty(errorStr)) {
            errorTV.setText(errorStr);
        } else {
            errorTV.setText(StringResources.multi_status_err_msg);
        }
        Button errorRetryBtn = (Button) errorView.findViewById(IdRes.multi_status_error_retry);
        View errorRetryWord = errorView.findViewById(IdRes.multi_status_error_click_blank_retry);// 点击这行字重试
        // With a listener and btnResId > 0, only the button, labelled with that string, receives
        // clicks. With a listener and btnResId <= 0, the whole error view is clickable and the
        // hint line is shown. Without a listener, both controls are hidden and both listeners are
        // cleared.
        if (onClickListener != null) {
            if (btnResId > 0) {
                errorRetryBtn.setOnClickListener(onClickListener);
                errorView.setOnClickListener(null);
                errorRetryBtn.setVisibility(View.VISIBLE);
                errorRetryWord.setVisibility(GONE);
                errorRetryBtn.setText(btnResId);
            } else {
                errorRetryWord.setVisibility(View.VISIBLE);
                errorRetryBtn.setVisibility(GONE);
                errorView.setOnClickListener(onClickListener);
                errorRetryBtn.setOnClickListener(null);
            }
        } else {
            errorRetryBtn.setOnClickListener(null);
            errorView.setOnClickListener(null);
            errorRetryBtn.setVisibility(View.GONE);
            errorRetryWord.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误状态
     *
     * @param iconId          图标ID
     * @param errorStr        错误信息
     * @param onClickListener 重试点击事件
     */
    public void showErrorWithListener(int iconId, String errorStr, OnClickListener onClickListener) {
        // Passing -1 as btnResId selects the whole-view click branch whenever a listener is given.
        showErrorWithRetry(iconId, errorStr, -1, onClickListener);
    }

    /**
     * 显示错误状态自定义信息
     *
     * @param errorStr 文案
     */
    public void showErrorMessage(String errorStr) {
        // Default icon, no listener: text only.
        showErrorWithListener(-1, errorStr, null);
    }

    /**
     * 显示错误状态自定义信息
     *
     * @param errorStr        文案
     * @param onClickListener 点击事件
     */
    public void showErrorWithClick(String errorStr, OnClickListener onClickListener) {
        // Default icon with a whole-view click listener.
        showErrorWithListener(-1, errorStr, onClickListener);
    }

    public final void showErrorState() {
        // Sets status 3 before the caller fills in the icon, text and retry controls.
        this.ensureErrorView();
        this.showOnly(this.errorView);
        this.currentStatus = 3;
    }

    /**
     * 显示加载视图
     */
    public void showLoading() {
        this.ensureLoadingView();
        // Switches to the loading view, inflating it first if needed.
        this.showOnly(loadingView);
        this.currentStatus = 1;
    }


    public void showOnly(View... views) {
        // The set holds every known view: content plus all four state views, with nulls skipped
        // and duplicates merged. Each argument is shown and removed from the set, and whatever
        // remains is hidden. An argument that is not in the set is still made visible. A null or
        // empty argument list hides everything.
        final Set<View> set = new HashSet<View>();
        for (final View view : contentViews) {
            addIfNotNull(set, view);
        }
        addIfNotNull(set, loadingView);
        addIfNotNull(set, emptyView);
        addIfNotNull(set, errorView);
        addIfNotNull(set, noNetworkView);
        if (views != null && views.length > 0) {
            for (final View view : views) {
                showView(view);
                removeFromSet(set, view);
            }
        }
        for (final View view : set) {
            hideView(view);
        }
        // Requests a redraw after the visibility changes.
        invalidate();
    }

}
