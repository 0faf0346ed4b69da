package com.qihoo.xstmcrack.localparse.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储数据
 */
public class ConfigStore {

	/**
	 * Keeps the Context of the first getInstance call; later contexts are ignored.
	 */
	private static ConfigStore instance;
	private SharedPreferences prefs;
	private ConfigStore(Context context) {
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}

	/**
	 * Each setter uses commit, so the value is written before the method returns.
	 */
	public void setLibMd5(String libmd5) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibMd5", libmd5);
		editor.commit();
	}
	public String getLibMd5() {
		// Every getter returns "" when the key has never been stored.
		return prefs.getString("LibMd5", "");
	}

	public void setLibInfo(String libinfo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibInfo", libinfo);
		editor.commit();
	}
	public String getLibInfo() {
		return prefs.getString("LibInfo", "");
	}

	public void setLibRobotMd5(String librobotmd5) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibRobotMd5", librobotmd5);
		editor.commit();
	}
	public String getLibRobotMd5() {
		return prefs.getString("LibRobotMd5", "");
	}

	public void setLibRobotInfo(String librobotinfo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibRobotInfo", librobotinfo);
		editor.commit();
	}
	public String getLibRobotInfo() {
		return prefs.getString("LibRobotInfo", "");
	}

	/**
	 * Per-site keys: site "abc" is stored as "LibSiteMd5_abc".
	 */
	public void setLibSiteMd5(String site, String libsitemd5) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibSiteMd5_"+site, libsitemd5);
		editor.commit();
	}
	public String getLibSiteMd5(String site) {
		return prefs.getString("LibSiteMd5_"+site, "");
	}

	/**
	 * Stored as "LibSiteInfo_" plus site, so each site has its own entry.
	 */
	public void setLibSiteInfo(String site, String libsiteinfo) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LibSiteInfo_"+site, libsiteinfo);
		editor.commit();
	}
	public String getLibSiteInfo(String site) {
		return prefs.getString("LibSiteInfo_"+site, "");
	}
}
