/*
 * Read-only description of a DRM-protected video handed to the player.
 */
package com.qihoo.qplayer.bean;

public interface IDrmInfo {
	public boolean needDrm();
	public String getDrmType();
	public String getData();
	public String getVid();

}
