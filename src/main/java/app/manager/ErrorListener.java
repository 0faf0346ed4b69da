/*
 * Callback for API errors, which GlobalManager calls after logging the user out.
 */
package app.manager;

import android.content.Context;

import app.net.api.error.detail.ApiErrorException;

public interface ErrorListener {
    /**
     * 传入的exception不为空，可以cast为具体的异常类型
     */
    void onError(Context context, ApiErrorException e);
}
