/*
 * Classifies failures: isNetworkException walks a throwable's cause chain for socket-level
 * exceptions, and the int checks test codes that getErrorCode reads from ApiException2.
 */
package app.async2;

import app.common.dialog.ApiException2;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ErrorCodes {
    /**
     * Recurses through getCause until a match or a null cause; SocketTimeoutException is listed on
     * its own because it is not a SocketException subclass.
     */
    public static boolean isNetworkException(Throwable th) {
        if (th == null) {
            return false;
        }
        if ((th instanceof SocketTimeoutException) || (th instanceof UnknownHostException) || (th instanceof SocketException)) {
            return true;
        }
        return isNetworkException(th.getCause());
    }

    public static boolean isRetryableCode(int i) {
        return i == 2008 || i == 2901 || i == 8908 || i == 40004;
    }

    public static boolean isLoginErrorCode(int i) {
        return i == 2007 || i == 2046 || i == 2047;
    }

    public static boolean isNetworkErrorCode(int i) {
        return i == 2006 || i == 10006 || i == 22008;
    }

    public static boolean isCode9999(Throwable th) {
        return getErrorCode(th) == 9999;
    }

    public static boolean isCode32050(int i) {
        return 32050 == i;
    }

    public static boolean isCode40088(int i) {
        return 40088 == i;
    }

    /**
     * Returns -1 for anything but an ApiException2 and for an ApiException2 whose code is 0, so 0
     * is never returned and isCode9999 is false for other throwables.
     */
    public static int getErrorCode(Throwable th) {
        if (th instanceof ApiException2) {
            int i = ((ApiException2) th).errorCode;
            if (i != 0) {
                return i;
            }
        }
        return -1;
    }

    public static String getErrorMessage(Throwable th) {
        if (th instanceof ApiException2) {
            return ((ApiException2) th).errorMessage;
        }
        return "";
    }
}
