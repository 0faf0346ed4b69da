package com.qihoo.qplayer.receiver;

/**
 * The receiver of a control view's user commands (the player controller); the view is only handed it.
 */
public interface IUserCommandReceiver {
}
