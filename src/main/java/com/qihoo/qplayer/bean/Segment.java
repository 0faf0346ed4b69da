/*
 * Immutable playlist entry made of a URL, a duration and a discontinuity flag; every constructor
 * leaves the flag at exactly 0 or 1.
 */
package com.qihoo.qplayer.bean;

public final class Segment {

	public Segment(String url, float duration) {
		this.url = url;
		this.duration = duration;
		this.discontinuity = 0;
	}

	public int getDiscontinuity() {
		return discontinuity;
	}

	public float getDuration() {
		return duration;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "Segment [url=" + url + ", duration=" + duration
				+ ", discontinuity=" + discontinuity + "]";
	}

	public Segment(String url, float duration, int discontinuity) {
		super();
		this.url = url;
		this.duration = duration;
		// Any value other than 1, such as 2 or -1, is stored as 0.
		if (discontinuity == 1)
			this.discontinuity = 1;
		else
			this.discontinuity = 0;
	}

	public Segment(String url) {
		this.url = url;
	}

	private String url = "";
	private float duration = 0.0f;
	private int discontinuity = 0;
}
