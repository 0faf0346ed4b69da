package app.search.result;

import android.content.Context;
import android.view.View;

import app.common.recycler.LoadMoreContract;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A loading footer that shows the full-text search suggestion once loading completes and hides it
 * while a page is loading.
 */
public final class FullTextSuggestView implements LoadMoreContract {
    private final Lazy viewDelegate;

    public FullTextSuggestView(Context context, View.OnClickListener onClickListener) {
        // The view is inflated lazily, on the first call to getRootView.
        this.viewDelegate = LazyKt.lazy(new FullTextSuggestViewFactory(context, onClickListener));
    }

    public final View getRootView() {
        return (View) this.viewDelegate.getValue();
    }

    @Override // app.common.recycler.LoadMoreContract
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override // app.common.recycler.LoadMoreContract
    public void showComplete() {
        // While loading, the view is GONE and takes no space. hide() makes it INVISIBLE,
        // which keeps its space. Completion makes it VISIBLE. showError leaves the visibility
        // unchanged.
        getRootView().setVisibility(View.VISIBLE);
    }

    @Override // app.common.recycler.LoadMoreContract
    public void showError() {
    }

    @Override // app.common.recycler.LoadMoreContract
    public void showLoading() {
        getRootView().setVisibility(View.GONE);
    }

    @Override // app.common.recycler.LoadMoreContract
    public void hide() {
        getRootView().setVisibility(View.INVISIBLE);
    }

    @Override // app.common.recycler.LoadMoreContract
    public View getView() {
        return getRootView();
    }
}
