/*
 * An upload transport named "safe_box_upload" that draws its client from ClientProvider with key 4
 * and reports a task count of 2; otherwise it behaves like UploadTransport.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import com.qihoo.cloudisk.sdk.SdkSession;
import com.qihoo.cloudisk.sdk.core.transport.ClientProvider;
import com.qihoo.cloudisk.sdk.core.transport.TransportClient;

public class SafeBoxUploadTask extends UploadTransport {

    public SafeBoxUploadTask(SdkSession sdkSession) {
        super(sdkSession, "safe_box_upload");
    }

    @Override
    public TransportClient getClient() {
        return ClientProvider.getClient(4);
    }

    @Override
    public int getTaskCount() {
        return 2;
    }
}
