/*
 * Control handle for a started preview download, exposing pause, resume, state queries and cancel.
 */
package app.pdf.preview;

public interface PreviewTask {

    boolean isCancellable();

    void setPaused(boolean paused);

    boolean isPaused();

    boolean isRunning();

    void cancel();
}
