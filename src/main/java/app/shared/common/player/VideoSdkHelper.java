package app.shared.common.player;

import android.content.Context;

import com.qihoo.cloudisk.videoplayer.VideoPlayerActivity;

/** Starts the video player for a cloud or local video. */
public class VideoSdkHelper {
    /** Sets up the player SDK for the user; the plain player behind it needs no setup. */
    public static void init(Context context, String user, String version) {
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
