/*
 * Swaps the sync-info call of DownloadApiClient for the SSync endpoint and leaves the block calls
 * as they are.
 */
package app.cloud.api;

import app.download.manager.TaskInfoParser;
import retrofit2.Retrofit;

import rx.Observable;

public class SSyncDownloadApiClient extends DownloadApiClient {
    public SSyncDownloadApiClient(Retrofit client) {
        super(client);
    }

    @Override
    public Observable<TaskInfoParser> getMSyncDownloadInfo(String nids, String owner_qid) {
        // The nids argument is sent as the single nid query value.
        return api.getSSyncDownloadInfo(nids, owner_qid);
    }
}
