/*
 * Describes one playable source: DRM info, a path, or segments, plus HTTP headers.
 */
package com.qihoo.qplayer.bean;

import java.util.Map;

public interface IVideoDataSource {
	public IDrmInfo getDrmInfo();

	public Map<String, String> getHeader();

	public String getPath();

	public Segment[] getSegments();

	public int getSegmentsOffset();
}
