/*
 * UI operations through which playback logic drives the player screen. GestureController calls
 * isLocked, showVolumeChange, showBrightnessChange and hideVolumeBrightness; PlayerFragment
 * implements all of them.
 */
package app.player;

import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * 视频播放UI接口
 */
public interface PlayerView {

    QHVCTextureView getTextureView();

    void showDefaultState();

    void showLoading(boolean isShow);

    void setProgress(int value);

    void showBufferingPercent(int percent);

    void showIntroduce();

    void showCastButton();

    void hideProgressOverlay();

    void closeActivity();

    void showVolumeChange(int percent);

    void showBrightnessChange();

    void showToast(int resId);

    void setPlayIcon(boolean isPlay);

    void setCurrentTime(String text);

    void showSeekProgress(long curDuration, long totalDuration, boolean isForward);

    void setControlsHidden(boolean hidden);

    void hideVolumeBrightness();

    void showExitDialog();

    /**
     * GestureController checks this before acting on any scroll.
     */
    boolean isLocked();

    void setTotalTime(String text);

    void setVideoTitle(String title);
}
