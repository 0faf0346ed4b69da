/*
 * Abstracts fetching one page of uploaded-file nodes for an account and file category as an
 * Observable.
 */
package cloud.galrotro.sync;

import rx.Observable;

import cloud.galrotro.sync.model.CloudAccount;
import cloud.galrotro.sync.model.UploadedPage;

public interface NodeSource {

    Observable<UploadedPage> fetchNodes(CloudAccount account, int fileCategory, int offset, int count);
}
