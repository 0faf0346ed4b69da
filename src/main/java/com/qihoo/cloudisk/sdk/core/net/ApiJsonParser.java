/*
 * Turns server JSON replies into SDK models: node metadata becomes NodeModel, block lists become
 * UploadBlockInfo, and upload address, block and commit replies become UploadJobInfo. Most fields
 * are copied only when their key is present and non-null, so an absent key leaves the model's
 * default value. A value that cannot be converted makes getString, getLong or getInt throw
 * JSONException to the caller. parseUploadJobInfo calls parseServerHost and parseNodeModel on the
 * same reply, then passes it to applyTimeConfig, which writes global NetSpeedLimits state.
 */
package com.qihoo.cloudisk.sdk.core.net;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.cloudisk.sdk.core.transport.upload.UploadBlockInfo;
import com.qihoo.cloudisk.sdk.core.transport.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help class to parse JSON response from servers
 *
 */
public class ApiJsonParser {

    /**
     * Reads Base64-encoded upload ("t") and download ("d") limits into NetSpeedLimits. A missing
     * key, or decoded text with any non-digit character, sets that limit to 0. For example, if "t"
     * decodes to "512", uploadLimit becomes 512. Any exception, such as a digit string too long
     * for a long, is swallowed and skips all later steps, so neither clampLimits nor saveLimits
     * runs.
     */
    public static void applyTimeConfig(JSONObject json) {
        try {
            if (!json.isNull("t")) {
                String strT = json.getString("t");
                String dur = new String(Base64.decode(strT, Base64.DEFAULT));
                if (TextUtils.isDigitsOnly(dur)) {
                    NetSpeedLimits.uploadLimit = Long.parseLong(dur);
                } else {
                    NetSpeedLimits.uploadLimit = 0L;
                }
            } else {
                NetSpeedLimits.uploadLimit = 0L;
            }

            if (!json.isNull("d")) {
                String strD = json.getString("d");
                String dur = new String(Base64.decode(strD, Base64.DEFAULT));
                if (TextUtils.isDigitsOnly(dur)) {
                    NetSpeedLimits.downloadLimit = Long.parseLong(dur);
                } else {
                    NetSpeedLimits.downloadLimit = 0L;
                }
            } else {
                NetSpeedLimits.downloadLimit = 0L;
            }

            // Clamping comes before saving, so the stored values are the clamped ones.
            NetSpeedLimits.clampLimits();
            NetSpeedLimits.saveLimits();
        } catch (Exception e) {
            // ignore
        }
    }
    

