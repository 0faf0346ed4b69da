package app.mvp.status;

/**
 * A presenter whose failed load can be retried from the error page.
 */
public interface RetryCallback extends Lifecycle {
    void onRetry();
}
