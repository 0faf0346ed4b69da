/*
 * Switches the signed-in account to another enterprise by logging in again with the same user
 * name, phone and email but a target eid. On success switchCompany posts bus events, resets local
 * user data through clearLocalData, and notifies first the static pendingCallback and then the
 * per-call callback. On error it shows a toast, resets local data, calls the error listener and
 * the pending callback's onCancel. switchCompanyWithCallback stores its callback in
 * pendingCallback and passes no per-call callback. pendingCallback stays set until clearCallback.
 */
package galterix;

import android.app.Activity;

import com.hwangjr.rxbus.RxBus;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import app.cloud.client.feature.account.AccountManager;
import account.net.ResultCallback;
import weltatro.account.model.BaseLoginInfo;
import weltatro.account.model.WeltatroUser;
import app.account2.SessionManager;
import app.ui.dialog.CurrentDialog;
import app.common.dialog.ToastUtils;
import app.manager.GlobalManager;
import cloud.galrotro.sync.UploadedSyncCache;
import cloud.galrotro.sync.UploadedSyncHolder;
import cloud.galrotro.sync.model.CloudAccount;

public class CompanySwitcher {

    public interface SwitchCallback {
        void onCancel();

        void onSuccess();
    }

    public interface SwitchErrorListener {
        void onError(int errorCode, String message);
    }

    /**
     * Shared across calls. switchCompanyWithCallback sets it and only clearCallback clears it, so
     * a later switch still notifies the same callback.
     */
    public static SwitchCallback pendingCallback;

    public static void clearSession() {
        clearLocalData();
    }

    public static SwitchCallback getCallback() {
        return pendingCallback;
    }

    public static void cancelSwitch() {
        notifyCancel();
    }

    public static void clearCallback() {
        pendingCallback = null;
    }

    public static void notifyCancel() {
        SwitchCallback callback = pendingCallback;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void switchCompany(final Activity activity, String targetEid, final boolean appLaunch, final SwitchCallback callback, final SwitchErrorListener errorListener) {
        CurrentDialog.showLoading(activity);
        SessionManager.stopBackupTasks(activity);
        app.account.AccountManager.getInstance().getLoginService().login(new BaseLoginInfo(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getPhone(), AccountManager.getInstance().getEmail(), targetEid), new ResultCallback<WeltatroUser>() {
            @Override
            public void onSuccess(WeltatroUser user) {
                // The order is the sdkLogout event, then the local data reset, then the success
                // event, then the callbacks.
                RxBus.get().post("sdkLogout", new Object());
                CompanySwitcher.clearSession();
                RxBus.get().post("TAG_SWITCH_COMPANY_SUCCESS", new Object());
                if (CompanySwitcher.getCallback() != null) {
                    CompanySwitcher.getCallback().onSuccess();
                }
                CurrentDialog.dismissCurrent();
                // For a switch during app launch, the splash activity finishes with a result, and
                // login_success and the per-call callback are skipped.
                if (appLaunch) {
                    SplashActivity.finishWithCreateResult(activity, true);
                    return;
                }
                RxBus.get().post("login_success", user);
                SwitchCallback cb = callback;
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                ToastUtils.showErrorText(activity, errMsg);
                // Local data is reset even on failure, for whichever account AccountManager
                // reports at that moment.
                CompanySwitcher.clearSession();
                SwitchErrorListener listener = errorListener;
                if (listener != null) {
                    listener.onError(errorCode, errMsg);
                }
                CurrentDialog.dismissCurrent();
                CompanySwitcher.cancelSwitch();
                // On failure outside launch, login_success is posted again with the existing
                // session if there is one.
                if (appLaunch) {
                    SplashActivity.finishWithCreateResult(activity, true);
                } else if (AccountManager.getInstance().getSession() != null) {
                    RxBus.get().post("login_success", AccountManager.getInstance().getSession());
                }
            }
        });
    }

    public static void clearLocalData() {
        // Reads the SDK user before onUserLogout, then logs that user back in with the writable
        // database. It writes user name and phone back into the cache keys "q" and "t", and
        // finally clears the image and video sync for the current email and user id.
        SDKUser sdkUser = AccountManager.getInstance().getSdkUser();
        GlobalManager.getInstance().onUserLogout(App.getInstance());
        GlobalManager.getInstance().onUserLogin(sdkUser, DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase());
        GlobalManager.getInstance().getLocalCache().put("q", AccountManager.getInstance().getUserName());
        GlobalManager.getInstance().getLocalCache().put("t", AccountManager.getInstance().getPhone());
        UploadedSyncHolder syncHolder = UploadedSyncCache.getSync(new CloudAccount(AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId()));
        syncHolder.imgSync.clearAccount();
        syncHolder.videoSync.clearAccount();
    }

    public static void switchCompanyWithCallback(Activity activity, String eid, boolean appLaunch, SwitchCallback callback) {
        CompanySwitcher.pendingCallback = callback;
        CompanySwitcher.switchCompany(activity, eid, appLaunch, null, null);
    }
}
