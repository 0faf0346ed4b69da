package app.mvp.status;

/**
 * A presenter's lifecycle: the view calls start when it is ready and stop when it goes away.
 */
public interface Lifecycle {
    void start();

    /**
     * Presenters with nothing to release keep this no-op.
     */
    default void stop() {
    }
}
