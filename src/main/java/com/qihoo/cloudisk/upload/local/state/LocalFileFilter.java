/*
 * Splits the files a source reports into those already uploaded and those still pending. The
 * loader buffers the source's stream into lists of up to pageSize files. Each list is mapped to a
 * ScanResult holding the whole list plus the files the UploadedChecker does not report as
 * uploaded. isReady reports whether that checker is enabled, so callers can check it before
 * scanning.
 */
package com.qihoo.cloudisk.upload.local.state;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.dedup.UploadedChecker;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.source.LocalFileSource;
import com.qihoo.cloudisk.upload.local.state.loader.LocalFileLoader;
import com.qihoo.cloudisk.upload.local.state.result.ScanResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class LocalFileFilter {
    private LocalFileLoader loader;
    private UploadedChecker uploaded;
    private int pageSize;

    public LocalFileFilter(LocalFileSource source, UploadedChecker uploadedChecker, int pageSize) {
        this.loader = new LocalFileLoader(source);
        this.uploaded = uploadedChecker;
        this.pageSize = pageSize;
    }

    public LocalFileFilter(LocalFileSource source, UploadedChecker uploadedChecker) {
        // Uses batches of 2000 files.
        this(source, uploadedChecker, 2000);
    }

    public Observable<ScanResult> filterFiles(String bucketId) {
        // One ScanResult is emitted per batch, so 4500 matching files give results of 2000, 2000
        // and 500 files.
        return loader.load(bucketId, 0, pageSize).map(new Func1<List<LocalFile>, ScanResult>() {
            @Override
            public ScanResult call(List<LocalFile> localFiles) {
                return filter(localFiles);
            }

            public ScanResult filter(List<LocalFile> localFiles) {
                List<LocalFile> pending = new ArrayList<>();
                for (LocalFile file : localFiles) {
                    if (uploaded.isUploaded(file)) {
                        continue;
                    }
                    pending.add(file);
                }
                return new ScanResult(localFiles, pending);
            }
        });
    }

    public boolean isReady() {
        return uploaded.isEnabled();
    }
}
