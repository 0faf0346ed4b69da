/*
 * Generic callback for a preview operation: progress reported total-first, then exactly one
 * outcome, success with a result or an error.
 */
package app.pdf.preview;

public interface PreviewCallback<T> {

    void onProgress(int total, int progress);

    void onSuccess(T result);

    void onError(Throwable e);
}
