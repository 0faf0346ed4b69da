package app.cloud.transfer;

import android.text.TextUtils;

import app.cloud.api.DownloadApiClient;
import app.cloud.api.SSyncDownloadApiClient;
import app.cloud.api.SSyncUploadApiClient;
import app.cloud.api.UploadApiClient;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.ApiException2;
import app.common.dialog.FileHashUtils;
import app.common.network.JsonObjectResponse;
import app.common.network.RawBytesHolder;
import app.download.manager.BlockInfoResponse;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;
import app.download.manager.TaskInfoParser;
import app.net.api.DefaultApiClient;
import app.preview.PreviewApi;
import app.task.net.RequestHolder;
import app.task.net.TaskJsonParser;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * Transfer calls of one space of the cloud (my files: MSync, safe box: SSync), run synchronously
 * on the calling worker thread. Answers with errno != 0 are thrown as ApiException2 carrying the
 * code and message. Block calls go to the host the cloud handed out (the "key.server.host"
 * header holds task.source).
 */
public class CloudApi extends DefaultApiClient implements TransferRepository {
    public final int space;
    public final DownloadService downloadService;
    public final UploadService uploadService;
    private PreviewApi previewApi;

    public CloudApi(int space) {
        this.space = space;
        // The safe box talks to the storage API, every other space to the netdisk API.
        initRetrofit(space == 4 ? "https://api.storage.example/" : "https://api.netdisk.example/", new RequestInterceptor());
        if (space == 4) {
            downloadService = new SSyncDownloadApiClient(retrofit);
            uploadService = new SSyncUploadApiClient(retrofit);
        } else {
            downloadService = new DownloadApiClient(retrofit);
            uploadService = new UploadApiClient(retrofit);
        }
    }

    /**
     * The preview calls (Preview.*: document conversion, meta info and blocks of the converted
     * file), made on the same connection as the transfer calls.
     */
    public PreviewApi getConfig() {
        if (previewApi == null) {
            previewApi = retrofit.create(PreviewApi.class);
        }
        return previewApi;
    }

    public DownloadService getFileService() {
        return downloadService;
    }

    /**
     * SHA1 (hex) of the key/value pairs joined as "k1=v1&k2=v2...", in the given order.
     */
    public static String buildSignature(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyValues[i]).append('=').append(keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        try {
            byte[] bytes = sb.toString().getBytes("UTF-8");
            return FileHashUtils.digestHex(bytes, 0, bytes.length, MessageDigest.getInstance("SHA1"));
        } catch (Exception e) {
            throw new ApiException2(e);
        }
    }

    public static <T> T await(Observable<T> call) {
        return call.toBlocking().first();
    }

    public static JSONObject dataOf(JsonObjectResponse response) {
        if (response == null) {
            throw new ApiException2("empty response");
        }
        if (response.errno != 0) {
            throw new ApiException2(response.errno, response.errmsg);
        }
        return response.data != null ? response.data : new JSONObject();
    }

    public static MultipartBody.Part toPart(RequestHolder holder) {
        return MultipartBody.Part.createFormData(holder.method, holder.url,
                RequestBody.create(MediaType.parse(holder.mediaType), holder.content));
    }

    public static String hostOf(DownloadJobInfo task) {
        return task.source == null ? null : task.source.toJson();
    }

    // ---- download ----

