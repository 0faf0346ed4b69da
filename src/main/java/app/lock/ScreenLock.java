/*
 * Gates the app behind a four-digit lock code. A lifecycle callback counts started activities and
 * sets lockRequired when the app leaves the foreground or the screen turns off. On each resume of
 * a non-exempt activity, checkAndPromptUnlock decides whether to launch InputPasswordActivity.
 * That decision combines lockRequired, the skipNextLock flag and a ten-minute idle window measured
 * from lastActivityTime. The code is kept only as a salted digest in the session settings, and
 * registerLifecycle must run before any counting or prompting happens.
 */
package app.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.account.LoginActivity;
import com.qihoo.cloudisk.function.set.lock.activity.InputPasswordActivity;
import com.qihoo.cloudisk.videoplayer.VideoPlayerActivity;

import app.manager.GlobalManager;
import app.backup.common.PreferenceStore;
import app.common.dialog.DigestUtils;
import app.common.dialog.MediaFiles;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenLock {
	public static String codeKey = "PARAM_SCREEN_LOCK_CODE";
	public static String validKey = "PARAM_SCREEN_LOCK_VALID";
	public static String codeHashKey = "param_screen_lock_code_v2";
	public static String salt = "SALT_PLACEHOLDER";
	public static long lockTimeout = 10 * 60000;
	public static long lastActivityTime = 0;

	/**
	 * Starts true, so the first checked resume with a code set prompts; in this class it is
	 * lowered only when skipNextLock is set.
	 */
	public final static AtomicBoolean lockRequired = new AtomicBoolean(true);
	public final static AtomicBoolean lockEnabled = new AtomicBoolean(false);
	// 下次跳过锁定
	public final static AtomicBoolean skipNextLock = new AtomicBoolean(false);
	public static int activityCount = 0;

	public static int getActivityCount() {
		return activityCount;
	}

	public static int setActivityCount(int value) {
		activityCount = value;
		return activityCount;
	}

	// 返回递减前的计数
	public static int decrementActivityCount() {
		// Post-decrement: a count of 1 returns 1 and leaves 0.
		return activityCount--;
	}

	public static boolean isExemptActivity(Activity activity) {
		return isSplashOrLogin(activity);
	}

	public static void skipNextLock() {
		skipNextLock.set(true);
	}

	/**
	 * 是否已登录并设置了锁屏密码
	 * 
	 * @return
	 */
	public static boolean isLockEnabled() {
		if (!GlobalManager.getInstance().isLoggedIn()) {
			return false;
		}
		PreferenceStore preferences = GlobalManager.getSession().settings;
		if (preferences == null) {
			return false;
		}
		// A non-empty digest under codeHashKey is what enables the lock; once it exists, a legacy
		// plaintext code under codeKey is deleted so only the digest remains.
		String code = preferences.getString(codeHashKey, "");
		String oldCode = preferences.getString(codeKey, "");
		boolean codeVisible = !TextUtils.isEmpty(code);
		/** 清掉旧版密码 */
		if (codeVisible && !TextUtils.isEmpty(oldCode)) {
			preferences.remove(codeKey);
		}
		return codeVisible;
	}

	/**
	 * 验证密码
	 * 
	 * @param password
	 * @return
	 */
	public static boolean verifyCode(String password) {
		try {
			if (password == null || password.equals("") || password.length() != 4) {
				return false;
			}
			GlobalManager.getInstance();
			PreferenceStore preferences = GlobalManager.getSession().settings;
			String code = preferences.getString(codeHashKey, "");
			String encryollok = hashPassword(password);
			return encryollok.equals(code);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置或清除密码
	 * 
	 * @return
	 */
	public static boolean setLockCode(String password) {
		try {
			GlobalManager.getInstance();
			PreferenceStore preferences = GlobalManager.getSession().settings;
			// A four-character string that passes MediaFiles.isDigits is stored, and null or ""
			// turns the lock off and returns true; anything else, e.g. "12a4" or "123", returns
			// false and keeps the stored code.
			if (password == null || password.length() != 4 || !MediaFiles.isDigits(password)) {
				// 空密码则关闭锁屏
				if (password == null || password.equals("")) {
					preferences.remove(codeHashKey);
					preferences.remove(codeKey);
					preferences.remove(validKey);
					return true;
				}
				return false;
			} else {
				String hashPassword = hashPassword(password);
				preferences.putString(codeHashKey, hashPassword);
				preferences.remove(codeKey);
				preferences.putBoolean(validKey, true);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean shouldLock(Context context) {
		// Locks when no activity is started, as after the last one stops, or when the device is
		// not interactive, as when the screen goes off with the app still visible.
		return activityCount <= 0 || !isScreenOn(context);
	}

	/**
	 * 注册生命周期回调
	 * 
	 * @param application
	 */
	public static void registerLifecycle(Application application) {
		activityCount = 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle arg1) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				if (!isExemptActivity(activity)) {
					checkAndPromptUnlock(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// A count at or below zero restarts at 1, so a count pushed negative by earlier
				// stops cannot keep the app looking backgrounded.
				setActivityCount(getActivityCount() > 0 ? getActivityCount() + 1 : 1);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				lastActivityTime = System.currentTimeMillis();
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// Decrementing first lets shouldLock see the count after this stop. Going from A
				// to B starts B before A stops, so the count goes 1, 2, 1 and nothing locks;
				// stopping the last activity gives 0 and sets lockRequired.
				decrementActivityCount();
				if (!isExemptActivity(activity)) {
					updateLockState(activity);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle arg1) {
			}
		});
	}

	public static void updateLockState(Activity activity) {
		if (!isLockEnabled()) {
			return;
		}
		if (shouldLock(activity)) {
			lockRequired.set(true);
		}
	}

	/**
	 * 在前台输入密码
	 * 
	 * @param currentActivity
	 */
	public static void checkAndPromptUnlock(Activity currentActivity) {
		// The previous time is read and then overwritten before any early return, so every call
		// restarts the idle window, whether it prompts or not.
		long preTime = lastActivityTime;
		long now = System.currentTimeMillis();
		lastActivityTime = now;
		// The skip flag clears lockRequired and stays set until clearSkipNextLock runs.
		if (skipNextLock.get()) {
			lockRequired.set(false);
			return;
		}
		if (isExcludedActivity(currentActivity)) {
			return;
		}
		if (!isLockEnabled()) {
			return;
		}
		// 未要求锁定且未超时，则不解锁
		if ((!lockRequired.get()) && now >= preTime && now - preTime <= lockTimeout) {
			return;
		}
		// 当时间超时时，开启解锁
		lockRequired.set(true);
		InputPasswordActivity.start(currentActivity);
	}

	/**
	 * 清除跳过锁定标记
	 */
	public static void clearSkipNextLock() {
		skipNextLock.set(false);
	}

	/**
	 * 密码前后加盐后取摘要
	 * 
	 * @param password
	 * @return
	 */
	public static String hashPassword(String password) {
		// setLockCode and verifyCode both rely on this, so changing salt makes every stored code
		// fail to match.
		return DigestUtils.md5Hex(salt + password + salt);
	}

	public static final boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return pm.isScreenOn();
		} else {
			return pm.isInteractive();
		}
	}

	public static boolean isSplashOrLogin(Activity activity) {
		if (activity instanceof SplashActivity) {
			return true;
		}
		if (activity instanceof LoginActivity) {
			return true;
		}
		return false;
	}

	/**
	 * Screens where checkAndPromptUnlock never prompts, including the password screen itself so it
	 * cannot prompt over itself, and a plugin player matched by its fully qualified class name.
	 */
	public static boolean isExcludedActivity(Activity activity) {
		if (activity instanceof SplashActivity) {
			return true;
		}
		if (activity instanceof InputPasswordActivity) {
			return true;
		}
		if (activity instanceof VideoPlayerActivity) {
			return true;
		}
		if (TextUtils.equals(activity.getClass().getName(), "com.qvod.plugin.for_360yunpan.activity.PluginPlayerActivity")) {
			return true;
		}
		return false;
	}
}
