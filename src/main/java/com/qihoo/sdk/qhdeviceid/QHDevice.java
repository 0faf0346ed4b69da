/*
 * Produces device identifiers by numeric type and keeps some of them persisted in several stores.
 * Each identifier family has its own DeviceIdCache with a settings, a preferences and a file
 * store, built lazily, loaded once and held in a static field. getDm1Cache builds the DM1 cache
 * that initialize, saveDeviceId, saveDm1, reset and the DM1 branch of getDeviceId all share.
 * getDeviceId starts one static file watcher on its first call and then dispatches on the type,
 * hashing raw values before caching them. init only sets static configuration, and permission
 * switches sit in a static map that checkPermission reads.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.core.sdk.deviceid.AuthLoginDialog;
import app.core.sdk.deviceid.DeviceFileWatcher;
import app.core.sdk.deviceid.DeviceIdCache;
import app.core.sdk.deviceid.DevicePrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 获取设备号
 *
 */
public class QHDevice {

    /**
     * This and the next two caches are created inside getDeviceId under the class lock on the
     * first request for their type, then reused for the life of the process.
     */
    public static DeviceIdCache androidIdCache;
    public static DeviceIdCache imeiCache;
    public static DeviceIdCache serialCache;
    /**
     * Created only by the synchronized getDm1Cache, so concurrent first calls cannot build two
     * instances.
     */
    public static DeviceIdCache dm1Cache;
    /**
     * Type codes accepted by getDeviceId(Context, int); its switch also handles the bare values 1,
     * 2, 5, 6, 7 and 9, and any other value returns an empty string.
     */
    public static final int IDT_DM1 = 24;
    public static final int IDT_M1 = 20;
    public static final int IDT_M2 = 21;
    public static final int IDT_QDID = 23;

    public static final String sdkVersion = "2.6.7_1";

    /**
     * Maps each legacy type to the int code getDeviceId switches on; the MAC and QDID codes have
     * no case there and reach the default branch, which returns an empty string.
     */
    @Deprecated
    public static enum DataType {

        IMEI(IDT_M1),
        AndroidID(1),
        SerialNo(2),
        MAC(3),

        M2(IDT_M2),

        QDID(IDT_QDID),;

        private final int value;

        private DataType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Replaced by init only when it is given a non-empty channel.
     */
    public static String channel = "360";
    public static boolean enabled = false;
    /**
     * Stays 0 unless init receives a positive value, which is capped at 180.
     */
    public static int cacheDays = 0;

    /**
     * Keys that are missing count as allowed; see checkPermission.
     */
    public static final Map<String, Boolean> permissionControls = new HashMap<String, Boolean>();

    /**
     * volatile so that the double-checked creation in getDeviceId shows other threads a fully
     * built watcher.
     */
    public static volatile DeviceFileWatcher watcher = null;

    /**
     * 全局init，同步生成设备号并保存
     *
     * @param context
     */
    public static void initialize(Context context) {
        // Runs synchronously on the caller's thread; reset runs the same work on the executor
        // instead.
        saveDeviceId(context);
    }

    /**
     * 添加应用的权限控制
     * @param permission
     */
    public static void addPermissionControl(String permission, Boolean state) {
        permissionControls.put(permission, state);
    }

    /**
     * On the first call only, it adds the stores and loads them before returning, so every caller
     * sees the persisted values.
     */
    public static synchronized DeviceIdCache getDm1Cache(Context context) {
        if (dm1Cache == null) {
            dm1Cache = new DeviceIdCache();
            dm1Cache.addStore(new DeviceIdCache.SettingsStore(context, true, "DC_DeviceId_D_M1"));
            dm1Cache.addStore(new DeviceIdCache.PrefsStore(context, true, "SP_DM1"));
            dm1Cache.addStore(new DeviceIdCache.FileStore(context, true, ".deviceId", "FILE_DM1"));
            dm1Cache.load();
        }
        return dm1Cache;
    }

    public static void saveDm1(Context context) {
        // Builds and loads the DM1 cache first if needed, then has it sync its stores.
        getDm1Cache(context).sync();
    }

    /**
     * 读取权限控制状态
     *
     * @param permission 权限
     */
    public static boolean checkPermission(final String permission) {
        Boolean enabled = permissionControls.get(permission);
        // Only an explicit FALSE denies: a missing entry or a null value both mean allowed, e.g.
        // after addPermissionControl(p, false), checkPermission(p) is false.
        return enabled == null || enabled.booleanValue();
    }

    /**
     * 提前保存M1
     *
     * @param context
     */
    public static void saveDeviceId(final Context context) {
        DeviceIdCache cache = getDm1Cache(context);
        String imei = AuthLoginDialog.getImei(context);
        // Only a non-empty IMEI is hashed and stored; otherwise the DM1 cache keeps whatever it
        // loaded.
        if (!TextUtils.isEmpty(imei)) {
            cache.set(AuthLoginDialog.hash(imei));
        }
    }