    /**
     * Asks the cloud where and what the job's file is (getDownloadInfo) and fills the job with the
     * answer: size, hash, data type, times, version and block host.
     */
    @Override
    public DownloadJobInfo findTask(DownloadJobInfo task) {
        TaskInfoParser info = await(downloadService.getMSyncDownloadInfo(task.nid, task.ownerQid));
        if (info.errorCode != 0) {
            throw new ApiException2(info.errorCode, info.errorMessage);
        }
        try {
            return info.fillTaskInfo(task);
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }

    /**
     * The block list of the job's file (Download.getMetaInfo), each block tied to the job.
     */
    @Override
    public List<DownloadBlock> listBlocks(DownloadJobInfo task) {
        BlockInfoResponse response = await(downloadService.getMetaInfo(hostOf(task), task.nid, task.ownerQid, task.fileHash, task.dt));
        if (response.errorCode != 0) {
            throw new ApiException2(response.errorCode, response.errorMessage);
        }
        List<DownloadBlock> blocks = new ArrayList<>();
        if (response.blockList != null) {
            for (DownloadBlock block : response.blockList) {
                block.taskId = task.id;
                blocks.add(block);
            }
        }
        return blocks;
    }

    /**
     * The bytes of one block (Download.downloadBlock).
     */
    @Override
    public byte[] downloadBlock(DownloadJobInfo task, DownloadBlock block, String compressed) {
        RawBytesHolder holder = await(downloadService.downloadBlock(hostOf(task), task.ownerQid, task.remoteFile,
                block.blockSize, block.blockHash, block.dataType, compressed));
        return holder == null ? null : holder.bytes;
    }

    // ---- upload ----

    /**
     * Upload address of the job (getAddr): token, block host, version, and whether the cloud
     * already holds the file (node_info / same_node).
     */
    public UploadJobInfo refreshUploadAddress(UploadJobInfo task, String signature) {
        JSONObject data = dataOf(await(uploadService.getAddr(task.ownerQid, task.remoteFile, task.fileSize,
                task.fileCreateTime, task.fileModifyTime, "0", task.fileHash, signature, "1",
                task.fileExif, task.fileHeader)));
        try {
            return TaskJsonParser.parseTask(data);
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }

    /**
     * Creates the upload (Upload.request) with the job's block list; the answer carries the
     * upload id (tid) and the blocks the cloud still needs.
     */
    public UploadJobInfo createUpload(UploadJobInfo task, RequestHolder request) {
        JSONObject data = dataOf(await(uploadService.requestUpload(hostOf(task), task.ownerQid, task.remoteFile,
                task.fileSize, task.fileCreateTime, task.fileModifyTime, "0", task.fileHash, task.addressToken, "1",
                toPart(request), android.os.Build.MODEL)));
        try {
            return TaskJsonParser.parseTaskWithBlocks(data);
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }

    /**
     * Sends one block (Upload.block).
     */
    public void isUploaded(UploadJobInfo task, UploadBlockInfo block, String encrypt, RequestHolder request) {
        dataOf(await(uploadService.uploadBlock(hostOf(task), task.ownerQid, task.tid, block.blockHash,
                block.blockIndex, block.blockOffset, block.blockSize, encrypt, String.valueOf(block.compressMode),
                toPart(request), android.os.Build.MODEL)));
    }

    /**
     * Sends the whole file in one request (Upload.uploadFile); the answer carries the commit tokens.
     */
    public void updateUpload(UploadJobInfo task, String encrypt, RequestHolder request) {
        JSONObject data = dataOf(await(uploadService.uploadFile(hostOf(task), task.ownerQid, task.remoteFile,
                task.fileSize, task.fileCreateTime, task.fileModifyTime, "0", task.fileHash, task.addressToken, "1",
                encrypt, toPart(request), android.os.Build.MODEL)));
        try {
            UploadJobInfo brief = TaskJsonParser.parseTaskBrief(data);
            task.commitToken = brief.commitToken;
            task.commitEToken = brief.commitEToken;
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }

    /**
     * Commits the uploaded blocks (Upload.commit); the answer carries the commit tokens.
     */
    public UploadJobInfo fetchUploadInfo(UploadJobInfo task) {
        JSONObject data = dataOf(await(uploadService.commitUpload(hostOf(task), task.ownerQid, task.tid, "1")));
        try {
            return TaskJsonParser.parseTaskBrief(data);
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }

    /**
     * Adds the committed file to the cloud folder (addFile) and returns its node.
     */
    public NodeModel requestUploadAddress(UploadJobInfo task) {
        String token = !TextUtils.isEmpty(task.commitToken) ? task.commitToken : task.addressToken;
        JSONObject data = dataOf(await(uploadService.addFile(task.ownerQid, token, task.commitEToken, "1")));
        try {
            return TaskJsonParser.parseSameNodeInfo(data);
        } catch (JSONException e) {
            throw new ApiException2(e);
        }
    }
}
