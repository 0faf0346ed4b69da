package com.qihoo.xstmcrack.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler
{
	private static Handler mainHandler;

	/**
	 * Created on first use and bound to the main looper, so posted work runs on the UI thread.
	 */
	public static Handler getMainHandler()
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

}
