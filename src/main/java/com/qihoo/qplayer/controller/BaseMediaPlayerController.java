/*
 * Pushes player callbacks out to every attached control view. On prepare it shows the prepared
 * state, starts playback, then reads the duration and hands it to each view. Position and
 * buffering updates are forwarded to each view unchanged. The error, completion, seek and info
 * callbacks do nothing here.
 */
package com.qihoo.qplayer.controller;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.utils.QihooLog;
import com.qihoo.qplayer.view.IVideoControlView;
import com.qihoo.qplayer.view.QihooSurfaceView;

import java.util.List;

/**
 * @note 媒体播放控制基类。实现对控制界面的更新。
 * @see AbsMediaPlayerController
 */
public class BaseMediaPlayerController extends AbsMediaPlayerController {
	
	private String CLASS_NAME = "BaseMediaPlayerController";
	
	public BaseMediaPlayerController(IVideoControlView controlView, QihooSurfaceView mSurfaceView){
		super(controlView, mSurfaceView);
	}
	
	public BaseMediaPlayerController(List<? extends IVideoControlView> controlViewList, QihooSurfaceView mSurfaceView){
		super(controlViewList, mSurfaceView);
	}
	
	@Override
	public void prepared() {
		QihooLog.debug(CLASS_NAME, "prepared", "begin...........");
		
		showPrepared();
		
		// Playback is started before the duration is read, so each view gets the value getDuration
		// returns after start.
		start();
		int duration = getDuration();
		QihooLog.debug(CLASS_NAME, "prepared", "duration = "+duration);
		
		// A null or empty view list skips the loop, so prepare still starts playback with no views
		// attached.
		if(mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView controlView : mControlViewList) {
				controlView.setDuration(duration);
			}
		}
		
		QihooLog.debug(CLASS_NAME, "prepared", "end...........");
	}

	@Override
	public void positionChange(int currentPosition, int bufferPercentage) {
		if(mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView controlView : mControlViewList) {
				controlView.updatePlayProgress(currentPosition, bufferPercentage);
			}
		}
	}
	
	@Override
	public void error(QMediaPlayer mp, int what, Object errorInfo) {
	}

	@Override
	public void completion() {
	}

	@Override
	public void seekComplete() {
	}

	@Override
	public void info(Object infoObj) {
	}

	@Override
	public void buffering(int percent) {
		if(mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView controlView : mControlViewList) {
				controlView.updateBuffering(percent);
			}
		}
	}

}
