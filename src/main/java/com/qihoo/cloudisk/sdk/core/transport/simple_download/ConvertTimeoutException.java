/*
 * Checked exception signalling that document conversion did not finish in time, optionally
 * wrapping the error that showed it.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

public class ConvertTimeoutException extends Exception {
    public ConvertTimeoutException() {
    }

    public ConvertTimeoutException(Throwable cause) {
        super(cause);
    }
}
