/*
 * Gson model for the Pay.getVipInfo reply, filled by PayApiClient.getVipInfo and read through
 * plain getters and setters. Every field except isVip is a String, so sizes, user counts and times
 * arrive as text and need parsing before any arithmetic.
 */
package com.qihoo.cloudisk.function.pay.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class PaiedVipInfo extends NetModel {
    @SerializedName("eid")
    @Expose
    private String eid;

    //套餐ID
    @SerializedName("package_id")
    @Expose
    private String packageId;

    //总容量
    @SerializedName("total_size")
    @Expose
    private String totalSize;

    /**
     * User count kept as text, like total_size; e.g. a JSON value of 50 becomes the string "50".
     */
    @SerializedName("total_user")
    @Expose
    private String totalUser;

    //过期时间
    @SerializedName("expire")
    @Expose
    private String expire;

    //购买空间
    @SerializedName("buy_size")
    @Expose
    private String buySize;

    //购买用户数
    @SerializedName("buy_user")
    @Expose
    private String buyUser;

    /**
     * Raw ctime text as sent by the server; nothing here parses it.
     */
    @SerializedName("ctime")
    @Expose
    private String ctime;

    @SerializedName("mtime")
    @Expose
    private String mtime;

    //套餐介绍
    @SerializedName("vip_desc")
    @Expose
    private String vipDesc;


    /**
     * headimage is stored verbatim; the model does no URL or format checks.
     */
    @SerializedName("headimage")
    @Expose
    private String headimage;


    /**
     * can_expand is text, not a Boolean, so callers compare strings rather than test a flag.
     */
    @SerializedName("can_expand")
    @Expose
    private String canExpand;

    /**
     * Boxed Boolean: stays null when is_vip is missing from the reply.
     */
    @SerializedName("is_vip")
    @Expose
    private Boolean isVip;
    

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(String totalUser) {
        this.totalUser = totalUser;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getBuySize() {
        return buySize;
    }

    public void setBuySize(String buySize) {
        this.buySize = buySize;
    }

    public String getBuyUser() {
        return buyUser;
    }

    public void setBuyUser(String buyUser) {
        this.buyUser = buyUser;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getCanExpand() {
        return canExpand;
    }

    public void setCanExpand(String canExpand) {
        this.canExpand = canExpand;
    }

    /**
     * May return null, so unboxing into a boolean throws NullPointerException when is_vip was
     * absent.
     */
    public Boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }
}
