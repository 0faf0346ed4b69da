/*
 * Sends Android debug logs only while a shared static switch is on.
 */
package com.qihoo.cloudisk.webkit;

import android.util.Log;

public class DebugLog {
	public static boolean debugEnabled = false;

	public static int debug(String tag, String msg) {
		int nRet = 0;
		if (debugEnabled) {
			nRet = Log.d(tag, msg);
		}
		// Returns 0 when disabled, otherwise Log.d's return value.
		return nRet;
	}
}
