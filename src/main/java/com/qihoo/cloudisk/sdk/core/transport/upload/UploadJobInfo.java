/*
 * Upload job record that extends the download job with upload fields such as tokens, target node
 * and compress level. The create factories fill the base fields and stamp the current user's eid;
 * the shortest overload uses storage type 0, category 0 and compress level 0.
 * readExtrasIfNecessary lazily fills the file header and the media metadata, and each stays empty
 * until then. toJsonString serialises the file hash and block list for a request body.
 */
package com.qihoo.cloudisk.sdk.core.transport.upload;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.cloudisk.sdk.core.transport.download.DownloadJobInfo;
import com.qihoo.cloudisk.sdk.manager.GlobalManager;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadJobInfo extends DownloadJobInfo {

    public int compressLevel;
    /**
     * An empty string, not null, marks "not read yet"; readFileHeader puts "" back if it ends up
     * null.
     */
    public String fileHeader = "";
    public String fileExif = "";
    public String addressToken;
    public String commitToken;
    public String commitEToken;
    public int autoCommit;
    public String tid;
    public NodeModel nodeModel;
    public int sameNode;

    public static UploadJobInfo create(String ownerQid, String localFile, String remoteFile) {
        // File.length() returns 0 for a missing file, so such a job is created with size 0 rather
        // than failing.
        return create(ownerQid, localFile, remoteFile, 0, new File(localFile).length(), 0);
    }

    public static UploadJobInfo create(String ownerQid, String localFile, String remoteFile, int fileCategory, long fileSize, int compressLevel) {
        return create(ownerQid, 0, localFile, remoteFile, fileCategory, fileSize, compressLevel);
    }

    public static UploadJobInfo create(String ownerQid, int storageType, String localFile, String remoteFile, int fileCategory, long fileSize, int compressLevel) {
        final UploadJobInfo uploadJobInfo = new UploadJobInfo();
        uploadJobInfo.ownerQid = ownerQid;
        uploadJobInfo.storageType = storageType;
        uploadJobInfo.localFile = localFile;
        uploadJobInfo.remoteFile = remoteFile;
        uploadJobInfo.fileSize = fileSize;
        uploadJobInfo.fileCategory = fileCategory;
        uploadJobInfo.compressLevel = compressLevel;
        // The eid is captured once at creation and is not refreshed if the user changes later.
        uploadJobInfo.eid = getEid();
        return uploadJobInfo;
    }

    /**
     * 获取当前用户的 eid
     *
     * @return eid，获取失败时返回 ""
     */
    private static String getEid() {
        // Any exception, such as a NullPointerException from an unset context or user, yields ""
        // instead of failing job creation.
        try {
            return GlobalManager.getSdkContext().user.eid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 字节数组转16进制
     *
     * @param bytes 需要转换的byte数组
     * @param len   需要转换的长度
     * @return 16进制
     */
    public static final String bytesToHexString(byte[] bytes, int len) {
        // Each byte becomes two upper-case hex digits; for example 0x0A gives "a", which is padded
        // to "0a" and emitted as "0A". len must not exceed bytes.length.
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF drops sign extension, so byte -1 gives "ff" instead of "ffffffff".
            String hexString = Integer.toHexString(0xFF & bytes[i]);
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString.toUpperCase(Locale.getDefault()));
        }
        return sb.toString();
    }

    public String toJsonString() throws JSONException {
        String returnValue = "";

        JSONObject obj = new JSONObject();
        obj.put("fileHash", fileHash);
        // totalblock is sent as a string, while the per-block values keep their own types.
        obj.put("totalblock", Integer.toString(totalBlock));
        JSONArray array = new JSONArray();
        // Locks the block list while iterating, because other threads may change it. The cast
        // expects every element to be an UploadBlockInfo.
        synchronized (blocks) {
            for (UploadBlockInfo bi : (List<UploadBlockInfo>) blocks) {
                JSONObject jo = new JSONObject();
                jo.put("bsize", bi.size);
                jo.put("boffset", bi.offset);
                jo.put("bhash", bi.hash);
                jo.put("bidx", bi.index);
                jo.put("dt", bi.dt);
                array.put(jo);
            }
        }
        obj.put("block_info", array);

        JSONObject retObj = new JSONObject();
        retObj.put("request", obj);
        // The result looks like
        // {"request":{"fileHash":...,"totalblock":"3","block_info":[{"bsize":...,...}]}}.
        returnValue = retObj.toString();

        return returnValue;
    }

    @Override
    public String toString() {
        return "UploadJobInfo{" +
                "compressLevel=" + compressLevel +
                ", fileHeader='" + fileHeader + '\'' +
                ", fileExif='" + fileExif + '\'' +
                ", addressToken='" + addressToken + '\'' +
                ", commitToken='" + commitToken + '\'' +
                ", commitEToken='" + commitEToken + '\'' +
                ", autoCommit=" + autoCommit +
                ", tid='" + tid + '\'' +
                ", nodeModel=" + nodeModel +
                ", sameNode=" + sameNode +
                "} " + super.toString();
    }

    public boolean isFinished() {
        // Counts as finished only when the status equals exactly 10000.
        return status == 10000;
    }

    public boolean isSameNode() {
        return sameNode == 1;
    }

    /**
     * Synchronized, so concurrent callers do not read the file twice. A value left empty after a
     * failed read is retried on the next call.
     */
    public synchronized void readExtrasIfNecessary() throws IOException {
        if (TextUtils.isEmpty(fileHeader)) {
            readFileHeader();
        }
        if (TextUtils.isEmpty(fileExif)) {
            readFileExif();
        }
    }

    private void readFileHeader() {
        final int HEADER_SIZE = 512;
        InputStream fs = null;
        try {
            fs = new FileInputStream(localFile);
            byte[] buffer = new byte[HEADER_SIZE];
            // A single read may return fewer than 512 bytes, and only the bytes actually read are
            // encoded. An empty file returns -1 and leaves the header "".
            int len = fs.read(buffer, 0, HEADER_SIZE);
            if (len > 0) {
                fileHeader = bytesToHexString(buffer, len);
            }
        } catch (Throwable ignore) {
        } finally {
            // Errors from opening or reading, such as a missing file, are swallowed above, so the
            // header keeps its prior value.
            IoUtils.closeQuietly(fs);
            if (fileHeader == null) {
                fileHeader = "";
            }
        }
    }

    private void readFileExif() throws IOException {
        // Below API 10 no metadata is read, and fileExif stays "", so every later call repeats
        // this check.
        if (Build.VERSION.SDK_INT < 10) {
            fileExif = "";
            return;
        }

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // setDataSource throws for files it cannot parse; the catch below swallows this, so
            // fileExif stays empty.
            retriever.setDataSource(localFile);
            /**
             *  duration	-> METADATA_KEY_DURATION 媒体文件的播放时长，为整型
             *  width	   -> METADATA_KEY_VIDEO_WIDTH 视频的宽
             *  height	   -> METADATA_KEY_VIDEO_HEIGHT 视频的高
             *  bitRate	   -> METADATA_KEY_BITRATE 平均比特率，为整型
             *  rotation   ->  METADATA_KEY_VIDEO_ROTATION 图像旋转的角度 API LEVEL 17
             */

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // extractMetadata returns null for absent keys, and JSONObject.put with a null value
            // drops the key, so missing fields are simply left out of the JSON.
            String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            JSONObject obj = new JSONObject();
            obj.put("duration", duration);
            obj.put("width", videoWidth);
            obj.put("height", videoHeight);
            obj.put("bitRate", bitRate);
            obj.put("rotation", videoRotation);

            // Base64.DEFAULT wraps lines and appends a newline. getBytes() uses the platform
            // default charset.
            fileExif = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);

        } catch (Throwable ignore) {
        } finally {
            if (retriever != null) {
                // Released in finally so the native retriever is freed even when extraction fails.
                retriever.release();
            }

            if (fileExif == null) {
                fileExif = "";
            }
        }
    }
}
