package account.net;

/**
 * The account server answered with an error code (errno != 0).
 */
public class ResponseException extends Exception {
    public final int code;

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
