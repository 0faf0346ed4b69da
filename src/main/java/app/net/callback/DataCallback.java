/*
 * Receives a parsed DataResponse, either alone or with an error number, sub-code and message.
 */
package app.net.callback;

import app.net.request.response.DataResponse;

public interface DataCallback {

    void onDataReceived(DataResponse response);

    void onDataReceivedWithCode(int errno, int subCode, String message, DataResponse response);

}
