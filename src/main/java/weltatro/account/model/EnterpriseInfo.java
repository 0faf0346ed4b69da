/*
 * Enterprise payload filled by Gson from the server's keys and carried inside WeltatroUser. Its
 * nested PayInfo drives WeltatroUser.getVipStatus, sizes are longs while user counts stay strings
 * as sent, and each object gets its own lazily created UserCache.
 */
package weltatro.account.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回的企业信息结构
 */
public class EnterpriseInfo implements Serializable {

    /**
     * Every nested field type (PayInfo, WeltatroUser) must stay Serializable. Otherwise serializing
     * a WeltatroUser that holds this object throws.
     */
    private static final long serialVersionUID = 5312977534465129932L;

    @SerializedName("uname")
    private String userName;

    @SerializedName("uphone")
    private String userPhone;

    @SerializedName("uemail")
    private String userEmail;

    /**
     * A missing key leaves the long at 0.
     */
    @SerializedName("used_size")
    private long usedSize;

    @SerializedName("total_size")
    private long totalSize;

    @SerializedName("total_user")
    private String totalUser;

    @SerializedName("user_num")
    private String userNum;

    @SerializedName("pay_info")
    private PayInfo payInfo;

    @SerializedName("ctime")
    private String ctime;

    @SerializedName("owner_qid")
    private String ownerQid;

    @SerializedName("ename")
    private String enterpriseName;

    @SerializedName("is_vip")
    private boolean vip;

    @SerializedName("is_auto_register")
    private boolean autoRegister;

    @SerializedName("count_node")
    private String countNode;

    @SerializedName("edesc")
    private String enterpriseDesc;

    @SerializedName("eid")
    private String enterpriseId;
    @SerializedName("eindustry")
    private String enterpriseIndustry;
    @SerializedName("elogo")
    private String enterpriseLogo;

    @SerializedName("user_default_size")
    private String userDefaultSize;

    /**
     * The owner is itself a WeltatroUser, so serializing this object also serializes that nested
     * user with all its parts.
     */
    @SerializedName("owner_info")
    private WeltatroUser ownerInfo;

    @SerializedName("zone")
    private String zone;

    @SerializedName("status")
    private String status;



    public String getEnterpriseName() {
        return enterpriseName;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getTotalUser() {
        return totalUser;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public long getUsedSize() {
        return usedSize;
    }
    /**
     * Falls back to "+86" when zone is null or empty; any other value is returned unchanged.
     */
    public String getPhoneZone() {
        return TextUtils.isEmpty(zone) ? "+86" : zone;
    }

    /** Not serialized: a restored object starts a new cache entry. */
    private transient UserCache userCache;

    /**
     * Created on the first call, so callers never get null.
     */
    public UserCache getUserCache() {
        if (userCache == null) {
            userCache = new UserCache();
        }
        return userCache;
    }
}
