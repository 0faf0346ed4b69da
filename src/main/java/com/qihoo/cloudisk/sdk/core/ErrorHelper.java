package com.qihoo.cloudisk.sdk.core;

import app.async2.ErrorCodes;

/**
 * Session error codes of the sdk.net converter, the same sets as app.async2.ErrorCodes:
 * isRetryable = relogin codes (2006, 10006, 22008), isUnavailable = logout codes (2008, 2901, 8908,
 * 40004).
 */
public final class ErrorHelper {
    private ErrorHelper() {
    }

    public static boolean isRetryable(int errno) {
        return ErrorCodes.isNetworkErrorCode(errno);
    }

    public static boolean isUnavailable(int errno) {
        return ErrorCodes.isRetryableCode(errno);
    }
}
