/*
 * Default load-more footer: one inflated layout holding loading, complete and error child views,
 * of which showOnly makes exactly one visible. The loading flag records whether the footer is in
 * its loading state, and the helper checks it before asking for more data. Tapping the error view
 * calls the load-more listener and switches back to loading.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.cloudisk.R;

/**
 * 默认的加载更多显示界面
 */

public class DefaultLoadMoreView implements LoadMoreView {

    private Context context;
    private View footerView;
    private View loadingView;
    private View completeView;
    private View errorView;
    private View currentView;
    private boolean loading = true;

    public DefaultLoadMoreView(Context context, final RecyclerViewHelper.OnLoadMoreListener listener) {
        this.context = context;
        // Inflated with a null parent, so layout params declared on the layout root are dropped
        // until a list adds the footer.
        footerView = LayoutInflater.from(context).inflate(R.layout.recycler_view_default_loadmore_footer, null);

        loadingView = findView(R.id.loading_more_layout);
        completeView = findView(R.id.complete_layout);
        errorView = findView(R.id.error_layout);

        // Retry calls the listener first, then returns the footer to loading so getLoading reports
        // true again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
                showLoading();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T findView(int id) {
        View view = footerView.findViewById(id);
        if (view != null) {
            return (T) view;
        }
        return null;
    }

    @Override
    public void showError() {
        showOnly(errorView);
        loading = false;
    }

    @Override
    public void showComplete() {
        showOnly(completeView);
        loading = false;
    }

    @Override
    public void showLoading() {
        showOnly(loadingView);
        loading = true;
    }

    private void showOnly(View v) {
        // The whole footer is made visible first, since hide() may have set it GONE.
        footerView.setVisibility(View.VISIBLE);
        currentView = v;
        loadingView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public View getFooterView() {
        return footerView;
    }

    @Override
    public boolean getLoading() {
        return loading;
    }

    @Override
    public void hide() {
        footerView.setVisibility(View.GONE);
    }
}
