/*
 * Commands a control view sends to the player. A source is chosen by path, DRM info or segment
 * array, with optional headers and duration. Playback is then driven by start, resume, pause,
 * suspend, stop, release and seekTo. getDuration and isHardDecoding query the player, and
 * setMediaPlayerConfig supplies its configuration.
 */
package com.qihoo.qplayer.receiver;

import com.qihoo.qplayer.bean.IDrmInfo;
import com.qihoo.qplayer.bean.IMediaPlayerConfig;
import com.qihoo.qplayer.bean.Segment;

import java.util.Map;

/**
 * @note 接收由播放控制界面发出的命令
 */
public interface IMediaPlayerCommandReceiver {
	
	public void playDataSource(String path);
	
	public void playDataSource(IDrmInfo drmInfo);
	
	public void playDataSource(String path, Map<String, String> headers);
	
	public void playDataSource(Segment[] segments);
	
	public void playDataSource(Segment[] segments, Map<String, String> headers);
	
	public void playDataSource(Segment[] segments, int duration);
	
	public void playDataSource(Segment[] segments, Map<String, String> headers, int duration);
	
	public boolean isHardDecoding();
	
	public void start();
	
	public void resume();
	
	public void pause();
	
	public void suspend();
	
	public void stop();
	
	public void release();
	
	public void seekTo(int msec);
	
	public int getDuration();

	public void setMediaPlayerConfig(IMediaPlayerConfig mediaPlayerConfig);
}
