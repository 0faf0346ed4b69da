/*
 * The full session for one account, combining the login identity, the token from the server, the
 * user profile and the enterprise profile; any part may be null until loaded. The accessors return
 * null when their part is missing instead of throwing. isComplete requires all four parts, and
 * getVipStatus derives a VIP state from the enterprise PayInfo, using the user's expireStatus when
 * there is no PayInfo.
 */
package weltatro.account.model;

import android.text.TextUtils;

import app.util.PhoneMasker;

import java.io.Serializable;

/**
 * 用户信息的总和，
 * 包括登陆信息，用户信息，企业信息。
 */
public class WeltatroUser implements Serializable {

    /**
     * Keep unchanged when editing fields, like the ids of the nested types.
     */
    private static final long serialVersionUID = -7672153068046985780L;

    public BaseLoginInfo baseLoginInfo;

    public TokenInfo loginInfo;

    public UserDetail userDetail;

    public EnterpriseInfo enterpriseDetail;


    public BaseLoginInfo getBaseLoginInfo() {
        return baseLoginInfo;
    }

    /**
     * 获取昵称， 如果昵称为空， 则获取ucName
     */
    public String getDisplayName() {
        // Null without user detail; an empty or null nickname falls back to ucName, which may
        // itself be null.
        if (userDetail == null) return null;
        String nickName = userDetail.nickName;
        if (TextUtils.isEmpty(nickName)) nickName = getUcName();
        return nickName;
    }

    /**
     * The eid comes from the token part, not from baseLoginInfo.eid, so the two may differ.
     */
    public String getEid() {
        if (getLoginInfo() != null) {
            return getLoginInfo().enterpriseId;
        }
        return null;
    }

    public EnterpriseInfo getEnterpriseDetail() {
        return enterpriseDetail;
    }

    public TokenInfo getLoginInfo() {
        return loginInfo;
    }

    public String getLoginName() {
        if (baseLoginInfo != null) {
            return baseLoginInfo.getLoginName();
        }

        return null;
    }

    public String getQid() {
        if (baseLoginInfo != null) {
            return baseLoginInfo.getQid();
        }

        return null;
    }

    public String getFormattedName() {
        if (userDetail == null) return null;
        String nickName = userDetail.nickName;
        String uName = getUcName();
        // Null only when both raw names are null; otherwise the name chosen by getDisplayName goes
        // through PhoneMasker.mask.
        if (nickName == null && uName == null) return null;
        return PhoneMasker.mask(getDisplayName());
    }

    public String getLoginType() {
        if (baseLoginInfo != null) {
            return baseLoginInfo.getLoginType();
        }

        return null;
    }

    public String getToken() {
        if (getLoginInfo() != null) {
            return getLoginInfo().token;
        }
        return null;
    }

    public String getUcName() {
        if (baseLoginInfo != null) {
            return baseLoginInfo.getUcName();
        }
        return null;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * The first matching check wins. Example: a PayInfo with is_vip true, free_trial 1 and
     * can_expand "1" gives VALID_FREE_TRIAL because trial is checked before expansion; no PayInfo
     * with expireStatus "3000" gives EXPIRED; a PayInfo with is_vip false gives EXPIRED whatever
     * expireStatus says.
     */
    public VipStatus getVipStatus() {
        EnterpriseInfo enterpriseDetail = getEnterpriseDetail();
        UserDetail userDetail = getUserDetail();
        if (enterpriseDetail == null || userDetail == null) {
            return VipStatus.NOT_VIP;
        }
        PayInfo payInfo = enterpriseDetail.getPayInfo();
        if (payInfo == null) {
            if ("3000".equals(userDetail.expireStatus)) {
                return VipStatus.EXPIRED;
            }
            return VipStatus.NOT_VIP;
        }
        if (!payInfo.isVip()) {
            return VipStatus.EXPIRED;
        }
        if (payInfo.isFreeTrial()) {
            return VipStatus.VALID_FREE_TRIAL;
        }
        if ("1".equals(payInfo.getCanExpand())) {
            return VipStatus.VALID_TOP_VIP;
        }
        return VipStatus.VALID_NORMAL;
    }

    /**
     * AccountManager.isLoggedIn relies on this; a session holding only login and token is not
     * complete.
     */
    public boolean isComplete() {
        return getBaseLoginInfo() != null && getLoginInfo() != null
                && getEnterpriseDetail() != null && getUserDetail() != null;
    }

    public boolean isBaseLoginValid() {
        return getBaseLoginInfo() != null && getBaseLoginInfo().isValid();
    }

    public void setBaseLoginInfo(BaseLoginInfo baseLoginInfo) {
        this.baseLoginInfo = baseLoginInfo;
    }

    public void setEnterpriseDetail(EnterpriseInfo enterpriseDetail) {
        this.enterpriseDetail = enterpriseDetail;
    }

    @Override
    public String toString() {
        return "WeltatroUser{" +
                "mBaseLoginInfo=" + baseLoginInfo +
                ", mEnterpriseDetail=" + enterpriseDetail +
                ", mUserDetail=" + userDetail +
                ", mLoginInfo=" + loginInfo +
                '}';
    }

    public void setLoginInfo(TokenInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
