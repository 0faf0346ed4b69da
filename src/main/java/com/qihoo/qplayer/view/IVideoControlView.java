/*
 * Declares the callbacks a player uses to drive a video controller's display: playback states
 * (preparing, prepared, playing, paused, complete, replay, error), buffering and play-progress
 * updates, showing or hiding with an optional timeout, enabling input and releasing. The interface
 * holds no state and fixes no call order itself; user actions reach the player only through the
 * receiver given to setUserCommandReceiver.
 */
package com.qihoo.qplayer.view;

import com.qihoo.qplayer.receiver.IUserCommandReceiver;

public interface IVideoControlView {
    /**
     * 需要显示一个正在准备
     */
    public void showPreparing();
    /**
     * 需要显示一个正在播放
     */
    public void showResume();
    /**
     * 需要显示一个暂停状态
     */
    public void showSuspend();
    /**
     * 需要显示一个播放完毕的状态
     */
    public void showComplete();
    /**
     * 更新播放条
     * @param buffer_progress：缓冲进度
     */
    public void updateBuffering(int buffer_progress);
    /**
     * 更新播放条
     * @param current_progress:播放进度
     * @param total_progress：视频总长
     */
    public void updatePlayProgress(int current_progress, int total_progress);
    /**
     * 是否显示控制器
     */
    public void show();
    /**
     * 是否显示控制器
     */
    public void show(int timeout);
    /**
     * 是否隐藏控制器
     */
    public void hide();
    /**
     * 设置视频总时长
     * @param duration
     */
    public void setDuration(int duration);
    /**
     * 重放
     */
    public void showReplayed();
    /**
     * 一切准备妥当，视频可以开始播放
     */
    public void showPrepared();
    /**
     * 设置控制器是否可见，控制是否能进度条拖动或者播放器播放
     */
    public void setViewEnabled(boolean enabled);
    /*
     * 发生错误
     */
    public void showError(Object info);
    /*
     * 释放
     */
    public void release();
    /**
     * Hands the controller the object that user commands go to; no other method here carries input
     * back toward the player.
     */
    public void setUserCommandReceiver(IUserCommandReceiver mCommandReceiver);
}
