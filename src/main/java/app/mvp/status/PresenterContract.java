package app.mvp.status;

/**
 * A view that is handed its presenter.
 */
public interface PresenterContract<P extends Lifecycle> {
    void setPresenter(P presenter);
}
