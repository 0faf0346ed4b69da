package app.cloud.transfer;

import app.common.network.JsonObjectResponse;

import okhttp3.MultipartBody;
import rx.Observable;

/**
 * Upload calls of the cloud: upload address (getAddr), request, blocks, whole file, commit and
 * addFile. UploadApiClient (MSync) and SSyncUploadApiClient implement it.
 */
public interface UploadService {
    Observable<JsonObjectResponse> uploadFile(String key_server_host, String owner_qid, String fname, long fsize, String fctime,
                                              String fmtime, String fattr, String fhash, String tk, String is_createdir,
                                              String encrypt, MultipartBody.Part body, String devname);

    Observable<JsonObjectResponse> uploadBlock(String key_server_host, String owner_qid, String tid, String bhash, int bidx,
                                               long boffset, int bsize, String encrypt, String compress, MultipartBody.Part body,
                                               String devname);

    Observable<JsonObjectResponse> commitUpload(String key_server_host, String owner_qid, String tid, String is_createdir);

    Observable<JsonObjectResponse> requestUpload(String key_server_host, String owner_qid, String fname, long fsize, String fctime,
                                                 String fmtime, String fattr, String fhash, String tk, String is_createdir,
                                                 MultipartBody.Part body, String devname);

    Observable<JsonObjectResponse> addFile(String owner_qid, String tk, String etk, String is_createdir);

    Observable<JsonObjectResponse> getAddr(String owner_qid, String fname, long fsize, String fctime, String fmtime, String fattr,
                                           String fhash, String fsum, String is_createdir, String x, String h);
}
