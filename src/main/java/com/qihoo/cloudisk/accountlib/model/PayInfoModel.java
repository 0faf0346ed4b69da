/*
 * Describes an enterprise's paid plan as parsed from the pay_info JSON object: VIP flag, expansion
 * flag, quotas, purchase counts and timestamps. WeltatroUser.getVipState reads isIsVip, then
 * isFreeTrial, then getCanExpand to pick a VipState. The VIP_STATUS constants name values for the
 * vipStatus field. Apart from isFreeTrial, the accessors return fields unchanged.
 */
package com.qihoo.cloudisk.accountlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because it is reachable from EnterpriseDetail inside a serialized WeltatroUser.
 */
public class PayInfoModel implements Serializable {
    private static final long serialVersionUID = 3735297035978137529L;

    /**
     * Zero is also the initial vipStatus. The constants are plain ints, so setVipStatus accepts
     * any value, including ones not listed here.
     */
    public static final int VIP_STATUS_NORMAL = 0;

    /**
     * 标记 VIP过期
     */
    public static final int VIP_STATUS_EMPTY = 1;

    /**
     * 标记 VIP冻结
     */
    public static final int VIP_STATUS_FREEZING = 2;

    /**
     * 标记 VIP退款
     */
    public static final int VIP_STATUS_REFUND = 3;

    /**
     * 标记 VIP删除
     */
    public static final int VIP_STATUS_DELETE = 9;

    /**
     * 付费公司id
     */
    @SerializedName("eid")
    private String eid;

    /**
     * 公司头像
     */
    @SerializedName("headimage")
    private String headimage;

    /**
     * 是否 VIP
     */
    @SerializedName("is_vip")
    private boolean isVip;

    /**
     * 可否扩展
     */
    @SerializedName("can_expand")
    private String canExpand;

    /**
     * 总空间大小
     */
    @SerializedName("total_size")
    private String totalSize;

    /**
     * 套餐包id
     */
    @SerializedName("package_id")
    private String packageId;

    /**
     * 修改时间
     */
    @SerializedName("mtime")
    private String mtime;

    /**
     * 购买空间大小
     */
    @SerializedName("buy_size")
    private String buySize;

    /**
     * vip描述
     */
    @SerializedName("vip_desc")
    private String vipDesc;

    /**
     * 最大用户数量
     */
    @SerializedName("total_user")
    private String totalUser;

    /**
     * 过期时间
     */
    @SerializedName("expire")
    private long expire;

    /**
     * 创建时间
     */
    @SerializedName("ctime")
    private String ctime;

    /**
     * 购买用户数量
     */
    @SerializedName("buy_user")
    private String buyUser;

    /**
     * When vip_state is missing, this initializer stays in place, because Gson builds the object
     * through the implicit no-arg constructor. WeltatroUser.getVipState does not consult this field.
     */
    @SerializedName("vip_state")
    private int vipStatus = VIP_STATUS_NORMAL;

    /**
     * 是否免费体验版
     */
    @SerializedName("free_trial")
    private int freeTrial = 0;

    /**
     * Setters only assign. Nothing checks the strings or ties this eid to the enterprise that
     * holds the object.
     */
    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /**
     * A string, not a boolean. WeltatroUser.getVipState treats only "1" as the top VIP tier.
     */
    public void setCanExpand(String canExpand) {
        this.canExpand = canExpand;
    }

    /**
     * totalSize is a String here, while EnterpriseDetail keeps total_size as a long.
     */
    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setBuySize(String buySize) {
        this.buySize = buySize;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public void setTotalUser(String totalUser) {
        this.totalUser = totalUser;
    }

    /**
     * expire is a long, unlike the String-typed sizes and counts, so a missing expire key leaves
     * 0.
     */
    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setBuyUser(String buyUser) {
        this.buyUser = buyUser;
    }

    public String getEid() {
        return eid;
    }

    public String getHeadimage() {
        return headimage;
    }

    /**
     * WeltatroUser.getVipState checks this first; false means EXPIRED whatever the other fields
     * hold.
     */
    public boolean isIsVip() {
        return isVip;
    }

    /**
     * Returns the raw string. It is null when can_expand is absent, and getVipState treats that
     * like any value other than "1", giving VALID_NORMAL for a paid VIP that is not a free trial.
     */
    public String getCanExpand() {
        return canExpand;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getMtime() {
        return mtime;
    }

    public String getBuySize() {
        return buySize;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public String getTotalUser() {
        return totalUser;
    }

    public long getExpire() {
        return expire;
    }

    public String getCtime() {
        return ctime;
    }

    public String getBuyUser() {
        return buyUser;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(int freeTrial) {
        this.freeTrial = freeTrial;
    }

    /**
     * Exactly 1 means true and every other value means false; for example, 2 gives false.
     * getVipState checks this before can_expand, so a VIP free trial with can_expand "1" still
     * reports VALID_FREE_TRIAL.
     */
    public boolean isFreeTrial() {
        return 1 == getFreeTrial();
    }
}
