/*
 * Extends FileSelectModel with loading local files as an Observable filtered by file extensions.
 */
package app.localfile.list;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.upload.select.FileSelectModel;

import rx.Observable;

public interface UploadFileSource extends FileSelectModel {
    Observable<LocalFile> loadFilesByExtension(String[] strArr);
}
