package com.qihoo.cloudisk.sdk.utils.jsonSign;

/**
 * Thrown to indicate a problem with the JSON API.
 */
class JSONException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public JSONException(String detailMessage) {
        super(detailMessage);
    }
}
