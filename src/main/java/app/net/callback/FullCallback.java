/*
 * Receives an ExtendedResponse result plus success, cancel and error events carrying a number,
 * code and message.
 */
package app.net.callback;

import app.net.request.response.ExtendedResponse;

public interface FullCallback {

    void onUserInfo(ExtendedResponse data);

    void onSuccess();

    void onCancel();

    void onError(int errno, int code, String message);

}
