/*
 * Footer contract for load-more: supplies the footer view, switches between loading, complete and
 * error states, and hides the footer.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.view.View;

/**
 * 加载更多的视图
 */

public interface LoadMoreView {
    public View getFooterView();

    public void showLoading();

    public void showComplete();

    public void showError();

    public boolean getLoading();

    public void hide();
}
