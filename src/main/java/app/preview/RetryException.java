/*
 * Checked exception marking a conversion timeout that the retry loop tries again.
 */
package app.preview;

public class RetryException extends Exception {
    public RetryException(Throwable throwable) {
        super(throwable);
    }

    public RetryException() {
        super();
    }
}
