/*
 * Commands for a control view to show preparing, prepared, complete and error states.
 */
package com.qihoo.qplayer.receiver;

/**
 * @note 接收由播放控制类发出的命令
 */
public interface IControlViewCommandReceiver {
	
	public void showPreparing();
	
	public void showPrepared();
	
	public void showComplete();
	
	public void showError(Object error);

}
