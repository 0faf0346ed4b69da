/*
 * Reports success, cancellation, or failure with an error number, sub-code and message.
 */
package app.net.callback;

public interface SuccessCallback {

    void onSuccess();

    void onFailure(int errno, int subCode, String message);

    void onCancel();

}
