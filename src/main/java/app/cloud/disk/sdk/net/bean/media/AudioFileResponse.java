package app.cloud.disk.sdk.net.bean.media;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

/**
 * Answer of Sync/SSync.getAudioOutputUrl: the address the music player streams the track from.
 */
public class AudioFileResponse extends NetResponse {
    @SerializedName("url")
    public String url;
}
