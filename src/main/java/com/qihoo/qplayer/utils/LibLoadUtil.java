/*
 * Loads the common native library once, when the class is first initialized, and calls
 * QMediaPlayer.staticInit only if that load succeeded.
 */
package com.qihoo.qplayer.utils;

import com.qihoo.qplayer.QMediaPlayer;

public class LibLoadUtil {
	static {
		boolean loadSuccess = LibUtils.loadCommonLibrary();
		QihooLog.debug("LibLoadUtil", "loadCommonLibrary","loadSuccess:"+loadSuccess);
		if (loadSuccess) {
			QMediaPlayer.staticInit();
		}
	}

	public static void loadLib() {

	}

	public LibLoadUtil() {
	}

}
