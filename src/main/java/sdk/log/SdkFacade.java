/*
 * Sets up analytics and local logging for the app, and forwards page, event and request reports to
 * SdkCore using the stored Application. init must run first. It stores the application, configures
 * LDSdk and ConfigStore, sets the READ_PHONE_STATE flag to false, prepares SdkCore and starts
 * LogFileWriter. Request and response tracing writes JSON entries to the local log file only while
 * the "log_enable" preference in "loginfo" is true. traceRequest returns the trace id it wrote,
 * and traceResponse writes a given id together with the error details.
 */
package sdk.log;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

import sdk.stat.agent.permission.PermissionChecker;
import sdk.stat.agent.core.ConfigStore;
import sdk.stat.agent.core.SdkCore;
import sdk.account.base.common.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SdkFacade {
    public static SdkFacade instance;
    public static Application application;

    /**
     * The instance is created lazily without synchronization. The static application field is
     * shared by all callers and is set only by init.
     */
    public static SdkFacade getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }
        return instance;
    }

    /**
     * The same appKey is given to both LDSdk and ConfigStore, and debug mode is switched on
     * unconditionally.
     */
    public static void init(Application application, String appKey, String channel, String chanId) {
        SdkFacade.application = application;
        LDSdk.init(application, new LDConfig().setAppkey(appKey).enableLog());
        ConfigStore.setAppKey(application.getApplicationContext(), appKey);
        ConfigStore.setChannel(channel);
        ConfigStore.setDebugMode(true);
        // READ_PHONE_STATE is marked false in both ConfigStore and PermissionChecker.
        ConfigStore.putFlag(Manifest.permission.READ_PHONE_STATE, false);
        PermissionChecker.setPermissionFlag(Manifest.permission.READ_PHONE_STATE, false);
        SdkCore.initContext(application.getApplicationContext());

        SdkCore.setLogEnabled(application, false);
        SdkCore.setChannelId(application.getApplicationContext(), chanId);
        SdkCore.initNetwork(application);
        SdkCore.initStorage(application);
        // LogFileWriter is started last with the application, which gives trace entries their
        // cache directory.
        LogFileWriter.init(application);
    }

    /**
     * The preference is read on every trace call, so changing it takes effect at once; before init
     * this returns false.
     */
    public boolean isLogEnabled() {
        if (application == null) {
            return false;
        }
        SharedPreferences logSp = application.getSharedPreferences("loginfo", Context.MODE_PRIVATE);
        return logSp.getBoolean("log_enable", false);
    }

    public void postRequest(Context context, String product, HashMap<String, String> data) {
        SdkCore.postRequest(context, product, data);
    }

    /**
     * Both src helpers use the application stored by init as context and as the source for the
     * "src" value.
     */
    public void postWithSrc(String product) {
        HashMap<String, String> data = new HashMap<>();
        data.put("src", SdkCore.getSrc(application));
        postRequest(application, product, data);
    }

    /**
     * The caller's map is modified: its "src" entry is set or overwritten before sending.
     */
    public void postWithParams(String product, HashMap<String, String> params) {
        params.put("src", SdkCore.getSrc(application));
        postRequest(application, product, params);
    }

    /** A page of the account screens is shown (onPageEnd when it goes away). */
    public void onPageStart(String page) {
        SdkCore.onPageStart(application, page);
    }

    public void onPageEnd(String page) {
        SdkCore.onPageEnd(application, page);
    }

    public void sendEvent(String event) {
        SdkCore.sendEvent(application, event);
    }

    public void sendClick(String event) {
        SdkCore.sendClick(application, event);
    }

    public String traceRequest(String uri) {
        if (!isLogEnabled()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formatDate = format.format(new Date());
        String traceid = null;
        JSONObject jb = new JSONObject();
        try {
            // Math.random() is in [0,1), so (1 + r) * 1000 rounds to a value from 1000 to 2000.
            // For example, r = 0.4567 gives 1456.7, which rounds to 1457, and the id becomes
            // src_and_1457_ followed by the current epoch milliseconds.
            long random = Math.round((1 + Math.random()) * 1000);
            traceid = "src_and_" + random + "_" + System.currentTimeMillis();
            jb.put("traceid", traceid);
            jb.put("time", formatDate);
            jb.put("req", uri);
            LogFileWriter.writeLog(jb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null only when logging is disabled, since the id is assigned before any
        // JSON step can fail.
        return traceid;
    }

    public void traceResponse(String response, String traceid) {
        if (!isLogEnabled()) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formatDate = format.format(new Date());
        try {
            // The response must be JSON text; anything else throws, is caught, and nothing is
            // written.
            JSONObject resObj = new JSONObject(response);
            String err = resObj.optString("errno");
            //成功不需要上报
            if ("0".equals(err)) {
                return;
            }
            // Only non-success replies get this far, and a missing errno reads as an empty string,
            // so it counts as a failure.
            String errmsg = resObj.optString("errmsg");
            JSONObject jhead = new JSONObject();
            jhead.put("traceid", traceid);
            jhead.put("time", formatDate);

            JSONObject jberror = new JSONObject();
            // Device details are gathered only for failures, and the network type is added only
            // when init has stored an application.
            jberror.put("mobile", Build.BOARD + "  " + Build.MODEL);
            jberror.put("os", Build.VERSION.RELEASE);
            jberror.put("sdkversion", Build.VERSION.SDK_INT);
            if (application != null) {
                jberror.put("net", NetworkUtil.getNetworkType(application));
            }
            jberror.put("err", errmsg);
            jhead.putOpt("error", jberror);
            LogFileWriter.writeLog(jhead.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
