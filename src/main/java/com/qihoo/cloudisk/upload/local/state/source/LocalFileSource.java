/*
 * Contract for anything that can stream the local files matching a SourceQuery.
 */
package com.qihoo.cloudisk.upload.local.state.source;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import rx.Observable;

public interface LocalFileSource {
    Observable<LocalFile> query(SourceQuery query);
}
