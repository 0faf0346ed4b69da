/*
 * Inflates a load-more footer with loading, complete and error sections, and shows one of them at
 * a time through showOnly. showComplete and showError turn loadMoreEnabled off, and showLoading
 * turns it back on. Tapping the error section calls the listener's onLoadMore, if one was given,
 * and returns the footer to loading.
 */
package app.common.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.res.IdRes;
import app.res.ResLayout;

public class LoadMoreView implements LoadMoreContract {
	public View rootView;

	public View loadingLayout;

	public View completeLayout;

	public View errorLayout;

	public boolean loadMoreEnabled = true;

	public LoadMoreView(Context context, final PagedRecyclerHelper.OnLoadMoreListener listener) {
		// Inflated with no parent, so the footer root's layout params are not applied at this
		// point.
		rootView = LayoutInflater.from(context).inflate(ResLayout.recycler_view_default_loadmore_footer, null);
		loadingLayout = findView(IdRes.loading_more_layout);
		completeLayout = findView(IdRes.complete_layout);
		errorLayout = findView(IdRes.error_layout);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onLoadMore();
				}
				showLoading();
			}
		});
	}

	@Override
	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	@Override
	public void showComplete() {
		showOnly(completeLayout);
		loadMoreEnabled = false;
	}

	@Override
	public void showLoading() {
		showOnly(loadingLayout);
		loadMoreEnabled = true;
	}

	@Override
	public void hide() {
		// Hides the whole footer without changing loadMoreEnabled.
		rootView.setVisibility(View.GONE);
	}

	@Override
	public void showError() {
		showOnly(errorLayout);
		loadMoreEnabled = false;
	}

	@Override
	public View getView() {
		return rootView;
	}

	@SuppressWarnings("unchecked")
	public final <T> T findView(int id) {
		View view = rootView.findViewById(id);
		return view == null ? null : (T) view;
	}

	/**
	 * Makes the root visible again, which undoes hide, and then leaves only the given section
	 * shown.
	 */
	public final void showOnly(View layout) {
		rootView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		completeLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}
}
