package app.shared.common.player;

import android.content.Context;

import com.qihoo.cloudisk.videoplayer.VideoPlayerActivity;

/** Starts the video player for a cloud or local video. */
public class VideoSdkHelper {
    private static String userId;
    private static String sdkVersion;

    /** Names the user and the player version the playback runs under; the plain player needs nothing more. */
    public static void init(Context context, String user, String version) {
        userId = user;
        sdkVersion = version;
    }

    public static void play(Context context, String url, String title, String path, String ownerQid) {
        VideoInfo2 video = new VideoInfo2();
        video.url = url;
        video.title = title;
        video.videoId = path;
        video.ownerQid = ownerQid;
        VideoPlayerActivity.launch(context, video);
    }
}
