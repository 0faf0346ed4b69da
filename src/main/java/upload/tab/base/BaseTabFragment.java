/*
 * Base for upload tab fragments. `onCreate` reads the required `TabItem` from the `"extra.tab"`
 * argument. The view lifecycle then reports this tab's id to the presenter: `openList` when the
 * view is created and `openFolder` when it is destroyed.
 */
package upload.tab.base;

import android.os.Bundle;
import android.view.View;

import app.mvp.status.MvpStatusFragment;
import app.upload.select.FileSelectPresenter;
import app.upload.select.FileSelectView;
import app.upload.tabs.TabItem;
import app.common.util.Preconditions;

/**
 * base tab fragment
 */
public abstract class BaseTabFragment<T extends FileSelectPresenter> extends MvpStatusFragment<T> implements FileSelectView<T> {
    public TabItem tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later lifecycle calls use `tab` without checking it, so this check makes a missing
        // argument fail at creation.
        tab = (TabItem) getArguments().getSerializable("extra.tab");
        Preconditions.checkNotNull(tab, "EXTRA_TAB must not be null");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with openList in onViewCreated: the presenter drops this tab's view.
        presenter.openFolder(tab.getTabId(), this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.openList(tab.getTabId(), this);
    }

    /**
     * A retry is sent to the presenter as `setTitle` for this tab's id.
     */
    @Override
    public void onRetryClick() {
        presenter.setTitle(tab.getTabId());
    }

    public T getPresenter() {
        return presenter;
    }
}
