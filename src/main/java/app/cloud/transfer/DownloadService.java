package app.cloud.transfer;

import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.download.manager.TaskInfoParser;

import rx.Observable;

/**
 * Download calls of the cloud: block list of a file, one block's bytes, and the download info of
 * nodes. DownloadApiClient (MSync) and SSyncDownloadApiClient implement it.
 */
public interface DownloadService {
    Observable<BlockInfoResponse> getMetaInfo(String key_server_host, String nid, String ownerQid, String fhash, String dt);

    Observable<RawBytesHolder> downloadBlock(String key_server_host, String owner_qid, String fname, long bsize, String bhash, String dt, String encrypt);

    Observable<TaskInfoParser> getMSyncDownloadInfo(String nids, String owner_qid);
}
