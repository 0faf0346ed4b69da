/*
 * Receives events from an API call: start, JSON results with an error number and optional
 * sub-code, a token, key-value pairs, and completion.
 */
package app.net.callback;

import app.net.model.TokenInfo;

import org.json.JSONObject;

public interface ApiListener {
    void onStart();

    void onJsonResponse(int errno, String message, JSONObject response);

    void onJsonResponseWithCode(int errno, int subCode, String message, JSONObject response);

    void onTokenReceived(TokenInfo token);

    void onKeyValue(String key, String value);

    void onComplete();
}
