/*
 * Holds one of three source kinds, chosen by constructor: a path with headers, a segment array
 * with start offset and headers, or DRM info. Fields that the chosen constructor does not set stay
 * null or 0. The controller's setDataSource checks DRM info first, then a non-empty path, then
 * segments.
 */
package com.qihoo.qplayer.bean;

import java.util.Map;

public class VideoDataSource implements IVideoDataSource {

	@Override
	public IDrmInfo getDrmInfo() {
		return mDrmInfo;
	}

	@Override
	public Map<String, String> getHeader() {
		return mHeader;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public Segment[] getSegments() {
		return mSegments;
	}

	@Override
	public int getSegmentsOffset() {
		return mSegmentsOffset;
	}

	/**
	 * 构造方法(数据源为Segment)
	 * 
	 * @param segments
	 *            数据源
	 * @param offset
	 *            偏移量
	 * @param header
	 *            http请求包头
	 */
	public VideoDataSource(Segment[] segments, int offset,
			Map<String, String> header) {
		// The array reference is stored, not copied, so later changes to the caller's array are
		// seen here.
		mSegments = segments;
		mSegmentsOffset = offset;
		mHeader = header;
	}

	/**
	 * 构造方法(数据源为path)
	 * 
	 * @param path
	 *            数据源
	 * @param header
	 *            http请求包头
	 */
	public VideoDataSource(String path, Map<String, String> header) {
		mPath = path;
		mHeader = header;
	}

	/**
	 * 构造方法
	 * 
	 * @param drmInfo
	 *            Drm信息
	 */
	public VideoDataSource(IDrmInfo drmInfo) {
		mDrmInfo = drmInfo;
	}

	private String mPath;
	private Map<String, String> mHeader;
	private Segment[] mSegments;
	private int mSegmentsOffset;
	private IDrmInfo mDrmInfo;
}
