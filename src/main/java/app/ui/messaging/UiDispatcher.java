/*
 * Runs work on a background-priority HandlerThread that the shared instance starts when the class
 * loads. post queues a Runnable, and send or sendDelayed queue a Message whose what is the
 * MessageType ordinal and whose obj is the user data. All of this work runs on that thread rather
 * than the caller's.
 */
package app.ui.messaging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * UI分发器
 */
public class UiDispatcher
{
	public static enum MessageType
	{
		SHOWTOAST,
		RUNNABLE
	}

	public static UiDispatcher instance = new UiDispatcher();

	public static final String THREAD_NAME = "a";

	public Handler mHandler = null;

	public UiDispatcher()
	{
		HandlerThread thread = new HandlerThread(THREAD_NAME,
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	public static UiDispatcher getInstance()
	{
		return instance;
	}

	public void post(Runnable r)
	{
		if (mHandler == null)
		{
			return;
		}
		mHandler.post(r);
	}

	public void send(MessageType type, Object userData)
	{
		sendDelayed(type, userData, 0);
	}

	/**
	 * delay is in milliseconds; when userData is null, only the what code is sent.
	 */
	public void sendDelayed(MessageType type, Object userData, int delay)
	{
		if (mHandler == null)
		{
			return;
		}

		if (userData == null)
		{
			mHandler.sendEmptyMessageDelayed(type.ordinal(), delay);
		}
		else
		{
			Message message = Message.obtain();
			message.what = type.ordinal();
			message.obj = userData;
			mHandler.sendMessageDelayed(message, delay);
		}
	}

}
