/*
 * Signals a start and progress updates, each with a level, code and message.
 */
package app.net.callback;

public interface ProgressCallback {

    void onStart();

    void onProgress(int level, int code, String message);
}
