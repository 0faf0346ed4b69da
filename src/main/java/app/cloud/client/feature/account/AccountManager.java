/*
 * Wraps the app.account.AccountManager session in a process-wide singleton and turns its current
 * WeltatroUser into the strings, flags and objects other features read. init must run first: it
 * configures the underlying manager, keeps the context and session, and registers this object as
 * the session's ErrorListener so that onError can toast and log out. Most getters read
 * session.getCurrentUser() again on each call and fall back to an empty string, null or false when
 * the user or a nested field is missing, so no user data is held here. getVipStatus and
 * isTrialUsed work out their answers from the enterprise PayInfo.
 */
package app.cloud.client.feature.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import account.net.ErrorListener;
import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import weltatro.account.model.WeltatroUser;
import app.backup.SdkConfig;
import app.common.dialog.ToastUtils;
import app.account2.SessionManager;

public class AccountManager implements ErrorListener {
    /**
     * Null until init runs. Getters that dereference it without a check, such as getUserId, need
     * init first. isLoggedIn, isReady, isSessionValid, getSettings and getUserDetail return false
     * or null instead.
     */
    public app.account.AccountManager session;
    /**
     * Set by init and used by onError for the toast and the logout.
     */
    public Context context;

    /**
     * Leaves session and context null; the holder creates the one instance and init fills both
     * fields in.
     */
    public AccountManager() {
    }

    public static AccountManager getInstance() {
        return AccountManagerHolder.INSTANCE;
    }

