package app.common.dialog;

/**
 * The connection broke off repeatedly while a block was transferred; the download fails with
 * error 150 ("network unstable, retry").
 */
public class UnstableNetworkException extends RuntimeException {
    public UnstableNetworkException(String message) {
        super(message);
    }
}
