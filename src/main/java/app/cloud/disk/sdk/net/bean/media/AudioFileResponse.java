package app.cloud.disk.sdk.net.bean.media;

import app.common.network.NetResponse;

/**
 * Answer of SSync.getAudioOutputUrl. No caller reads more than the errno/errmsg envelope.
 */
public class AudioFileResponse extends NetResponse {
}
