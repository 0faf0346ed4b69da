/*
 * Player settings read when a video is opened; only hardware decoding is exposed.
 */
package com.qihoo.qplayer.bean;

public interface IMediaPlayerConfig {

	/**
	 * 是否启用硬解功能
	 */
	public boolean enableHardDecode();
}