    @Override
    public void onError(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showWithType(context,message,2);
        } else {
            ToastUtils.showWithType(context,context.getString(R.string.accout_mgr_login_info_expired),2);
        }
        SessionManager.logoutAndShowSplash(context);
    }

    /**
     * True only when the enterprise info and its PayInfo both exist and PayInfo.isVip() holds;
     * isVipMember reaches the same answer through getPayInfo2.
     */
    public boolean isVip() {
        if (getAccountInfo() == null) {
            return false;
        } else {
            PayInfo payInfo = getAccountInfo().getPayInfo();
            return payInfo != null && payInfo.isVip();
        }
    }

    public EnterpriseInfo getAccountInfo() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null ? currentUser.getEnterpriseDetail() : null;
    }

    /**
     * Returns the current user's eid, the same value as getEid. The result is never null: an empty
     * string when absent, which EnterpriseParamsInterceptor then leaves out of its cookie.
     */
    public String getUserId() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getEid() != null ? currentUser.getEid() : "";
    }

    public PayInfo getVipInfo() {
        WeltatroUser currentUser = session.getCurrentUser();
        if (currentUser == null) {
            return null;
        } else {
            EnterpriseInfo infoBean = currentUser.getEnterpriseDetail();
            return infoBean != null ? infoBean.getPayInfo() : null;
        }
    }

    /**
     * Returns the login name, like getLoginQ.
     */
    public String getUserName() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getLoginName() != null ? currentUser.getLoginName() : "";
    }

    /**
     * Returns the current user's qid, like getQid; EnterpriseParamsInterceptor sends it as qid.
     */
    public String getEmail() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getQid() != null ? currentUser.getQid() : "";
    }

    /**
     * Returns the login type, like getLoginT; it is sent as the "t" cookie value.
     */
    public String getPhone() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getLoginType() != null ? currentUser.getLoginType() : "";
    }

    /**
     * Returns the token, like getToken.
     */
    public String getAccessToken() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getToken() != null ? currentUser.getToken() : "";
    }

    /**
     * Copies the login fields into a new SDKUser. Returns null when there is no user or login
     * info, or when copying throws.
     */
    public SDKUser getSdkUser() {
        WeltatroUser currentUser = session.getCurrentUser();
        if (currentUser != null && currentUser.getLoginInfo() != null) {
            try {
                SDKUser sdkUser = new SDKUser();
                sdkUser.qid = currentUser.getLoginInfo().qid;
                // extra is the enterprise id every reader of SDKUser.extra sends or keys by (eid of the
                // file/transfer APIs, PreferenceStore.forUser(qid, eid), UserDirs).
                sdkUser.extra = currentUser.getLoginInfo().enterpriseId;

                sdkUser.token = currentUser.getLoginInfo().token;
                // extra and eid both get enterpriseId, so the two fields are equal on every
                // SDKUser built here.
                sdkUser.eid = currentUser.getLoginInfo().enterpriseId;
                return sdkUser;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the same value as getUserDetail.
     */
    public UserDetail getSettings() {
        if (session == null) {
            return null;
        } else {
            WeltatroUser currentUser = session.getCurrentUser();
            return currentUser != null ? currentUser.getUserDetail() : null;
        }
    }

    /**
     * Both the enterprise info and the user detail must exist, or the result is NOT_VIP. Then a
     * missing PayInfo gives NOT_VIP, isVip false gives EXPIRED, and a free trial gives
     * VALID_FREE_TRIAL before canExpand is looked at. For example, isVip true, isFreeTrial false
     * and canExpand "0" ends at VALID_NORMAL.
     */
    public VipStatus getVipStatus() {
        EnterpriseInfo accountInfo = getAccountInfo();
        UserDetail userSettings = getSettings();
        if (accountInfo != null && userSettings != null) {
            PayInfo payInfo = accountInfo.getPayInfo();
            if (payInfo == null) {
                return VipStatus.NOT_VIP;
            } else {
                if (payInfo.isVip()) {
                    if (payInfo.isFreeTrial()) {
                        return VipStatus.VALID_FREE_TRIAL;
                    }

                    // Only the exact string "1" reaches VALID_TOP_VIP; null or any other value
                    // stays VALID_NORMAL.
                    if (!"1".equals(payInfo.getCanExpand())) {
                        return VipStatus.VALID_NORMAL;
                    }

                    return VipStatus.VALID_TOP_VIP;
                } else {
                    return VipStatus.EXPIRED;
                }
            }
        } else {
            return VipStatus.NOT_VIP;
        }
    }

    /**
     * Returns the raw current user, which may be null, with no fallback.
     */
    public WeltatroUser getSession() {
        return session.getCurrentUser();
    }

    public void init(Context context) {
        String channel = "";

        // If SdkConfig.getChannel throws, the trace is printed and the empty string goes on as the
        // app key.
        try {
            channel = SdkConfig.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        app.account.AccountManager.Builder builder = new app.account.AccountManager.Builder();
        builder.setAppKey(channel);
        builder.setContext(context);
        builder.setChannel("ecs_android");
        builder.setAppSecret("3.1.4");
        app.account.AccountManager.init(builder.build());
        this.context = context;
        // The session is taken only after the static init call has received the built
        // configuration, and the listener is added last.
        this.session = app.account.AccountManager.getInstance();
        this.session.addListener(this);
    }

    /**
     * Returns the user detail's admin flag, the same value as isAdmin; false without a user or
     * detail.
     */
    public boolean isAutoRenew() {
        WeltatroUser currentUser = session.getCurrentUser();
        if (currentUser != null && currentUser.getUserDetail() != null) {
            return currentUser.getUserDetail().admin;
        } else {
            return false;
        }
    }

    /**
     * isLoggedIn asks session.isLoggedIn, while isReady and isSessionValid ask
     * session.isLoginValid. All three return false before init.
     */
    public boolean isLoggedIn() {
        return session == null ? false : session.isLoggedIn();
    }

    /**
     * Returns the user detail's vip flag, not PayInfo.isVip.
     */
    public boolean isPrivileged() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getUserDetail() != null ? currentUser.getUserDetail().vip : false;
    }

    public boolean isReady() {
        return session != null && session.isLoginValid();
    }

    /**
     * True only when the enterprise info, user detail and PayInfo all exist and the package id is
     * exactly "0". isFreePackage returns this same value.
     */
    public boolean isTrialUsed() {
        EnterpriseInfo accountInfo = getAccountInfo();
        UserDetail userSettings = getSettings();
        if (accountInfo != null && userSettings != null) {
            PayInfo payInfo = accountInfo.getPayInfo();
            return payInfo == null ? false : payInfo.getPackageId().equals("0");
        } else {
            return false;
        }
    }

    /**
     * Calls session.reset, the same call refreshUser makes.
     */
    public void logout() {
        session.reset();
    }

    // Members of the duplicate copy (com.qihoo.cloudisk.function.account.AccountManager), kept here so
    // that its callers can point at this one class.

    public WeltatroUser getLoginUser() {
        return session.getCurrentUser();
    }

    public boolean isAdmin() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getUserDetail() != null && currentUser.getUserDetail().admin;
    }

    public boolean isSessionValid() {
        return session != null && session.isLoginValid();
    }

    public void refreshUser() {
        session.reset();
    }

    public String getQid() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getQid() != null ? currentUser.getQid() : "";
    }

    public String getEid() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getEid() != null ? currentUser.getEid() : "";
    }

    public String getLoginQ() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getLoginName() != null ? currentUser.getLoginName() : "";
    }

    public String getLoginT() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getLoginType() != null ? currentUser.getLoginType() : "";
    }

    public String getToken() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null && currentUser.getToken() != null ? currentUser.getToken() : "";
    }

    public EnterpriseInfo getEnterprise() {
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null ? currentUser.getEnterpriseDetail() : null;
    }

    public UserDetail getUserDetail() {
        if (session == null) {
            return null;
        }
        WeltatroUser currentUser = session.getCurrentUser();
        return currentUser != null ? currentUser.getUserDetail() : null;
    }

    public PayInfo getPayInfo2() {
        EnterpriseInfo enterprise = getEnterprise();
        return enterprise != null ? enterprise.getPayInfo() : null;
    }

    public boolean isVipMember() {
        PayInfo payInfo = getPayInfo2();
        return payInfo != null && payInfo.isVip();
    }

    public VipStatus getVipState() {
        return getVipStatus();
    }

    public boolean isFreePackage() {
        return isTrialUsed();
    }

    /**
     * INSTANCE is created when this interface is first initialized, on the first getInstance call.
     * The JVM's class initialization gives one shared instance without explicit locking.
     */
    public interface AccountManagerHolder {
        AccountManager INSTANCE = new AccountManager();
    }

}
