/*
 * Value holding a media duration in milliseconds and a file format string, both checked at
 * construction.
 */
package com.qihoo.qplayer.bean;

public class VideoInfo {

	public int getDuration() {
		return mDuration;
	}

	/**
	 * 获取视频格式
	 * 
	 * @return 视频格式
	 */
	public String getFileFormat() {
		return mFileFormat;
	}

	/**
	 * 构造方法
	 * 
	 * @param duration
	 *            播放时长 单位:ms
	 * @param format
	 *            视频格式
	 */
	public VideoInfo(int duration, String format) {
		super();
		// Negative durations throw, zero is accepted, and a null format becomes an empty string,
		// so getFileFormat never returns null.
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		mDuration = duration;
		if (format == null) {
			mFileFormat = "";
		} else {
			mFileFormat = format;
		}
	}

	@Override
	public String toString() {
		return "VideoInfo [mDuration=" + mDuration + ", mFileFormat="
				+ mFileFormat + "]";
	}

	private int mDuration;
	private String mFileFormat;
}
