/*
 * Reports results and status with an error number, sub-code and message, plus token info; the
 * message-only variant is deprecated.
 */
package app.net.callback;

import app.net.model.TokenInfo;

public interface StatusCallback {

    void onResult(int errno, int subCode, String message);

    void onStatus(int errno, int subCode, String message);

    @Deprecated
    void onMessage(String message);


    void onTokenInfo(TokenInfo info);

}
