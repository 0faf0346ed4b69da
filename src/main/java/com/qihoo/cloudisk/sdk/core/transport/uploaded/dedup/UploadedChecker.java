/*
 * Contract for deciding whether a local file is already among uploaded items.
 */
package com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

public interface UploadedChecker {
    boolean isUploaded(LocalFile localFile);


    boolean isEnabled();
}
