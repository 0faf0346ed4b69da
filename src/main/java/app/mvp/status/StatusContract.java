package app.mvp.status;

/**
 * A view with a loading / error status area that its presenter drives.
 */
public interface StatusContract<P extends Lifecycle> extends PresenterContract<P> {

    /**
     * False once the view is gone; results arriving after that are dropped.
     */
    boolean isAlive();

    /**
     * Shows an error page with the icon (-1 for the default) and the message; with hasRetry a tap
     * asks the presenter to load again.
     */
    void showErrorMessage(int iconId, String message, boolean hasRetry);
}
