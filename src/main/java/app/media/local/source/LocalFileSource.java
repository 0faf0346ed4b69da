/*
 * A contract for sources that emit, as an Observable, the local files matching a FileQuery.
 */
package app.media.local.source;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import rx.Observable;

public interface LocalFileSource {

    Observable<LocalFile> load(FileQuery query);
}
