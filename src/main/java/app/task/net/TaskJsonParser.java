/*
 * Builds upload job, block, node and server-host objects from server JSON. Each parser copies only
 * keys that are present and not JSON null, leaving other fields at their defaults, and mostly lets
 * type mismatches surface as JSONException. parseTask combines parseServerHost and parseNodeInfo
 * for nested data and, as a side effect, refreshes the shared SpeedStats values through
 * applyServerTimes. parseTaskWithBlocks builds each block through parseBlock.
 */
package app.task.net;

import android.text.TextUtils;
import android.util.Base64;

import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskJsonParser {
    
    public static UploadJobInfo parseTask(JSONObject json) throws JSONException {
        UploadJobInfo info = new UploadJobInfo();
        if(!json.isNull("autoCommit")) {
            info.autoCommit = json.getInt("autoCommit");
        }
        // Here "tk" fills addressToken, while parseTaskBrief puts the same key into commitToken.
        if(!json.isNull("tk")) {
            info.addressToken = json.getString("tk");
        }
        if(!json.isNull("etk")){
            info.commitEToken = json.optString("etk");
        }

        // The presence of "http" decides whether source is built, and parseServerHost then reads
        // its keys from this same top-level object, not from a nested one.
        if(!json.isNull("http")) {
            info.source = parseServerHost(json);
        }
        if(!json.isNull("ver")) {
            info.version = json.getString("ver");
        }
        // node_info may be an array, in which case only its first element is read and an empty
        // array throws, or a single object, for which optJSONArray returns null.
        if(!json.isNull("node_info")){
        	JSONArray jsonArray =   json.optJSONArray("node_info");  
        	if (null != jsonArray) {
        		info.nodeModel = parseNodeInfo(jsonArray.getJSONObject(0));
        	}else {
        		info.nodeModel = parseNodeInfo(json.getJSONObject("node_info"));
			}
        }
        if(!json.isNull("same_node")){
        	info.sameNode = json.getInt("same_node");
        }
        
        // Runs for every parsed task and sets both speeds to 0 when "t" or "d" is missing, so
        // values from an earlier response do not carry over.
        applyServerTimes(json);
        return info;
    }
    /**
     * Copies one block's hash, index, offset and size, and maps "found", "qid" and "tid" into
     * compressMode, deviceName and encryptMode.
     */
    public static UploadBlockInfo parseBlock(JSONObject json) throws JSONException{
        UploadBlockInfo blockInfo = new UploadBlockInfo();
        if(!json.isNull("bhash")){
            blockInfo.blockHash  = json.getString("bhash");
        }
        if(!json.isNull("bidx")){
            blockInfo.blockIndex = json.getInt("bidx");
        }
        if(!json.isNull("boffset")){
            blockInfo.blockOffset = json.getLong("boffset");
        }
        if(!json.isNull("bsize")){
            blockInfo.blockSize = json.getInt("bsize");
        }
        if(!json.isNull("found")){
        	blockInfo.compressMode = json.getInt("found");
        }
        if(!json.isNull("qid")){
        	blockInfo.deviceName = json.getString("qid");
        }
        if(!json.isNull("tid")){
        	blockInfo.encryptMode = json.getString("tid");
        }
        return blockInfo;
    }
    /**
     * Reads the shorter form: the version, the "tk" key as commitToken, etk and autoCommit.
     */
    public static UploadJobInfo parseTaskBrief(JSONObject json) throws JSONException{
        UploadJobInfo info = new UploadJobInfo();
        if(!json.isNull("ver")) {
            info.version = json.getString("ver");
        }
        if(!json.isNull("tk")) {
            info.commitToken = json.getString("tk");
        }
        if(!json.isNull("etk")) {
            info.commitEToken = json.optString("etk");
        }
        if(!json.isNull("autoCommit")) {
        	info.autoCommit  = json.getInt("autoCommit");
        }
        return info;
    }
    /**
     * The name key is cut to its last path segment, so "dir/sub/a.txt" becomes "a.txt". Unlike
     * every other key, a scid that cannot be read does not abort the parse.
     */
    public static NodeModel parseNodeInfo(JSONObject json) throws JSONException {
      NodeModel model = new NodeModel();
      if(!json.isNull("nid")) {
    	  model.nid = json.getString("nid");
      }
      if(!json.isNull("qid")) {
    	  model.qid = json.getString("qid");
      }
      if(!json.isNull("pid")) {
    	  model.pid = json.getString("pid");
      }
      if(!json.isNull("name")) {
    	  model.filePath = json.getString("name");
    	  model.filePath = json.getString("name");
    	  model.filePath = new File(model.filePath).getName();
      }
      if(!json.isNull("type")) {
    	  model.type = json.getLong("type");
      }
      if(!json.isNull("count_size")) {
    	  model.countSize = json.getLong("count_size");
      }
      if(!json.isNull("status")) {
    	  model.status = json.getInt("status");
      }
      if(!json.isNull("create_time")) {
    	  model.createTime = json.getLong("create_time");
      }
      if(!json.isNull("modify_time")) {
    	  model.modifyTime = json.getLong("modify_time");
      }
      if(!json.isNull("attribute")) {
    	  model.attribute = json.getLong("attribute");
      }
      if(!json.isNull("file_hash")) {
    	  model.fileHash = json.getString("file_hash");
      }
      if(!json.isNull("ver")) {
    	  model.version = json.getLong("ver");
      }
      if(!json.isNull("mtime")) {
    	  model.mtime = json.getString("mtime");
      }
      if(!json.isNull("scid")){
    	  try {
    		  model.scid = json.getLong("scid");
          } catch (Exception e) {
        	  model.scid = 0L;//异常情况设置scid为0
          }
      }
      
      if(!json.isNull("file_category")){//分类类别
    	  model.fileCategory = json.getInt("file_category");
     }
      if(!json.isNull("nv")){
    	  model.nv = json.getLong("nv");
     }
      
      return model;
    }
    
    
    /**
     * The nid comes from all_nid when same_node is 1 and from nid otherwise; optInt gives 0 for a
     * missing key, and a missing nid or all_nid throws JSONException. Unlike parseNodeInfo, a
     * non-numeric scid also throws here.
     */
    public static NodeModel parseSameNodeInfo(JSONObject json) throws JSONException {
        NodeModel model = new NodeModel();
        if(1==json.optInt("same_node")){
        	  model.nid = json.getString("all_nid");
        }else {
        	 model.nid = json.getString("nid");
		}
        if(!json.isNull("qid")) {
            model.qid = json.getString("qid");
        }
        if(!json.isNull("pid")) {
            model.pid = json.getString("pid");
        }
        if(!json.isNull("name")) {
            model.filePath = json.getString("name");
            model.filePath = new File(model.filePath).getName();
        }
        if(!json.isNull("type")) {
            model.type = json.getLong("type");
        }
        if(!json.isNull("count_size")) {
            model.countSize = json.getLong("count_size");
        }
        if(!json.isNull("status")) {
            model.status = json.getInt("status");
        }
        if(!json.isNull("create_time")) {
            model.createTime = json.getLong("create_time");
        }
        if(!json.isNull("modify_time")) {
            model.modifyTime = json.getLong("modify_time");
        }
        if(!json.isNull("attribute")) {
            model.attribute = json.getLong("attribute");
        }
        if(!json.isNull("file_hash")) {
            model.fileHash = json.getString("file_hash");
        }
        if(!json.isNull("ver")) {
            model.version = json.getLong("ver");
        }
        if(!json.isNull("mtime")) {
            model.mtime = json.getString("mtime");
        }
        if(!json.isNull("scid")){
          model.scid = json.getLong("scid");
        }
        
        if(!json.isNull("file_category")){//分类类别
      	  model.fileCategory = json.getInt("file_category");
       }
        if(!json.isNull("nv")){
      	  model.nv = json.getLong("nv");
       }
        
        return model;
      }
    
    /**
     * Each of "t" and "d" holds Base64 text whose decoded form is used only if it is all digits:
     * decoded "2048" sets the speed to 2048, and anything else sets it to 0. "t" feeds mobileSpeed
     * and "d" feeds wifiSpeed.
     */
    public static void applyServerTimes(JSONObject json) {
      try {
        if(!json.isNull("t")){
           String base = json.getString("t");            
           String speedJsonArrays = new String(Base64.decode(base,Base64.DEFAULT));
           if(TextUtils.isDigitsOnly(speedJsonArrays)){
        	   SpeedStats.mobileSpeed = Long.parseLong(speedJsonArrays);
           }else {
        	   SpeedStats.mobileSpeed = 0L;
		   }
        }else {
        	SpeedStats.mobileSpeed = 0L;
		}
        
        if(!json.isNull("d")){
            String base = json.getString("d");            
            String speedJsonArrays = new String(Base64.decode(base,Base64.DEFAULT));
            
            if(TextUtils.isDigitsOnly(speedJsonArrays)){
         	   SpeedStats.wifiSpeed = Long.parseLong(speedJsonArrays);
            }else {
         	   SpeedStats.wifiSpeed = 0L;
 		   }
        }else {
        	SpeedStats.wifiSpeed = 0L;
		}
        // Clamping and saving run only after both speeds are set; any earlier exception, such as a
        // digit string beyond long range, is swallowed and skips both, leaving whatever was
        // already assigned.
        SpeedStats.clampStats();
        SpeedStats.saveStats();
        
      } catch (Exception e) {
      
        return;
      }
    }
    
    
    /**
     * 通过JSON解析任务和块
     */
    public static UploadJobInfo parseTaskWithBlocks(JSONObject json) throws JSONException{
        // Blocks are cleared and refilled in array order only when block_info is present; without
        // it, blocks keep what the new UploadJobInfo starts with.
        UploadJobInfo info = new UploadJobInfo();
        if(!json.isNull("tid")){
            info.tid  = json.getString("tid");
        }
        if(!json.isNull("btotal")){
            info.totalBlock = json.getInt("btotal");
        }
        if(json.has("block_info")){
            JSONArray jsonBlocks = json.getJSONArray("block_info");
            info.blocks.clear();//解析前先清空
            int length = jsonBlocks.length();
            for(int i = 0 ; i < length;i++){
            	JSONObject  block  = jsonBlocks.getJSONObject(i);
                info.blocks.add(parseBlock(block));
            }
        }
        return info;
    }
    
    public static ServerHost parseServerHost(JSONObject json)throws JSONException{
        ServerHost host  = new ServerHost();
        // A missing http key gives an empty host rather than null.
        host.host = json.isNull("http")?"":json.getString("http");
        host.ipList = "";
        // addr_1 and addr_2 each end with a pipe and keep their commas, so HostRouteList reads
        // them as comma fields, while commas in backup become pipes, making each backup item its
        // own entry. With addr_1 "A", addr_2 "B" and backup "C,D", ipList is "A|B|C|D"; without
        // backup it is "A|B|", and split ignores the trailing pipe.
        if(!json.isNull("addr_1")){
            host.ipList = host.ipList + json.getString("addr_1")+"|";
        }
        if(!json.isNull("addr_2")){
            host.ipList = host.ipList + json.getString("addr_2")+"|";
        }
        if(!json.isNull("backup")){
            String backup = json.getString("backup");
            String formatBakcup = backup.replace(",", "|");
            host.ipList =host.ipList + formatBakcup;
        }
        if(!json.isNull("real_ip")){
            host.selfIp = json.getString("real_ip");
        }
        if(!json.isNull("is_https")){
            host.isHttps = json.getInt("is_https");
        }
        return host;
    }
}
