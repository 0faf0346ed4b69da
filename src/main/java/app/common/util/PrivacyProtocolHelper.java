/*
 * Decides when to show the privacy protocol screen and records the user's agreement. markAgreed
 * stores an agreed flag and the protocol version the remote config reports. checkProtocolVersion
 * compares that stored version with the remote one, and showProtocolIfNotAgreed checks the flag.
 * Both show paths start PrivacyProtocolActivity for result with request code 100, so the calling
 * activity gets the outcome in onActivityResult.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.cloudisk.base.PrivacyProtocolActivity;

import app.account.AccountManager;
import app.backup.SharedPrefs;
import app.config.RemoteConfigManager;
import weltatro.account.model.UserDetail;

/**
 * 隐私协议辅助类
 */
public class PrivacyProtocolHelper {

    public static String agreedKey = "user_privacy_protocol_agreed";
    public static String versionKey = "privacy_protocol_version";

    /**
     * 标记用户已同意协议
     * @param context Context
     */
    public static void markAgreed(Context context) {
        SharedPrefs.putBoolean(agreedKey, true);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the version the remote config reports at this moment; if the remote version later
        // rises, checkProtocolVersion prompts again.
        int latestVersion = RemoteConfigManager.getInstance().getPrivacyVersion();
        pref.edit().putInt(versionKey, latestVersion).apply();
    }

    /**
     * 检查用户已经同意的当前隐私协议的版本，如果版本不是最新且能取得当前用户则显示隐私协议
     * @param activity Activity
     */
    public static void checkProtocolVersion(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        UserDetail userInfo = null;
        try {
            // Any failure here, e.g. no current user, is swallowed and leaves userInfo null, which
            // suppresses the prompt.
            userInfo = AccountManager.getInstance().getCurrentUser().getUserDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int agreedVersionId = pref.getInt(versionKey, -1);
        int latestVersionId = RemoteConfigManager.getInstance().getPrivacyVersion();
        // The default -1 means no version was stored, so any positive remote version prompts.
        // Example: stored 2 and remote 3 prompts, while remote 0 never does.
        if (latestVersionId > 0 && latestVersionId > agreedVersionId && userInfo != null) {
            Intent intent = new Intent(activity, PrivacyProtocolActivity.class);
            // Only this path marks the intent with "fromMain".
            intent.putExtra("fromMain", true);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 如果用户没有同意协议，则显示用户协议
     * @param activity Activity
     * @return 是否显示了协议
     */
    public static boolean showProtocolIfNotAgreed(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isAgreed = pref.getBoolean(agreedKey, false);
        if (!isAgreed) {
            Intent intent = new Intent(activity, PrivacyProtocolActivity.class);
            activity.startActivityForResult(intent, 100);
            return true;
        }
        return false;
    }
}
