package app.cloud.disk.sdk.net.bean.media;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Play address of a video (Video.getPlayUrlByPath): data {"origin": url}.
 */
public class VideoUrlsResponse extends NetResponse {
    @SerializedName("origin")
    public String origin;

    public String getOriginUrl() {
        return origin;
    }
}
