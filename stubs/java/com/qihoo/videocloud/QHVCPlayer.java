// Stand-in for the video cloud player SDK's player: a plain player over Android's MediaPlayer,
// with the SDK's method and listener names that the app's player code calls.
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.util.Map;

public class QHVCPlayer implements IQHVCPlayer, IQHVCPlayerAdvanced {
    private static final int HANDLE = 1;
    private static final int PROGRESS_MS = 500;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QHVCTextureView display;
    private boolean prepared;
    private boolean paused;
    private boolean buffering; // between a buffering's start and its end: the platform's percent is passed on only then
    private int startPosition;
    private OnPreparedListener onPrepared;
    private OnVideoSizeChangedListener onVideoSize;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private OnCompletionListener onCompletion;
    private onProgressChangeListener onProgress;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnBufferingEventListener onBufferingEvent;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && onProgress != null) {
                onProgress.onProgressChange(0, player.getDuration(), player.getCurrentPosition());
            }
            if (prepared) {
                handler.postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public QHVCPlayer(Context context) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            buffering = false;
            if (startPosition > 0) {
                mp.seekTo(startPosition);
            }
            if (onBufferingEvent != null) { // the medium is ready: the first buffering has ended
                onBufferingEvent.onBufferingStop(HANDLE);
            }
            if (onPrepared != null) {
                onPrepared.onPrepared();
            }
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (onVideoSize != null) {
                onVideoSize.onVideoSizeChanged(HANDLE, w, h);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (onInfo != null) {
                onInfo.onInfo(HANDLE, what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ? INFO_FIRST_FRAME : what, extra);
            }
            if (onBufferingEvent != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    onBufferingEvent.onBufferingStart(HANDLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    onBufferingEvent.onBufferingStop(HANDLE);
                }
            }
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(what, extra, 0));
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) {
                onSeekComplete.onSeekComplete(HANDLE);
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            if (onCompletion != null) {
                onCompletion.onCompletion(HANDLE);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingEvent != null && buffering) {
                onBufferingEvent.onBufferingProgress(HANDLE, percent);
            }
        });
    }

    /** Plays the local copy when there is one, else the url; extras may hold the start position. */
    public void setDataSource(int type, String url, String localPath, Map<String, Object> extras) {
        Object position = extras == null ? null : extras.get("com.qihoo.videocloud.QHVCPlayer.position");
        startPosition = position instanceof Integer ? (Integer) position : 0;
        try {
            player.setDataSource(TextUtils.isEmpty(localPath) ? url : localPath);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            if (onError != null) {
                onError.onError(-1, 0, 0);
            }
        }
    }

    public void setDisplay(QHVCTextureView view) {
        display = view;
        if (view.isAvailable()) {
            player.setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                player.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void prepareAsync() {
        try {
            buffering = true;
            player.prepareAsync();
        } catch (IllegalStateException e) {
            if (onError != null) {
                onError.onError(-1, 0, 0);
            }
        }
    }

    public void start() {
        if (prepared) {
            player.start();
            paused = false;
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
        }
        prepared = false;
        handler.removeCallbacks(progressTask);
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        player.release();
    }

    public void seekTo(int positionMs) {
        if (prepared) {
            player.seekTo(positionMs);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** The shown frame, taken from the video surface. */
    public void snapshot(QHVCSnapshotListener listener) {
        Bitmap frame = display == null ? null : display.getBitmap();
        if (frame == null) {
            listener.onError(-1, "no frame");
        } else {
            listener.onSuccess(frame);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSize = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnProgressChangeListener(onProgressChangeListener l) { onProgress = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnBufferingEventListener(OnBufferingEventListener l) { onBufferingEvent = l; }
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener l) { }
}
