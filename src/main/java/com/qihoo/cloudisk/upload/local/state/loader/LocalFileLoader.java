/*
 * Turns a LocalFileSource's stream into lists of files. The shorter overloads fill in page 0, a
 * page size of 2000 and no extension filter. The four-argument load wraps the bucket and
 * extensions in a SourceQuery and buffers the emitted files into lists of at most pageSize.
 */
package com.qihoo.cloudisk.upload.local.state.loader;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.source.LocalFileSource;
import com.qihoo.cloudisk.upload.local.state.source.SourceQuery;

import java.util.List;

import rx.Observable;

public class LocalFileLoader {
    private LocalFileSource source;

    public LocalFileLoader(LocalFileSource source) {
        this.source = source;
    }

    public Observable<List<LocalFile>> load(String bucketId) {
        return load(bucketId, 0, 2000);
    }

    public Observable<List<LocalFile>> load(String bucketId, int page, int pageSize) {
        return load(bucketId, page, pageSize, null);
    }

    public Observable<List<LocalFile>> load(String bucketId, int page, int pageSize, String[] extensions) {
        return source.query(new SourceQuery(bucketId, extensions)).buffer(pageSize);
    }

}