    /**
     * Parse node information
     * @param node_info
     * @return NodeModel
     * @throws JSONException
     */
    public static NodeModel parseNodeModel(JSONObject node_info) throws JSONException {
        NodeModel node = new NodeModel();
        if (!node_info.isNull("nid"))
            node.nid = node_info.getString("nid");
        if (!node_info.isNull("qid"))
            node.qid = node_info.getString("qid");
        if (!node_info.isNull("pid"))
            node.pid = node_info.getString("pid");
        if (!node_info.isNull("name")) {
            node.filePath = node_info.getString("name");
            node.filePath = node_info.getString("name");
            // Only the last path segment is kept; File.getName turns "a/b/c.txt" into "c.txt".
            File f = new File(node.filePath);
            node.filePath = f.getName();
        }
        if (!node_info.isNull("type"))
            node.type = node_info.getLong("type");
        if (!node_info.isNull("count_size"))
            node.countSize = node_info.getLong("count_size");
        if (!node_info.isNull("status"))
            node.status = node_info.getInt("status");
        if (!node_info.isNull("create_time"))
            node.createTime = node_info.getLong("create_time");
        if (!node_info.isNull("modify_time"))
            node.modifyTime = node_info.getLong("modify_time");
        if (!node_info.isNull("attribute"))
            node.attribute = node_info.getLong("attribute");
        if (!node_info.isNull("file_hash"))
            node.fileHash = node_info.getString("file_hash");
        if (!node_info.isNull("ver"))
            node.version = node_info.getLong("ver");
        if (!node_info.isNull("mtime"))
            node.mtime = node_info.getString("mtime");
        // scid is read in its own try block, so a value getLong cannot convert sets it to 0
        // instead of failing the whole parse.
        if (!node_info.isNull("scid")) {
            try {
                node.scid = node_info.getLong("scid");
            } catch (Exception e) {
                node.scid = 0;
            }
        }
        if (!node_info.isNull("file_category"))
            node.fileCategory = node_info.getInt("file_category");
        if (!node_info.isNull("nv"))
            node.nv = node_info.getLong("nv");
        return node;
    }
    
    
    /**
     * Parse node information, taking "all_nid" as the node id when "same_node" is 1
     * @param node_info
     * @return NodeModel
     * @throws JSONException
     */
    public static NodeModel parseSharedNodeModel(JSONObject node_info) throws JSONException {
        NodeModel node = new NodeModel();
        // optInt gives 0 when same_node is missing or not numeric, so "nid" is read in that case.
        // Unlike the optional fields below, the chosen key must exist, or getString throws
        // JSONException.
        if(node_info.optInt("same_node") == 1){
            node.nid = node_info.getString("all_nid");
        }else{
            node.nid = node_info.getString("nid");
        }
        if (!node_info.isNull("qid"))
            node.qid = node_info.getString("qid");
        if (!node_info.isNull("pid"))
            node.pid = node_info.getString("pid");
        if (!node_info.isNull("name")) {
            node.filePath = node_info.getString("name");
            File f = new File(node.filePath);
            node.filePath = f.getName();
        }
        if (!node_info.isNull("type"))
            node.type = node_info.getLong("type");
        if (!node_info.isNull("count_size"))
            node.countSize = node_info.getLong("count_size");
        if (!node_info.isNull("status"))
            node.status = node_info.getInt("status");
        if (!node_info.isNull("create_time"))
            node.createTime = node_info.getLong("create_time");
        if (!node_info.isNull("modify_time"))
            node.modifyTime = node_info.getLong("modify_time");
        if (!node_info.isNull("attribute"))
            node.attribute = node_info.getLong("attribute");
        if (!node_info.isNull("file_hash"))
            node.fileHash = node_info.getString("file_hash");
        if (!node_info.isNull("ver"))
            node.version = node_info.getLong("ver");
        if (!node_info.isNull("mtime"))
            node.mtime = node_info.getString("mtime");
        // Here a scid that cannot be converted throws JSONException, unlike parseNodeModel, which
        // falls back to 0.
        if (!node_info.isNull("scid")) {
            node.scid = node_info.getLong("scid");
        }
        if (!node_info.isNull("file_category"))
            node.fileCategory = node_info.getInt("file_category");
        if (!node_info.isNull("nv"))
            node.nv = node_info.getLong("nv");
        return node;
    }
    

    /**
     * Parse block information
     * @param blockInfo
     * @return BlockInfo
     * @throws JSONException
     */
    public static UploadBlockInfo parseBlockInfo(JSONObject blockInfo) throws JSONException {
        UploadBlockInfo bInfo = new UploadBlockInfo();

        if (!blockInfo.isNull("bhash"))
            bInfo.hash = blockInfo.getString("bhash");
        if (!blockInfo.isNull("bidx"))
            bInfo.index = blockInfo.getInt("bidx");
        if (!blockInfo.isNull("boffset"))
            bInfo.offset = blockInfo.getLong("boffset");
        if (!blockInfo.isNull("bsize"))
            bInfo.size = blockInfo.getInt("bsize");
        if (!blockInfo.isNull("found"))
            bInfo.found = blockInfo.getInt("found");
        if (!blockInfo.isNull("qid"))
            bInfo.qid = blockInfo.getString("qid");
        if (!blockInfo.isNull("tid"))
            bInfo.tid = blockInfo.getString("tid");

        return bInfo;
    }


