package app.mvp.status;

import app.common.dialog.ToastUtils;
import app.fragment.BaseFragment;

/**
 * Fragment base of the MVP screens: holds the presenter it is handed.
 */
public abstract class MvpFragment<P extends Lifecycle> extends BaseFragment implements PresenterContract<P> {

    /**
     * Null until setPresenter is called.
     */
    protected P presenter;

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public boolean hasPresenter() {
        return presenter != null;
    }

    @Override
    public void showToast(int resId, int type) {
        ToastUtils.showRes(getContext(), resId, type);
    }
}
