/*
 * Defines the footer states that a paged list switches between, and whether more loading is
 * allowed.
 */
package app.common.recycler;

import android.view.View;

public interface LoadMoreContract {
	boolean isLoadMoreEnabled();

	void showComplete();

	void showLoading();

	void hide();

	void showError();

	View getView();
}