    /**
     * Parse address for uploading
     * @param res
     * @return UploadJobInfo
     * @throws JSONException
     */
    public static UploadJobInfo parseUploadJobInfo(JSONObject res) throws JSONException {
        UploadJobInfo job = new UploadJobInfo();

        if (!res.isNull("autoCommit"))
            job.autoCommit = res.getInt("autoCommit");
        if (!res.isNull("tk"))
            job.addressToken = res.getString("tk");
        // etk is read with optString, so a value of any type is stored as its string form.
        if (!res.isNull("etk"))
            job.commitEToken = res.optString("etk");
        // parseServerHost reads the same top-level object, taking http, addr_1, addr_2, backup,
        // real_ip and is_https from this reply rather than from a nested object.
        if (!res.isNull("http"))
            job.url = parseServerHost(res);
        if (!res.isNull("ver"))
            job.version = res.getString("ver");
        if (!res.isNull("node_info")) {
            // node_info may be an array or an object. optJSONArray returns null for an object,
            // which is then read with getJSONObject. For an array, only element 0 is parsed, and
            // an empty array makes getJSONObject(0) throw.
            JSONArray jsonArray = res.optJSONArray("node_info");
            if (jsonArray != null) {
                job.nodeModel = parseNodeModel(jsonArray.getJSONObject(0));
            } else {
                job.nodeModel = parseNodeModel(res.getJSONObject("node_info"));
            }
        }
        if (!res.isNull("same_node"))
            job.sameNode = res.getInt("same_node");

        // This runs after every field above is parsed, so a JSONException earlier leaves
        // NetSpeedLimits untouched. Its own failures are swallowed and never fail this parse.
        applyTimeConfig(res);

        return job;
    }


    /**
     * Parse data blocks for uploading
     * @param res
     * @return UploadJobInfo
     * @throws JSONException
     */
    public static UploadJobInfo parseUploadJobBlocks(JSONObject res) throws JSONException {
        UploadJobInfo job = new UploadJobInfo();

        if (!res.isNull("tid"))
            job.tid = res.getString("tid");

        if (!res.isNull("btotal"))
            job.totalBlock = res.getInt("btotal");

        // has is true even when the value is JSON null; getJSONArray then throws JSONException, so
        // a present key must hold an array.
        if (res.has("block_info")) {
            JSONArray blocks = res.getJSONArray("block_info");
            // The code relies on UploadJobInfo creating a non-null blocks list. After clearing,
            // the list holds exactly the parsed blocks in array order. btotal is stored separately
            // and is not checked against this count.
            job.blocks.clear();

            for (int i = 0, size = blocks.length(); i < size; ++i) {
                job.blocks.add(parseBlockInfo(blocks.getJSONObject(i)));
            }
        }

        return job;
    }


    /**
     * In a commit reply, "tk" is stored as commitToken, whereas parseUploadJobInfo stores the same
     * key as addressToken.
     */
    public static UploadJobInfo parseUploadCommitInfo(JSONObject info) throws JSONException {
        UploadJobInfo job = new UploadJobInfo();

        if (!info.isNull("ver"))
            job.version = info.getString("ver");
        if (!info.isNull("tk"))
            job.commitToken = info.getString("tk");
        if (!info.isNull("etk")) {
            job.commitEToken = info.optString("etk");
        }
        if (!info.isNull("autoCommit"))
            job.autoCommit = info.getInt("autoCommit");

        return job;
    }


    /**
     * Parse host information from JSONObject
     * @param result_info
     * @return ServerHost
     * @throws JSONException
     */
    public static ServerHost parseServerHost(JSONObject result_info) throws JSONException {
        // Builds ipList as a pipe-separated string for IpRank. For example, addr_1 "a", addr_2 "b"
        // and backup "c,d" give "a|b|c|d". Each addr value is followed by "|", so without backup
        // the string ends in "|"; String.split in IpRank drops that trailing empty item.
        ServerHost host = new ServerHost();

        // A missing http becomes an empty string, never null.
        host.host = result_info.isNull("http") ? "" : result_info.getString("http");
        host.ipList = "";

        if (!result_info.isNull("addr_1")) {
            host.ipList += result_info.getString("addr_1") + "|";
        }

        if (!result_info.isNull("addr_2")) {
            host.ipList += result_info.getString("addr_2") + "|";
        }

        if (!result_info.isNull("backup")) {
            String backup = result_info.getString("backup");
            backup = backup.replace(",", "|");
            host.ipList += backup;
        }

        if (!result_info.isNull("real_ip")) {
            host.selfIp = result_info.getString("real_ip");
        }

        // If is_https is absent, isHttps keeps its initial value of 0.
        if (!result_info.isNull("is_https")) {
            host.isHttps = result_info.getInt("is_https");
        }
            
        return host;
    }

}
