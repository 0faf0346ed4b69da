/*
 * Process-wide list of player instances without duplicates, guarded by class-level
 * synchronization; the list is created lazily on the first put.
 */
package com.qihoo.qplayer.cache;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.utils.QihooLog;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerCachePool {
	public synchronized static void clear() {
		if (mPlayerPool != null) {
			mPlayerPool.clear();
		}
	}

	public synchronized static boolean putMediaPlayer(QMediaPlayer mediaPlayer) {
		final String METHOD_NAME = "putMediaPlayer";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...");
		boolean isSurccess = false;
		if (mPlayerPool == null) {
			mPlayerPool = new ArrayList<QMediaPlayer>();
		}
		// contains uses equals, so putting an instance that is already present returns false and
		// leaves the list unchanged.
		if (!mPlayerPool.contains(mediaPlayer)) {
			isSurccess = mPlayerPool.add(mediaPlayer);
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "isSurccess = " + isSurccess);
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...");
		return isSurccess;
	}

	public synchronized static boolean removeMediaPlayer(
			QMediaPlayer mediaPlayer) {
		final String METHOD_NAME = "removeMediaPlayer";
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "begin...");
		boolean isSurccess = false;
		// If no put has ever run, the pool is still null and this returns false; an instance that
		// is absent from an existing pool is logged and still counts as success.
		if (mPlayerPool != null) {
			if (mPlayerPool.contains(mediaPlayer)) {
				isSurccess = mPlayerPool.remove(mediaPlayer);
			} else {
				QihooLog.warn(CLASS_NAME, METHOD_NAME,
						"pool not found this mediaPlayer");
				isSurccess = true;
			}
		}
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "isSurccess = " + isSurccess);
		QihooLog.debug(CLASS_NAME, METHOD_NAME, "end...");
		return isSurccess;
	}

	private static List<QMediaPlayer> mPlayerPool;
	private static final String CLASS_NAME = "MediaPlayerCachePool";
}
