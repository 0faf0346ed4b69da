package com.qihoo.cloudisk.sdk.net.model.audio;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * Play address of a video (Video.getPlayUrlByPath) for the sdk.net clients: data {"origin": url};
 * the app.net twin is app.cloud.disk.sdk.net.bean.media.VideoUrlsResponse.
 */
public class VideoModel extends NetModel {
    @SerializedName("origin")
    public String origin;

    public String getOrigin() {
        return origin;
    }
}
