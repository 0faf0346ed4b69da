package com.qihoo.qplayer.receiver;

/**
 * What the surface manager asks of the player when its surface comes and goes: start again, or pause.
 */
public interface ISurfaceCommandReceiver {

	public void start();

	public void pause();
}
