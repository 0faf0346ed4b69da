package account.net;

/**
 * Receives the account client's server errors (errno and errmsg of the answer).
 */
public interface ErrorListener {
    void onError(int code, String message);
}
