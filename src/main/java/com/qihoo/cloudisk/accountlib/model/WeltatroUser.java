/*
 * Aggregates the parts of a signed-in user: account-center credentials, the login ticket with
 * token and eid, enterprise details and user details. Each part is set on its own, and any of them
 * may be null. Accessors such as getQ, getEid and getToken read through to the relevant part and
 * return null when that part is missing. isReadyToLoginWeltatro needs only the credentials, while
 * hasLoginWeltatro needs all four parts; getVipState and the name helpers combine several parts.
 */
package com.qihoo.cloudisk.accountlib.model;

import android.text.TextUtils;

import com.qihoo.cloudisk.accountlib.util.PhoneNumberMasker;

import java.io.Serializable;

/**
 * 云盘系统中用户信息类
 */

public class WeltatroUser implements Serializable {
    /**
     * All four held types implement Serializable, which Java serialization of this object
     * requires. Changing this UID breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = -7672153068046985780L;
    /**
     * 账户中心登录成功信息
     */
    private BaseLoginInfo mBaseLoginInfo;
    /**
     * 企业详情信息
     */
    private EnterpriseDetail mEnterpriseDetail;

    /**
     * 用户详情信息
     */
    private UserDetail mUserDetail;

    /**
     * 登录票据详细信息
     */
    private LoginInfo mLoginInfo;


    public BaseLoginInfo getBaseLoginInfo() {
        return mBaseLoginInfo;
    }

    public void setBaseLoginInfo(BaseLoginInfo baseLoginInfo) {
        mBaseLoginInfo = baseLoginInfo;
    }

    public EnterpriseDetail getEnterpriseDetail() {
        return mEnterpriseDetail;
    }

    public void setEnterpriseDetail(EnterpriseDetail enterpriseDetail) {
        this.mEnterpriseDetail = enterpriseDetail;
    }

    public UserDetail getUserDetail() {
        return mUserDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        mUserDetail = userDetail;
    }

    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        mLoginInfo = loginInfo;
    }

    @Override
    public String toString() {
        return "WeltatroUser{" +
                "mBaseLoginInfo=" + mBaseLoginInfo +
                ", mEnterpriseDetail=" + mEnterpriseDetail +
                ", mUserDetail=" + mUserDetail +
                ", mLoginInfo=" + mLoginInfo +
                '}';
    }

    /**
     * 账号中心 登录后的信息可用于登录云盘
     */
    public boolean isReadyToLoginWeltatro() {
        // True as soon as q, t and qid are non-empty, even while the ticket and detail parts are
        // still null.
        return getBaseLoginInfo() != null
                && getBaseLoginInfo().isValidForLoginWeltatro();
    }

    public String getQ() {
        String q = null;
        if (mBaseLoginInfo != null) {
            q = mBaseLoginInfo.getQ();
        }
        return q;
    }

    public String getT() {
        String t = null;
        if (mBaseLoginInfo != null) {
            t = mBaseLoginInfo.getT();
        }
        return t;
    }

    public String getQid() {
        String q = null;
        if (mBaseLoginInfo != null) {
            q = mBaseLoginInfo.getQid();
        }
        return q;
    }

    public String getEid() {
        String e = null;
        if (getLoginInfo() != null) {
            e = getLoginInfo().eid;
        }
        return e;
    }

    public String getToken() {
        String t = null;
        if (getLoginInfo() != null) {
            t = getLoginInfo().token;
        }
        return t;
    }

    /**
     * Checks only that each part is set, not its contents, so a ticket with a null token still
     * counts.
     */
    public boolean hasLoginWeltatro() {
        return getBaseLoginInfo() != null
                && getLoginInfo() != null
                && getEnterpriseDetail() != null
                && getUserDetail() != null;
    }

    /**
     * An empty or null nickname falls back to the user-center name, so the result can still be
     * null or "" when that name is also missing.
     */
    public String getDefaultName() {
        String defaultName = null;
        if (mUserDetail == null) {
            defaultName = null;
        } else {
            defaultName = mUserDetail.nickName;
            if (TextUtils.isEmpty(defaultName)) {  //空则为 登录名
                defaultName = getUserCenterName();
            }
        }
        return defaultName;
    }

    public String getSensitiveName() {
        String sensitiveName = null;
        if (mUserDetail == null) {
            sensitiveName = null;
        } else if (mUserDetail.nickName == null && getUserCenterName() == null) {
            sensitiveName = null;
        } else {
            String defaultName = getDefaultName();
            // For example, nickName null with ucName "12345678901" gives "123****8901".
            sensitiveName = defaultName == null ? null : PhoneNumberMasker.maskPhone(defaultName);
        }
        return sensitiveName;
    }

    public String getUserCenterName() {
        String q = null;
        if (mBaseLoginInfo != null) {
            q = mBaseLoginInfo.getUcName();
        }
        return q;
    }

    public VipState getVipState() {
        EnterpriseDetail enterprise = getEnterpriseDetail();
        UserDetail userDetail = getUserDetail();

        if (enterprise == null || userDetail == null) {
            return VipState.NOT_VIP;
        }

        // Order matters. Missing pay info is decided from expireStatus, then isVip false gives
        // EXPIRED, then a free trial is reported before can_expand is read. For example, isVip
        // true with free_trial 0 gives VALID_TOP_VIP for can_expand "1" and VALID_NORMAL for null.
        PayInfoModel payInfo = enterprise.getPayInfo();
        if (payInfo == null) {
            if ("3000".equals(userDetail.expireStatus)) {
                return VipState.EXPIRED;
            } else {
                return VipState.NOT_VIP;
            }
        }

        if (payInfo.isIsVip()) {
            if (payInfo.isFreeTrial()) {
                return VipState.VALID_FREE_TRIAL;
            }
            if ("1".equals(payInfo.getCanExpand())) {
                return VipState.VALID_TOP_VIP;
            } else {
                return VipState.VALID_NORMAL;
            }
        } else {
            return VipState.EXPIRED;
        }
    }
}
