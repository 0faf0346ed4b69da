package app.mvp.status;

/**
 * A view that is handed its presenter.
 */
public interface PresenterContract<P extends Lifecycle> {
    void setPresenter(P presenter);

    /**
     * Shows the string resource as a toast of the given ToastUtils type.
     */
    void showToast(int resId, int type);
}
