/*
 * Base fragment for a single upload tab. It reads its Tab from the arguments under extra.tab,
 * registers with the presenter by tab id once its view exists, and unregisters when the view is
 * destroyed. A retry click asks the presenter to remove the tab.
 */
package com.qihoo.cloudisk.upload.local.state.view.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.qihoo.cloudisk.mvp.BaseStatusFragment;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.TabView2;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract.UploadPresenterContract;
import com.qihoo.cloudisk.upload.local.state.view.container.Tab;
import app.common.util.Preconditions;

public abstract class BaseTabFragment<T extends UploadPresenterContract> extends
        BaseStatusFragment<T> implements TabView2<T> {

    protected Tab tab;

    public T getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tab must be in the arguments before the fragment is created; the null check fails
        // here rather than later in the bind calls.
        tab = (Tab) getArguments().getSerializable("extra.tab");

        Preconditions.checkNotNull(tab, "EXTRA_TAB must not be null");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bind and unbind are paired with view creation and destruction, so the presenter holds
        // this tab view only while its views exist.
        presenter.bindTab(tab.getId(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.unbindTab(tab.getId(), this);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }


    @Override
    protected void onRetryClick() {
        presenter.onTabRemoved(tab.getId());
    }
}
