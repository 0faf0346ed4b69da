package app.mvp.status;

/**
 * A presenter's lifecycle: the view calls start when it is ready and stop when it goes away.
 */
public interface Lifecycle {
    void start();

    void stop();
}
