package app.net.api;

/**
 * Error answer of a call made through {@link RxUtils#transformerFor(Class)} or built by hand from an
 * onFailure(code, message).
 */
public class BasicServerException extends ServerResponseException {
    private static final long serialVersionUID = 1L;

    public BasicServerException(int code, String message) {
        super(code, message);
    }
}
