package account.net;

/**
 * Result of an account request: onSuccess with the data, or onError with the server's errno and
 * errmsg (or a local code and message when the request could not be made).
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
