/*
 * Upload manager whose proxy implements UploadApi; it passes the session and name to
 * AbstractUploadManager.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import com.qihoo.cloudisk.sdk.SdkSession;

public class UploadTransport extends AbstractUploadManager<UploadApi> {

    public UploadTransport(SdkSession sdkSession, String name) {
        super(sdkSession, name);
    }

    @Override
    protected Class<UploadApi> getProxyInterface() {
        return UploadApi.class;
    }
}
