/*
 * Parses the server's download-info reply. Gson fills count, the single-letter string fields,
 * is_https and file_info; file_info is kept as a raw Object holding one JSON object per node id.
 * Each lookup re-serializes file_info with JsonUtils, reparses it into an org.json JSONObject and
 * picks the entry for the given id. parse copies that entry's fields into a DownloadJobInfo, and
 * the getters read single values from it.
 */
package com.qihoo.cloudisk.sdk.core.transport.download;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.core.net.ApiJsonParser;
import com.qihoo.cloudisk.sdk.core.net.NetSpeedLimits;
import com.qihoo.cloudisk.sdk.core.net.ServerHost;
import com.qihoo.cloudisk.sdk.net.model.NetModel;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModel extends NetModel {
    @SerializedName("count") public int count = 0;
    @SerializedName("u") public String u = "";
    @SerializedName("d") public String d = "";
    @SerializedName("t") public String t = "";
    @SerializedName("k") public String k = "";
    @SerializedName("file_info") private Object files;
    @SerializedName("is_https") public int isHttps = 0;

    public void checkSpeedLimit() {
        // Hands the t and d strings to NetSpeedLimits.applyEncodedLimits. Both default to empty
        // when the reply lacks them.
        NetSpeedLimits.applyEncodedLimits(t, d);
    }

    public final DownloadJobInfo parse(DownloadJobInfo downloadFileInfo) throws JSONException {
        // Without file_info there is nothing to read, so the caller gets null instead of a job.
        if (files == null) {
            return null;
        }
        if (downloadFileInfo == null) {
            downloadFileInfo = new DownloadJobInfo();
        }
        // The job's nid selects the entry, so it must be set and present as a key in file_info;
        // otherwise getJSONObject throws JSONException.
        JSONObject jsonObject = getJSONObject(downloadFileInfo.nid);
        // isNull is true both for a missing key and for JSON null, so each field is overwritten
        // only when the entry supplies a value.
        if (!jsonObject.isNull("fpath")) {
            String fname = jsonObject.getString("fpath");
            // An empty fpath leaves remoteFile unchanged.
            if (fname != null && fname.length() != 0) {
                downloadFileInfo.remoteFile = fname;
            }
        }
        if (!jsonObject.isNull("ver")) {
            downloadFileInfo.version = jsonObject.getString("ver");
        }
        // ctime wins over create_time, and mtime wins over modify_time below. For an entry with
        // ctime "a" and create_time "b", the job gets "a".
        if (!jsonObject.isNull("ctime")) {
            downloadFileInfo.fileCreateTime = jsonObject.getString("ctime");
        } else if (!jsonObject.isNull("create_time")) {
            downloadFileInfo.fileCreateTime = jsonObject.getString("create_time");
        }
        if (!jsonObject.isNull("mtime")) {
            downloadFileInfo.fileModifyTime = jsonObject.getString("mtime");
        } else if (!jsonObject.isNull("modify_time")) {
            downloadFileInfo.fileModifyTime = jsonObject.getString("modify_time");
        }
        if (!jsonObject.isNull("fsize")) {
            downloadFileInfo.fileSize = jsonObject.getLong("fsize");
        }
        if (!jsonObject.isNull("fhash")) {
            downloadFileInfo.fileHash = jsonObject.getString("fhash");
        }
        if (!jsonObject.isNull("dt")) {
            downloadFileInfo.dt = jsonObject.getString("dt");
        }
        if (!jsonObject.isNull("nid")) {
            downloadFileInfo.nid = jsonObject.getString("nid");
        }
        if (!jsonObject.isNull("http")) {
            // The presence of http triggers parsing of the whole entry into a ServerHost, not just
            // the http value.
            downloadFileInfo.url = ApiJsonParser.parseServerHost(jsonObject);
        }
        if (!jsonObject.isNull("scid")) {
            downloadFileInfo.scid = jsonObject.getString("scid");
        }
        return downloadFileInfo;
    }

    public ServerHost getServerHost(String nid) throws JSONException {
        JSONObject jsonObject = getJSONObject(nid);
        if (!jsonObject.isNull("http")) {
            return ApiJsonParser.parseServerHost(jsonObject);
        }
        return null;
    }

    private JSONObject getJSONObject(String nid) throws JSONException {
        // Converting the Object back to JSON text and reparsing it happens again on every getter
        // call.
        JSONObject obj = new JSONObject(JsonUtils.toJsonString(files));
        JSONObject jsonObject = obj.getJSONObject(nid);
        return jsonObject;
    }

    public String getDT(String node) throws JSONException {
        JSONObject jsonObject = getJSONObject(node);
        if (!jsonObject.isNull("dt")) {
            return jsonObject.getString("dt");
        }
        // A missing dt or fhash gives an empty string, while getFileSize gives null, so callers
        // must check each one differently.
        return "";
    }

    public Long getFileSize(String node) throws JSONException {
        JSONObject jsonObject = getJSONObject(node);
        if (!jsonObject.isNull("fsize")) {
            return jsonObject.getLong("fsize");
        }
        return null;
    }

    public String getFileHash(String node) throws JSONException {
        JSONObject jsonObject = getJSONObject(node);
        if (!jsonObject.isNull("fhash")) {
            return jsonObject.getString("fhash");
        }
        return "";
    }

}
