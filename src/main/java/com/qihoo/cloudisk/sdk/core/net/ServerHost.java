/*
 * A Serializable holder for a host name, a pipe-separated list of alternate addresses, the
 * client's own IP as the server reported it, and an HTTPS flag. It has a Base64-wrapped JSON text
 * form, produced by toJson and read back by fromJson.
 */
package com.qihoo.cloudisk.sdk.core.net;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;
import com.qihoo.cloudisk.utils.Base64Utils;

import java.io.Serializable;

/**
 * Structure for server address
 */
public class ServerHost implements Serializable {

    public static final String HOST = "key.server.host";

    private static final long serialVersionUID = 7797850905459804178L;

    @Expose @SerializedName("host")
    public String host;

    @Expose @SerializedName("ipList")
    public String ipList;

    @Expose @SerializedName("selfIp")
    public String selfIp;

    @Expose @SerializedName("isHttps")
    public int isHttps;

    {
        isHttps = 0;
    }

    /**
     * Null or empty text returns null. Otherwise the Base64 text is decoded and the resulting JSON
     * is parsed into a ServerHost.
     */
    public static ServerHost fromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        return JsonUtils.fromJson(new String(Base64Utils.decode(text)), ServerHost.class);
    }

    /**
     * Serializes with JsonUtils, then Base64-encodes the bytes. Both directions use the platform
     * default charset for the string and byte conversion.
     */
    public String toJson() {
        return Base64Utils.encode(JsonUtils.toJson(this).getBytes());
    }

    @Override
    public String toString() {
        return "ServerHost{" +
                "host='" + host + '\'' +
                ", ipList='" + ipList + '\'' +
                ", selfIp='" + selfIp + '\'' +
                ", isHttps=" + isHttps +
                '}';
    }

}
