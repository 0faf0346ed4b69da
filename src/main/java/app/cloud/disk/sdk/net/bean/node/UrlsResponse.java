package app.cloud.disk.sdk.net.bean.node;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import app.common.network.NetResponse;

/**
 * Answer of getThumbByPath: each requested path mapped to its thumbnail URL.
 */
public class UrlsResponse extends NetResponse {
    @SerializedName("urls")
    public Map<String, String> urls;
}
