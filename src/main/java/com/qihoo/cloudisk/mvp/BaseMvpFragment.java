/*
 * Fragment base that stores the presenter passed to setPresenter and shows resource toasts through
 * the host activity.
 */
package com.qihoo.cloudisk.mvp;

import com.qihoo.cloudisk.base.BaseFragment;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;

public abstract class BaseMvpFragment<T extends Presenter> extends BaseFragment implements MvpView<T> {
    protected T presenter;

    @Override
    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // True only while added, with a view and an activity, and not detached.
        return isAdded() && getView()!=null && !isDetached() && getActivity()!=null;
    }

    @Override
    public void showToast(int res, int duration) {
        ToastUtils.showResToast(getActivity(), res, duration);
    }
}
