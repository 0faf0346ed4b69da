/*
 * Reports plain success, or failure with an error number, sub-code and message.
 */
package app.net.callback;

public interface FailureCallback {

    void onSuccess();

    void onFailure(int errno, int subCode, String message);

}
