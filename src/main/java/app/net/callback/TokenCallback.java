/*
 * Reports errors and warnings with a number, sub-code and message, delivers token info, and
 * signals finish.
 */
package app.net.callback;

import app.net.model.TokenInfo;

public interface TokenCallback {
    void onError(int errno, int subCode, String message);

    void onWarning(int errno, int subCode, String message);

    void onTokenInfo(TokenInfo token);

    void onFinish();
}
