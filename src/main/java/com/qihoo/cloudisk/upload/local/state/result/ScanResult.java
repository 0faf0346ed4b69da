/*
 * Holds one batch of scanned local files together with the subset still pending upload; both lists
 * are stored and returned as given, without copying.
 */
package com.qihoo.cloudisk.upload.local.state.result;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

public class ScanResult {
    private List<LocalFile> files;
    private List<LocalFile> pending;

    public ScanResult(List<LocalFile> files, List<LocalFile> pending) {
        this.files = files;
        this.pending = pending;
    }

    public List<LocalFile> getFiles() {
        return files;
    }

    public List<LocalFile> getPending() {
        return pending;
    }
}
