/*
 * Process-wide holder of the logged-in user's session and of the transfer, cache and backup
 * components built from it. init must run before onUserLogin so the static application is set.
 * onUserLogin fills the session, creates the ErrorHandler and the legacy components, and starts
 * backup. Most components are created lazily by their getters and registered with userMeta, and
 * each download or upload manager is bound to its TransferFacade by whichever of the pair is
 * created second. onUserLogout pauses work and calls markDestroyed, which reaches the components
 * in getListeners; release then frees them and drops the references.
 */
package app.manager;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.cloudisk.sdk.core.net.NetworkMonitor;
import com.qihoo.cloudisk.sdk.core.sdcard.SDCardMonitor;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.core.util.PowerMonitor;

import app.async2.Lifecycle;
import app.cloud.disk.sdk.net.request.ApiRequester;
import app.async2.local.LocalCache;
import app.backup.AppSettings;
import app.backup.AutoBackupPrefs;
import app.backup.SdkConfig;
import app.backup.UserDirs;
import app.backup.UserSession;
import app.backup.media.BackupManager;
import app.backup.common.PreferenceStore;
import app.cloud.transfer.AccountHolder;
import app.cloud.transfer.NetworkStateManager;
import app.cloud.upload.UploadJobWrapper;
import app.common.dialog.AppUtils;
import app.common.util.ThreadUtils2;
import app.download.db.DownloadDbHelper;
import app.download.manager.DownloadManager2;
import app.log.LogHelper;
import app.net.api.error.TaskMonitor;
import app.net.api.error.detail.ApiErrorException;
import app.sync.cache.NullTaskCache;
import app.sync.cache.TaskCacheFacade;
import app.task.net.SpeedStats;
import transport.task.TransferFacade;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlobalManager implements Lifecycle {

    /**
     * Flushed by flushPendingWork during relogin. Null means there is nothing to flush.
     */
    public TaskMonitor taskMonitor;

    /**
     * Set by init, and read by onUserLogin for the database helper, preferences and the content
     * resolver.
     */
    public static Application application;

    public static GlobalManager instance;

    public ErrorListener errorListener;

    /**
     * Network listener hub, registered with NetworkMonitor in the constructor. Lazily created
     * managers are added to it.
     */
    public NetworkStateManager userMeta;

    /**
     * Per-user strings keyed by the user's qid followed by extra. release clears it.
     */
    public Map<String, String> userValues = new HashMap<String, String>();

    /**
     * Base session. Never to be null.
     */
    public UserSession session;

    public AccountHolder accountHolder;

    public LocalCache localCache;

    public BackupManager transferManager;

    public DownloadManager2 legacyStore;
    public UploadJobWrapper legacyTaskA;
    public ErrorHandler errorHandler;
    public DownloadManager2 networkTaskA;
    public UploadJobWrapper networkTaskB;

    /**
     * Creates the safe-box download manager on first use and binds it to the safe-box transport if
     * that exists. If it does not, getSafeBoxTransport binds the manager when the transport is
     * created.
     */
    public DownloadManager2 getNetworkTaskA() {
        if (networkTaskA == null) {
            networkTaskA = DownloadManager2.createSafeBoxManager(session);
            userMeta.addListener(networkTaskA);
            if (safeBoxTransport != null) {
                safeBoxTransport.bindTask(networkTaskA);
            }
        }

        return networkTaskA;
    }

    /**
     * Safe-box upload counterpart of getNetworkTaskA, bound with bindStore instead of bindTask.
     */
    public UploadJobWrapper getNetworkTaskB() {
        if (networkTaskB == null) {
            networkTaskB = UploadJobWrapper.createSafeBoxUploadJob(session);
            userMeta.addListener(networkTaskB);


            if (safeBoxTransport != null) {
                safeBoxTransport.bindStore(networkTaskB);
            }
        }

        return networkTaskB;
    }

    public TaskCacheFacade storeA;
    public TaskCacheFacade storeB;
    public TaskCacheFacade storeC;

    public TransferFacade transport;
    public TransferFacade safeBoxTransport;


    /**
     * Creates the default transport on first use and binds the legacy download and upload managers
     * that already exist. Managers created later bind themselves to it.
     */
    public final TransferFacade getTransport() {
        if (transport == null) {
            transport = new TransferFacade("transport");
            if (legacyStore != null) {
                transport.bindTask(legacyStore);
            }

            if (legacyTaskA != null) {
                transport.bindStore(legacyTaskA);
            }
        }
        return transport;
    }

    public NullTaskCache nullTaskCache;

    public final TransferFacade getSafeBoxTransport() {
        if (safeBoxTransport == null) {
            safeBoxTransport = new TransferFacade("safe_box_transport");

            if (networkTaskA != null) {
                safeBoxTransport.bindTask(networkTaskA);
            }

            if (networkTaskB != null) {
                safeBoxTransport.bindStore(networkTaskB);
            }


        }
        return safeBoxTransport;
    }


    /**
     * Type 4 selects the safe-box transport; every other value, including unknown ones, gets the
     * default transport.
     */
    public final TransferFacade getTransportByType(int type) {
        // type 4: safe box
        if (type == 4) {
            return getSafeBoxTransport();
        }
        return getTransport();
    }


    /**
     * Synchronized so only one instance is created. The constructor builds an empty session, so
     * the result is usable before login.
     */
    public static final synchronized GlobalManager getInstance() {
        if (instance == null) {
            instance = new GlobalManager(application);
        }
        return instance;
    }


    /**
     * Must run before onUserLogin, which uses the stored application. It also registers the power
     * and network monitors.
     */
    public static void init(Application context) {
        application = context;
        PowerMonitor.register(application);
        NetworkMonitor.getInstance().register(application);
    }

    public static Application getAppInstance() {
        return application;
    }

    /**
     * Never null once the instance exists, because the constructor creates the session. Its user
     * stays null until login.
     */
    public static UserSession getSession() {
        return getInstance().session;
    }

    public static Application getAppContext() {
        return application;
    }


    public GlobalManager(Context context) {
        // Created once per instance and reused across logins; onUserLogin refills its fields.
        session = new UserSession();

        userMeta = new NetworkStateManager(session);

        NetworkMonitor.getInstance().addListener(userMeta);
    }

    /**
     * Must run off the main thread; otherwise it throws IllegalStateException.
     */
    public void flushPendingWork() {
        if (ThreadUtils2.isMainThread()) {
            throw new IllegalStateException("can not execute in main thread");
        }

        if (taskMonitor != null) {
            taskMonitor.flush();
        }

    }

    public void setUser(SDKUser user) {
        session.user = user;
        // the API interceptors send this user's qid/eid/token
        ApiRequester.setUser(user);
    }

    public SDKUser getCurrentUser() {
        if (session != null) {
            return session.user;
        }
        return null;
    }


    /**
     * Created lazily. release drops it, so the next login builds a new one.
     */
    public AccountHolder getAccountHolder() {
        if (accountHolder == null) {
            accountHolder = new AccountHolder();
        }

        return accountHolder;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public void clearStopFlag() {
        stopped = false;
    }


    public void setTaskMonitor(TaskMonitor taskMonitor) {
        this.taskMonitor = taskMonitor;
    }

    /**
     * Set by markDestroyed and cleared at login. While it is true, isLoggedIn is false and
     * handleThrowable returns Integer.MIN_VALUE.
     */
    public boolean stopped = false;

    @Override
    public void markDestroyed() {

        LogHelper.debugWithTag ("global-manager", "############## Stopping GlobalManager.");
        this.stopped = true;

        // Each listener is stopped in its own try, so a failure in one does not skip the rest.
        // Null entries, for components never created, are passed over.
        for (Lifecycle listener : getListeners()) {
            try {
                if (listener != null) {
                    LogHelper.debugWithTag ("global-manager", "Stopping " + listener.getClass().getName());
                    listener.markDestroyed();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        LogHelper.debugWithTag ("global-manager", "############## GlobalManager Stopped");

    }

    @Override
    public boolean isDestroyed() {
        return stopped;
    }

    @Override
    public void release() {
        LogHelper.debugWithTag ("global-manager", "############## Destroying GlobalManager.");

        for (Lifecycle listener : getListeners()) {
            try {
                if (listener != null) {
                    LogHelper.debugWithTag ("global-manager", "Destroying " + listener.getClass().getName());
                    // Components are released only if markDestroyed ran first; otherwise this loop
                    // only logs.
                    if (isDestroyed()) {
                        listener.release();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The database helper is closed only while the session is not destroyed, and the user is
        // cleared along with it.
        if (session != null && session.dbHelper != null) {
            if (!session.isDestroyed()) {
                session.dbHelper.close();
                session.dbHelper = null;
                session.user = null;
            }
        }

        // Dropping these lets the lazy getters build fresh instances for the next login.
        storeA = null;
        storeB = null;
        legacyTaskA = null;
        transferManager = null;
        legacyStore = null;
        accountHolder = null;
        userValues.clear();

        LogHelper.debugWithTag ("global-manager", "############## GlobalManager Destroyed.");

    }


    /**
     * Needs a logged-in user. The key is the user's qid followed by extra, so each account keeps
     * its own value.
     */
    public void setUserValue(String value) {
        userValues.put(getCurrentUser().qid + getCurrentUser().extra, value);
    }

    public String getUserValue() {
        return userValues.get(getCurrentUser().qid + getCurrentUser().extra);
    }

    public final TaskCacheFacade getStoreA() {
        if (storeA == null) {
            storeA = TaskCacheFacade.forCache(session);
        }
        return storeA;
    }

    public final TaskCacheFacade getStoreB() {
        if (storeB == null) {
            storeB = TaskCacheFacade.forMemory(session);
        }
        return storeB;
    }

    /**
     * Type 1 gives the forCache store, type 4 the safe-box forDisk store, and any other value the
     * forMemory store.
     */
    public TaskCacheFacade getStoreForType(int type) {
        if (type == 1) {
            return getStoreA();
        }
        // type 4: safe box
        if (type == 4) {
            return getStoreC();
        }

        return getStoreB();
    }


    public final TaskCacheFacade getStoreC() {
        if (storeC == null) {
            storeC = TaskCacheFacade.forDisk(session);
        }

        return storeC;
    }

    /**
     * Type 4 gives the safe-box download manager; anything else gives the legacy one.
     */
    public DownloadManager2 getSafeStoreByType(int type) {
        if (type == 4) {
            return getNetworkTaskA();
        }
        return getLegacyStore();
    }


    /**
     * Same type rule as getSafeStoreByType, applied to the upload managers.
     */
    public UploadJobWrapper getNetworkTaskByType(int type) {
        if (type == 4) {
            return getNetworkTaskB();
        }

        return getLegacyTaskA();
    }


    @Deprecated
    public UploadJobWrapper getLegacyTaskA() {
        if (legacyTaskA == null) {
            legacyTaskA = UploadJobWrapper.createUploadJob(session);
            userMeta.addListener(legacyTaskA);
            if (transport != null) {
                transport.bindStore(legacyTaskA);
            }
        }

        return legacyTaskA;
    }


    @Deprecated
    public DownloadManager2 getLegacyStore() {
        if (legacyStore == null) {
            legacyStore = DownloadManager2.createDownloadManager(session);
            userMeta.addListener(legacyStore);
            if (transport != null) {
                transport.bindTask(legacyStore);
            }
        }
        return legacyStore;
    }

    public LocalCache getLocalCache() {
        if (localCache == null) {
            localCache = new LocalCache();
        }
        return localCache;
    }

    public BackupManager getTransferManager() {
        if (transferManager == null) {
            this.transferManager = new BackupManager(session);
        }
        return transferManager;
    }


    /**
     * Returns Integer.MIN_VALUE when no user is logged in or no handler exists; otherwise it
     * returns one of ErrorHandler's resolve codes.
     */
    public synchronized int handleThrowable(Throwable e) {
        if (isLoggedIn()) {
            if (errorHandler != null) {
                return errorHandler.handleError(e);
            }
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Holds only the legacy managers, the backup manager, stores A and B and nullTaskCache, any of
     * which may be null. storeC and the safe-box components are not in it, so markDestroyed and
     * release do not reach them.
     */
    public final Lifecycle[] getListeners() {


        Lifecycle[] listeners = {
                legacyStore,
                legacyTaskA,
                transferManager, storeA, storeB, nullTaskCache};
        AppUtils.asArray(listeners);

        return listeners;
    }

    /**
     * 登录成功时，初始化程序根目录信息。
     * Called when user logged in.
     *
     * @param user base user info. won't be null.
     */
    public void onUserLogin(SDKUser user, SQLiteDatabase db) {
        // Clearing the stop flag first makes isLoggedIn true as soon as setUser below sets the
        // user.
        stopped = false;
        // The file name is built from the qid, so each account gets its own database file.
        session.dbHelper = new DownloadDbHelper(application, "cloudisk__" + user.qid + ".db", null, 9);
        session.database = db;
        setUser(user);
        session.settings = new AppSettings(application, "user_" + user.qid);
        session.accountManager = new AutoBackupPrefs(application, PreferenceStore.forUser(user.qid, user.extra));
        session.userDirs = new UserDirs(user.qid, user.extra);
        // Depends on setUser above. The layout is <external dir>/<qid>/.c, with img and file
        // subfolders for the cache and temp directories.
        session.downloadDir = new File(new File(SdkConfig.getExternalDir(), session.user.qid), ".c");
        session.cacheDir = new File(session.downloadDir, "img");
        session.tempDir = new File(session.downloadDir, "file");
        session.resolver = application.getContentResolver();
        if (!session.tempDir.isDirectory()) {
            session.tempDir.mkdirs();
        }
        if (!session.cacheDir.isDirectory()) {
            session.cacheDir.mkdirs();
        }
        getAccountHolder().setSettings(session.settings);
        // API errors the handler cannot resolve first log the user out, then reach the listener if
        // one is set.
        errorHandler = new ErrorHandler(session, new ErrorHandler.ErrorCallback() {

            @Override
            public void onError(ApiErrorException e) {
                GlobalManager.getInstance().onUserLogout(application);
                if (errorListener != null) {
                    errorListener.onError(application, e);
                }
            }
        });


        if (user.eid == null) {
            user.eid = "";
        }

        clearStopFlag();

        SpeedStats.loadStats();
        // Creates the legacy components now, so getListeners sees them and they join userMeta
        // before backup starts.
        getLegacyStore();
        getTransferManager();
        getLegacyTaskA();
        getStoreA();
        getStoreB();


        LogHelper.debugWithTag("login", "User logged in. User dir is: " + session.userDirs.getFilesDir().toString());


        SDCardMonitor.checkSdcardAsync (application);
        // Starts backup last, once settings, directories and managers are in place.
        getTransferManager().startBackup();

    }


    /**
     * False after logout even though the session still holds the user, because markDestroyed sets
     * stopped.
     */
    public boolean isLoggedIn() {
        return !isDestroyed() && getCurrentUser() != null;
    }

    /**
     * 用户注销时回收数据和资源
     * Called when user logged out.
     * Cashes should be removed after logging out.
     */
    public void onUserLogout(Context context) {
        // Pauses and stops work before markDestroyed, touching only components that were already
        // created.
        if (legacyStore != null) {
            legacyStore.pauseAll();
        }

        if (legacyTaskA != null) {
            legacyTaskA.pause();
        }

        if (transferManager != null) {
            transferManager.stopBackup();
        }

        if (accountHolder != null) {
            accountHolder.clear();
        }

        AppUtils.cancelNotifications(context);
        getLocalCache().clear();


        markDestroyed();

        // Without a handler, handleThrowable returns Integer.MIN_VALUE until the next login
        // creates one.
        errorHandler = null;

    }


}
