/*
 * Holds the state of one upload job on top of DownloadJobInfo: the server-issued tokens and tid, a
 * typed block list, and two descriptors of the local file. checkHeaders fills the descriptors
 * lazily, one a hex dump of the first bytes and one a Base64 JSON of media metadata, and both
 * readers catch failures and keep a non-null value. createRequestData turns the hash, block count
 * and blocks into a JSON request body. The static factories build a job for a local path stamped
 * with the session's device name.
 */
package app.cloud.upload;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.common.util.IoUtils;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;
import app.manager.GlobalManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadJobInfo extends DownloadJobInfo {

    public int compressLevel;
    // 文件前512字节 16进制ascii编码
    public String fileHeader = "";
    public String fileExif = "";
    public String addressToken;
    public String commitToken;
    public String commitEToken;
    public int autoCommit;
    public String tid;
    public NodeModel nodeModel;
    public int sameNode;
    /** The upload's blocks, typed for the upload code (DownloadJobInfo.blocks stays empty for uploads). */
    public final List<UploadBlockInfo> blocks = Collections.synchronizedList(new ArrayList<UploadBlockInfo>());

    /**
     * Synchronized so two callers do not read the file at once. Only empty fields are refilled, so
     * once a value is set later calls do no I/O, and a reader that failed leaves its field empty
     * for a retry on the next call.
     */
    public synchronized void checkHeaders() throws IOException {
        if (TextUtils.isEmpty(fileHeader)) {
            this.readFileHeader();
        }

        if (TextUtils.isEmpty(fileExif)) {
            this.readExifInfo();
        }
    }

    @SuppressLint("InlinedApi")
    public final void readExifInfo() throws IOException {
        // MediaMetadataRetriever exists only from GINGERBREAD_MR1 onward, so older devices get an
        // empty value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.fileExif = "";
            return;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.localFile);
            JSONObject json = new JSONObject();
            // extractMetadata returns null for a key the file lacks, and JSONObject.put with a
            // null value removes the key, so such fields are absent from the JSON.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            json.put("duration", duration);
            json.put("width", width);
            json.put("height", height);
            json.put("bitRate", bitRate);
            json.put("rotation", rotation);
            // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output
            // with line breaks and ends it with a newline.
            this.fileExif = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        } catch (Throwable e) {
            if (retriever != null) {
                retriever.release();
            }
            if (this.fileExif == null) {
                this.fileExif = "";
            }
            return;
        }
        retriever.release();
        if (this.fileExif != null) {
            return;
        }
        this.fileExif = "";
    }

    /**
     * Makes a single read of at most 512 bytes, which may return fewer bytes than the file holds.
     * Only the bytes actually read are encoded, so the header is at most 1024 characters. An empty
     * file reads -1 and leaves fileHeader unchanged.
     */
    public final void readFileHeader() {
        InputStream in = null;
        try {
            in = new FileInputStream(this.localFile);
            byte[] buffer = new byte[512];
            int size = in.read(buffer, 0, buffer.length);
            if (size > 0) {
                this.fileHeader = toHexString(buffer, size);
            }
        } catch (Throwable e) {
            // A missing or unreadable file closes whatever stream was opened and keeps the
            // previous value.
            IoUtils.closeStream(in);
            if (this.fileHeader == null) {
                this.fileHeader = "";
            }
            return;
        }
        IoUtils.closeStream(in);
        if (this.fileHeader != null) {
            return;
        }
        this.fileHeader = "";
    }

    /**
     * Each byte is masked with 0xff so that negative Java bytes become 0 to 255 instead of a
     * sign-extended hex string, then padded to two uppercase digits. Example: 0x0A and 0xFF with
     * size 2 give a, padded to 0A, then FF, so the result is 0AFF.
     */
    public static final String toHexString(byte[] bytes, int size) {
        StringBuffer sb = new StringBuffer(size * 2);

        for (int i = 0; i < size; i++) {
            String s = Integer.toHexString(bytes[i] & 0xff);
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s.toUpperCase(Locale.getDefault()));
        }
        return sb.toString();
    }

    /**
     * Produces {"request":{fileHash, totalblock, block_info:[...]}}. totalblock is sent as a
     * string, while each block's size, offset, hash, index and data type keep their field types.
     * The loop holds the list's lock, because iterating a synchronizedList is not guarded by the
     * list itself.
     */
    public String createRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fileHash", this.fileHash);
        json.put("totalblock", Integer.toString(this.totalBlock));
        JSONArray arr = new JSONArray();
        synchronized (this.blocks) {
            for (DownloadBlock b : this.blocks) {
                JSONObject item = new JSONObject();
                item.put("bsize", b.blockSize);
                item.put("boffset", b.blockOffset);
                item.put("bhash", b.blockHash);
                item.put("bidx", b.blockIndex);
                item.put("dt", b.dataType);
                arr.put(item);
            }
        }
        json.put("block_info", arr);
        JSONObject container = new JSONObject();
        container.put("request", json);
        return container.toString();
    }

    public static UploadJobInfo forFile(String fromId, String local, String remote) {
        // Takes the size from File.length, which is 0 for a missing file, and uses file type 0 and
        // compression level 0.
        return UploadJobInfo.createWithOffset(fromId, local, remote, 0, new File(local).length(), 0);
    }

    public static UploadJobInfo createWithOffset(String fromId, String fileName, String destPath, int fileType, long fileSize, int compressLevel) {
        return create(fromId, 0, fileName, destPath, fileType, fileSize, compressLevel);
    }

    public static UploadJobInfo create(String fromId, int direction, String fileName,
                                       String destPath, int fileType, long fileSize, int compressLevel) {
        UploadJobInfo info = new UploadJobInfo();
        info.ownerQid = fromId;
        info.storageType = direction;
        info.localFile = fileName;
        info.remoteFile = destPath;
        info.fileCategory = fileType;
        info.fileSize = fileSize;
        info.compressLevel = compressLevel;
        info.eid = currentDeviceName();
        return info;
    }

    /**
     * Any exception along GlobalManager.getSession().user.extra, for example a null on the way,
     * yields an empty name.
     */
    public static String currentDeviceName() {
        try {
            return GlobalManager.getSession().user.extra;
        } catch (Exception ignored) {
        }
        return "";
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
}
