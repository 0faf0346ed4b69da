/*
 * Serializable holder for one server's host name, pipe-separated ipList, selfIp and isHttps flag,
 * with Gson annotations naming each JSON key. It is stored as the Base64 text of its JSON: toJson
 * serializes through ConfigCodec and then encodes, while fromJson decodes and then parses, so the
 * two round-trip.
 */
package app.task.net;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cloud.client.sdk.util.ConfigCodec;
import app.common.util.Base64Codec;

import java.io.Serializable;

public class ServerHost implements Serializable {

    private static final long serialVersionUID = 7797850905459804178L;
    @SerializedName("host")
    @Expose
    public String host;
    /**
     * 地址列表
     */
    @SerializedName("ipList")
    @Expose
    public String ipList;
    @SerializedName("selfIp")
    @Expose
    public String selfIp;

    @SerializedName("isHttps")
    @Expose
    public int isHttps = 0;
    
    /**
     * Empty or null input returns null without decoding; both directions convert bytes with the
     * platform default charset, so they agree with each other.
     */
    public static ServerHost fromJson(String jsonStr){
        if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
        byte[] decode = Base64Codec.decode(jsonStr);
        ServerHost host  =  ConfigCodec
                .fromJson(new String(decode), ServerHost.class);
        return host;
    }
    
    public String toJson(){
        String rawJson = ConfigCodec.toJson(this);
        return Base64Codec.encode(rawJson.getBytes());
    }
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("ServerHost{");
        buffer.append("host='").append(host).append("'");
        buffer.append(", ipList='").append(ipList).append("'");
        buffer.append(", selfIp='").append(selfIp).append("'");
        buffer.append(", isHttps=").append(isHttps);
        buffer.append("}");
        return  buffer.toString(); 
    }
}
