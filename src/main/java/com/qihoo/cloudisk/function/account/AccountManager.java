/*
 * Wraps the account library's client in an app-wide singleton: init builds and registers that
 * client, and most methods then read the client's current user to answer login, VIP and identity
 * questions. Getters return an empty string, null, false or NOT_VIP when the current user or the
 * nested detail they need is absent, so callers need no null checks of their own. Errors reported
 * by the client arrive through onError, which shows a toast and then logs the app out.
 */
package com.qihoo.cloudisk.function.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.accountlib.model.EnterpriseDetail;
import com.qihoo.cloudisk.accountlib.model.PayInfoModel;
import com.qihoo.cloudisk.accountlib.model.UserDetail;
import com.qihoo.cloudisk.accountlib.model.VipState;
import com.qihoo.cloudisk.accountlib.model.WeltatroUser;
import com.qihoo.cloudisk.accountlib.net.ErrorListener;
import com.qihoo.cloudisk.config.LogoutHelper;
import app.backup.SdkConfig;
import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;

/**
 * log in, log out related logic
 */

public class AccountManager implements ErrorListener{
    private Context context;
    private com.qihoo.cloudisk.accountlib.AccountManager accountClient;

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, only when
     * getInstance first touches it.
     */
    private static class SingletonHolder {
        static AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.instance;
    }

    private AccountManager() {
    }

    /**
     * Must run before any method that dereferences accountClient without a null check (such as
     * getLoginUser, getQid or isVip), or those throw NullPointerException. Registering this object
     * as the client's listener is what routes failures to onError.
     */
    public void init(Context context) {
        String appId="";
        // If the channel lookup throws, the stack trace is printed and the app id stays empty
        // rather than aborting init.
        try {
            appId = SdkConfig.getChannel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        com.qihoo.cloudisk.accountlib.AccountManager.init(new com.qihoo.cloudisk.accountlib.AccountManager.Builder()
                .setAppId(appId)
                .setContext(context)
                .setChannel("ecs_android")
                .setAppSecret("3.1.3")
                .build()
        );
        this.context = context;
        accountClient = com.qihoo.cloudisk.accountlib.AccountManager.getInstance();
        accountClient.addListener(this);
    }

    public WeltatroUser getLoginUser() {
        return accountClient.getCurrentUser();
    }

    public boolean isAdmin() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getUserDetail() != null) {
            return weltatroUser.getUserDetail().isAdmin;
        }
        return false;
    }

    /**
     * Copies the current login into an SDKUser, returning null when there is no user, when there
     * is no login info, or when any step throws. uid stays unset if base login info is missing,
     * and nickname is filled from the login's eid.
     */
    public SDKUser getSdkUser() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser == null || weltatroUser.getLoginInfo() == null) {
            return null;
        }
        try {
            SDKUser sdkUser = new SDKUser();
            sdkUser.qid = weltatroUser.getLoginInfo().qid;
            if (weltatroUser.getBaseLoginInfo() != null) {
                sdkUser.uid = weltatroUser.getBaseLoginInfo().getUcName();
            }
            sdkUser.token = weltatroUser.getLoginInfo().token;
            sdkUser.nickname = weltatroUser.getLoginInfo().eid;
            return sdkUser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only after init and when the client reports isReadyToLogin; isSessionValid asks the
     * client's isLoggedIn instead.
     */
    public boolean isLoggedIn() {
        return accountClient != null && accountClient.isReadyToLogin();
    }

    public boolean isSessionValid() {
        return accountClient == null ? false : accountClient.isLoggedIn();
    }

    /**
     * Reads the VIP flag on the user detail, unlike isVipMember, which reads the enterprise pay
     * info.
     */
    public boolean isVip() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        return weltatroUser != null && weltatroUser.getUserDetail() != null && weltatroUser.getUserDetail().isVip;
    }

    public void refreshUser() {
        accountClient.logout();
    }

    /**
     * Each of these identity getters returns an empty string, never null, when there is no user or
     * the field is null.
     */
    public String getQid() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getQid() != null) {
            return weltatroUser.getQid();
        }
        return "";
    }

    public String getEid() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getEid() != null) {
            return weltatroUser.getEid();
        }
        return "";
    }

    public String getLoginQ() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getQ() != null) {
            return weltatroUser.getQ();
        }
        return "";
    }

    public String getLoginT() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getT() != null) {
            return weltatroUser.getT();
        }
        return "";
    }

    public String getToken() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null && weltatroUser.getToken() != null) {
            return weltatroUser.getToken();
        }
        return "";
    }

    public EnterpriseDetail getEnterprise() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null) {
            return weltatroUser.getEnterpriseDetail();
        }
        return null;
    }

    public UserDetail getUserDetail() {
        if (accountClient == null) {
            return null;
        }
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null) {
            return weltatroUser.getUserDetail();
        }
        return null;
    }

    public PayInfoModel getPayInfo2() {
        WeltatroUser weltatroUser = accountClient.getCurrentUser();
        if (weltatroUser != null) {
            EnterpriseDetail detail = weltatroUser.getEnterpriseDetail();
            if (detail != null) {
                return detail.getPayInfo();
            }
        }
        return null;
    }

    public boolean isVipMember() {
        if (getEnterprise() == null) {
            return false;
        }
        PayInfoModel payInfo = getEnterprise().getPayInfo();
        if (payInfo != null) {
            return payInfo.isIsVip();
        } else {
            return false;
        }
    }

    /**
     * Checks run in order: a missing enterprise, user detail or pay info gives NOT_VIP, and a
     * non-VIP pay info gives EXPIRED. A VIP pay info gives VALID_FREE_TRIAL when it is on free
     * trial, else VALID_TOP_VIP when canExpand is "1", else VALID_NORMAL. For example, VIP with
     * canExpand "1" gives VALID_TOP_VIP, but VALID_FREE_TRIAL if the free trial flag is also set.
     */
    public VipState getVipState() {
        EnterpriseDetail enterprise = getEnterprise();
        // The user detail is only tested for presence; none of its fields affect the result.
        UserDetail userDetail = getUserDetail();
        if (enterprise == null || userDetail == null) {
            return VipState.NOT_VIP;
        }
        PayInfoModel payInfo = enterprise.getPayInfo();
         if(payInfo == null) {
             return VipState.NOT_VIP;
         }
        if (payInfo.isIsVip()) {
            if (payInfo.isFreeTrial()) {
                return VipState.VALID_FREE_TRIAL;
            } else if ("1".equals(payInfo.getCanExpand())){
                return VipState.VALID_TOP_VIP;
            } else  {
                return VipState.VALID_NORMAL;
            }
        }
        return VipState.EXPIRED;
    }

    /**
     * True only when the enterprise pay info's package id is "0"; false when the enterprise, user
     * detail or pay info is missing.
     */
    public boolean isFreePackage() {
        EnterpriseDetail enterprise = getEnterprise();
        UserDetail userDetail = getUserDetail();
        if (enterprise == null || userDetail == null) {
            return false;
        }
        PayInfoModel payInfo = enterprise.getPayInfo();
        if (payInfo == null) {
            return false;
        }
        return payInfo.getPackageId().equals("0");
    }

    /**
     * The error code is ignored. Any reported error shows its message, or a login-expired string
     * when the message is empty, and then logs out.
     */
    @Override
    public void onError(final int code, final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(context, msg, 2);
        } else {
            ToastUtils.showToast(context, context.getString(R.string.accout_mgr_login_info_expired), 2);
        }
        LogoutHelper.logout(context);

    }
}
