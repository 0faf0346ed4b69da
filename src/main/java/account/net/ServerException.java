package account.net;

/**
 * The account server could not be used: an HTTP error status or an answer that is not the
 * expected JSON.
 */
public class ServerException extends Exception {
    public final int httpCode;

    public ServerException(int httpCode, String message) {
        super(message);
        this.httpCode = httpCode;
    }
}
