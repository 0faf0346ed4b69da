/*
 * Holds a server reply whose file_info part is kept as an untyped object and read per node id.
 * getTaskJson turns that object back into JSON text with ConfigCodec, parses it and returns the
 * entry under the given node id; the single-field getters and fillTaskInfo all go through it,
 * reparsing on every call. fillTaskInfo copies each present field into a DownloadJobInfo, leaving
 * fields whose key is missing or null untouched.
 */
package app.download.manager;

import app.cloud.client.sdk.util.ConfigCodec;
import app.common.network.NetResponse;
import app.task.net.ServerHost;
import app.task.net.SpeedStats;
import app.task.net.TaskJsonParser;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON into task info
 */
public class TaskInfoParser extends NetResponse {

    @SerializedName("count")
    public int count = 0;
    @SerializedName("u")
    public String url = "";
    @SerializedName("k")
    public String key = "";
    @SerializedName("d")
    public String dataName = "";
    @SerializedName("t")
    public String type = "";
    @SerializedName("is_https")
    public int isHttps = 0;

    /**
     * Its keys are node ids; each value is the per-file object the getters read.
     */
    @SerializedName("file_info")
    private Object fileInfo;

    public void save() {
        SpeedStats.setFromBase64(type, dataName);
    }

    /**
     * Returns an empty string when dt is absent or JSON null, whereas getFileSize returns null in
     * that case.
     */
    public String getDataType(String nid) throws JSONException {
        JSONObject json = getTaskJson(nid);
        if (!json.isNull("dt")) {
            return json.getString("dt");
        }
        return "";
    }

    public String getFileHash(String nid) throws JSONException {
        JSONObject fileInfo = getTaskJson(nid);
        if (!fileInfo.isNull("fhash")) {
            return fileInfo.getString("fhash");
        }
        return "";
    }

    public Long getFileSize(String nid) throws JSONException {
        JSONObject fileInfo = getTaskJson(nid);
        if (!fileInfo.isNull("fsize")) {
            return fileInfo.getLong("fsize");
        }
        return null;
    }

    /**
     * getJSONObject throws JSONException when the node id has no entry or its value is not an
     * object, so every getter propagates that.
     */
    public final JSONObject getTaskJson(String nid) throws JSONException {
        JSONObject json = new JSONObject(ConfigCodec.toJson(fileInfo));
        return json.getJSONObject(nid);
    }

    public ServerHost getSource(String nid) throws JSONException {
        JSONObject json = getTaskJson(nid);
        if (!json.isNull("http")) {
            return TaskJsonParser.parseServerHost(json);
        }
        return null;
    }

    /**
     * Returns null without touching dt when no file_info was received; the lookup uses dt.nid
     * before that field may be overwritten from the reply.
     */
    public final DownloadJobInfo fillTaskInfo(DownloadJobInfo dt) throws JSONException {
        if (fileInfo == null) {
            return null;
        }

        if (dt == null) {
            dt = new DownloadJobInfo();
        }
        JSONObject json = getTaskJson(dt.nid);

        if (!json.isNull("fpath")) {
            String path = json.getString("fpath");
            // An empty fpath keeps the existing remoteFile.
            if (path != null && path.length() != 0) {
                dt.remoteFile = path;
            }
        }

        if (!json.isNull("ver")) {
            dt.version = json.getString("ver");
        }

        // ctime wins over create_time when both are present; mtime and modify_time below follow
        // the same order.
        if (!json.isNull("ctime")) {
            dt.fileCreateTime = json.getString("ctime");
        } else if (!json.isNull("create_time")) {
            dt.fileCreateTime = json.getString("create_time");
        }

        if (!json.isNull("mtime")) {
            dt.fileModifyTime = json.getString("mtime");
        } else if (!json.isNull("modify_time")) {
            dt.fileModifyTime = json.getString("modify_time");
        }

        if (!json.isNull("fsize")) {
            dt.fileSize = json.getLong("fsize");
        }

        if (!json.isNull("fhash")) {
            dt.fileHash = json.getString("fhash");
        }

        if (!json.isNull("dt")) {
            dt.dt = json.getString("dt");
        }

        if (!json.isNull("nid")) {
            dt.nid = json.getString("nid");
        }

        if (!json.isNull("http")) {
            dt.source = TaskJsonParser.parseServerHost(json);
        }

        if (!json.isNull("scid")) {
            dt.scid = json.getString("scid");
        }

        return dt;
    }
}