    @Deprecated
    public static String getDeviceId(final Context context, final DataType type) {
        // Passes the enum's int code, e.g. IMEI becomes IDT_M1; the overload switches to the
        // application context itself.
        return getDeviceId(context.getApplicationContext(), type.getValue());
    }

    @Deprecated
    public static String getDeviceId(final Context context, final int idType) {

        // The caches and watcher are static and receive this context, so the application context
        // is used rather than the caller's.
        final Context ctx = context.getApplicationContext();
        try {
            // Double-checked locking: the first caller creates and starts the watcher once, and
            // later calls skip the lock through the outer null check.
            if (watcher == null) {
                synchronized (QHDevice.class) {
                    if (watcher == null) {
                        watcher = new DeviceFileWatcher(ctx, DevicePrefs.getWatchPath(ctx));
                        watcher.startWatching();
                    }
                }
            }

            // Each branch catches its own Throwable, logs it and breaks to the final return, so a
            // failure yields an empty string and never an exception.
            switch (idType) {
                case IDT_M1:
                    try {
                        synchronized (QHDevice.class) {
                            // The lock covers only building and loading the cache; the reads and
                            // writes that follow run outside it.
                            if (imeiCache == null) {
                                imeiCache = new DeviceIdCache();
                                imeiCache.addStore(new DeviceIdCache.SettingsStore(ctx, false, "360DC_DeviceId_IMEI"));
                                imeiCache.addStore(new DeviceIdCache.PrefsStore(ctx, false, "IMEI"));
                                imeiCache.addStore(new DeviceIdCache.FileStore(ctx, false, ".deviceId", "IMEI"));
                                imeiCache.load();
                            }
                        }
                        String imeiData = imeiCache.get();
                        // A cached value wins; only when the cache is empty is the raw IMEI read
                        // and hashed.
                        if (TextUtils.isEmpty(imeiData)) {
                            imeiData = AuthLoginDialog.getImei(ctx);
                            if (!TextUtils.isEmpty(imeiData)) {
                                imeiData = AuthLoginDialog.hash(imeiData);
                            } else if (SystemClock.elapsedRealtime() < 600000) {
                                AuthLoginDialog.log("QHDevice", "获取失败，系统可能未初始化", null);
                                return "";
                            }
                        }
                        // Writes back only a non-empty value, and only when the cache reports it
                        // is due; the time of the write is stored under "LastTime_" plus the type
                        // code, e.g. "LastTime_20".
                        if (!TextUtils.isEmpty(imeiData) && imeiCache.needsUpdate(ctx, idType)) {
                            imeiCache.set(imeiData);
                            DevicePrefs.putLong(ctx, "LastTime_" + idType, System.currentTimeMillis());
                        }
                        // Returns what the cache holds after the possible write, not imeiData
                        // directly.
                        return imeiCache.get();
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                case IDT_M2:
                    try {
                        return AuthLoginDialog.getM2(ctx);
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                // Reads the shared DM1 cache; when it is empty, the hashed IMEI, or the empty
                // result if none, is stored and returned.
                case IDT_DM1: {
                    try {
                        DeviceIdCache cache = getDm1Cache(ctx);
                        String deviceId = cache.get();
                        if (TextUtils.isEmpty(deviceId)) {
                            String imeiData = AuthLoginDialog.getImei(ctx);
                            if (!TextUtils.isEmpty(imeiData)) {
                                imeiData = AuthLoginDialog.hash(imeiData);
                            }
                            deviceId = imeiData;
                            cache.set(deviceId);
                        }
                        return deviceId;
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                }
                // Cases 5, 6 and 7 return raw values straight from AuthLoginDialog, with no cache
                // and no hashing.
                case 5:
                    try {
                        return AuthLoginDialog.getAndroidId(ctx);
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                case 6:
                    try {
                        return AuthLoginDialog.getSerialNo(ctx);
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                case 7:
                    try {
                        return AuthLoginDialog.getImei(ctx);
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                case 1:
                    try {
                        synchronized (QHDevice.class) {
                            if (androidIdCache == null) {
                                androidIdCache = new DeviceIdCache();
                                androidIdCache.addStore(new DeviceIdCache.SettingsStore(ctx, true, "360DC_DeviceID"));
                                androidIdCache.addStore(new DeviceIdCache.PrefsStore(ctx, true, "360DC_DeviceID"));
                                androidIdCache.addStore(new DeviceIdCache.FileStore(ctx, true, ".iddata", null));
                                androidIdCache.load();
                            }
                        }

                        // The cache is passed in as a source of ids; sorting makes the joined
                        // string the same for the same set of ids.
                        final List<String> aids = AuthLoginDialog.getAndroidIds(ctx, androidIdCache);
                        Collections.sort(aids);
                        //逗号分隔放到cache中
                        final StringBuilder cdids = new StringBuilder();
                        String androidID = "";
                        for (final String id : aids) {
                            cdids.append(",").append(id);
                        }
                        if (cdids.length() > 0) {
                            androidID = cdids.substring(1);
                            AuthLoginDialog.log("QHDevice", "AndroidID=" + androidID, null);
                        }

                        // The cache always receives the full joined list, even when the value
                        // returned below is trimmed.
                        if (androidIdCache.needsUpdate(ctx, idType)) {
                            androidIdCache.set(androidID);
                            DevicePrefs.putLong(ctx, "LastTime_" + idType, System.currentTimeMillis());
                        }

                        // With more than 10 ids, the result becomes the default id plus up to 9
                        // others. E.g. 12 ids minus the default leave len 11; doubling gives 22
                        // entries, so a window of 9 starting at any random i below 11 stays in
                        // range by wrapping onto the copy.
                        if (aids.size() > 10) {
                            final String defAndroidID = AuthLoginDialog.getAndroidId(ctx);
                            aids.remove(defAndroidID);
                            final int len = aids.size();
                            aids.addAll(aids);

                            final int i = new Random().nextInt(len);

                            final StringBuilder append = new StringBuilder(defAndroidID);
                            for (int j = i; j < aids.size() && j < i + 9; j++) {

                                // indexOf checks for a substring, so an id is skipped if its text
                                // already appears anywhere in the string built so far.
                                if (append.indexOf(aids.get(j)) < 0) {
                                    append.append(",").append(aids.get(j));
                                }
                            }
                            androidID = append.toString();
                        }
                        return androidID;
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                // Returns the stored "M2" preference, or "" when none is saved.
                case 9:
                    try {
                        return DevicePrefs.getString(ctx, "M2", "");
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                // Works like the IMEI case but has no uptime guard, writes back even an empty
                // serial when the cache is due, and returns the local value rather than re-reading
                // the cache.
                case 2:
                    try {
                        synchronized (QHDevice.class) {
                            if (serialCache == null) {
                                serialCache = new DeviceIdCache();
                                serialCache.addStore(new DeviceIdCache.SettingsStore(ctx, false, "360DC_DeviceId_SerialNo"));
                                serialCache.addStore(new DeviceIdCache.PrefsStore(ctx, false, "SerialNo"));
                                serialCache.addStore(new DeviceIdCache.FileStore(ctx, false, ".deviceId", "SerialNo"));
                                serialCache.load();
                            }
                        }
                        String serial = serialCache.get();
                        if (TextUtils.isEmpty(serial)) {
                            serial = AuthLoginDialog.getSerialNo(ctx);
                            if (!TextUtils.isEmpty(serial)) {
                                serial = AuthLoginDialog.hash(serial);
                            }
                        }

                        if (serialCache.needsUpdate(ctx, idType)) {
                            serialCache.set(serial);
                            DevicePrefs.putLong(ctx, "LastTime_" + idType, System.currentTimeMillis());
                        }

                        return serial;
                    } catch (final Throwable e) {
                        AuthLoginDialog.log("QHDevice", "", e);
                    }
                    break;
                default:
                    return "";
            }
        } catch (Throwable ignore) {
            AuthLoginDialog.log("QHDevice", "", ignore);
        }
        return "";
    }

    /**
     * 初始化
     *
     * @param appkey
     * @param channel       渠道id,可以不传
     * @param cache_days    缓存有效期,0到180天
     * @param enabled       是否允许采集设备号
     */
    public static void init(final String appkey, final String channel, final int cache_days, final boolean enabled) {
        // A null or empty channel keeps the previous value.
        if (!TextUtils.isEmpty(channel)) {
            QHDevice.channel = channel;
        }
        // Non-positive values leave cacheDays unchanged; e.g. 365 becomes 180 and 30 stays 30.
        if (cache_days > 0) {
            int days = cache_days;
            if (days > 180) {
                days = 180;
            }
            if (days < 0) {
                days = 0;
            }
            QHDevice.cacheDays = days;
        }
        // Assigned on every call, whatever the other arguments are.
        QHDevice.enabled = enabled;
    }

    /**
     * 重置某设备号
     *
     * @param context
     * @param idType
     */
    public static void reset(Context context, final int idType) {
        try {
            final Context appContext = context.getApplicationContext();
            // Returns at once and does the work on the shared executor; only IDT_DM1 does
            // anything, by re-running initialize, and a failed submission is swallowed.
            AuthLoginDialog.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (idType == IDT_DM1) {
                            initialize(appContext);
                        }
                    } catch (Throwable e) {
                        AuthLoginDialog.log("QHDevice", "reset", e);
                    }
                }
            });
        } catch (Throwable e) {
            //ignore
        }
    }
}
