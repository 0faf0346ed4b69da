/*
 * Checked exception that aborts a preview download when the caller asked for the mobile-network
 * check.
 */
package com.qihoo.cloudisk.sdk.core.transport.simple_download;

public class MobileNetworkException extends Exception {
    public MobileNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
