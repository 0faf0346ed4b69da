package app.net.api;

/**
 * Result of one API call, delivered on the main thread by {@link RxUtils}.
 *
 * @param <T> answer type
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * @param code server errno, or a local code for transport errors
     * @return true when the failure was handled here
     */
    boolean onFailure(int code, String message);
}
