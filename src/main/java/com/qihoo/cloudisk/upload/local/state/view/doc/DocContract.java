/*
 * Declares the document loader contract: an upload model that emits matching LocalFile items as an
 * Observable for the given options.
 */
package com.qihoo.cloudisk.upload.local.state.view.doc;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.UploadContract;

import rx.Observable;

public final class DocContract {
    public interface DocFileLoader extends UploadContract.UploadModel {
        Observable<LocalFile> loadFiles(String[] options);
    }
}
