/*
 * Carries one enterprise's profile, quota and billing data as parsed from JSON, with each field
 * mapped to its wire key by @SerializedName. WeltatroUser holds it and reads getPayInfo when it
 * decides the VIP state. getZone is the only accessor that changes its value, putting in a default
 * area code; otherwise the class is a plain holder of getters and setters.
 */
package com.qihoo.cloudisk.accountlib.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so that a WeltatroUser holding it can be serialized. Its nested
 * PayInfoModel and WeltatroUser fields are Serializable too, so the whole object graph can be
 * written.
 */
public class EnterpriseDetail implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5312977534465129932L;

    @SerializedName("eid")
    private String eid; //企业ID

    @SerializedName("uname")
    private String uname;   //用户名

    /**
     * WeltatroUser.getVipState does not read this flag; the VIP tier comes from payInfo instead.
     */
    @SerializedName("is_vip")
    private boolean isVip;   //是否为VIP企业

    @SerializedName("edesc")
    private String edesc;   //公司简介

    /**
     * The sizes here are long, so a missing total_size or used_size leaves 0, whereas
     * user_default_size is kept as a String.
     */
    @SerializedName("total_size")
    private long totalSize;   //总空间数

    /**
     * WeltatroUser can itself hold an EnterpriseDetail, so the two types nest when serialized.
     */
    @SerializedName("owner_info")
    private WeltatroUser ownerInfo;  //所有者信息

    @SerializedName("user_default_size")
    private String userDefaultSize;   // 成员默认大小

    @SerializedName("uemail")
    private String uemail;  //用户邮箱

    @SerializedName("user_num")
    private String userNum;   //用户数量

    @SerializedName("ename")
    private String ename;   //企业名

    @SerializedName("owner_qid")
    private String ownerQid;   //企业所有者qid

    @SerializedName("elogo")
    private String elogo;   //公司企业logo

    @SerializedName("total_user")
    private String totalUser;   //用户总数

    @SerializedName("eindustry")
    private String eindustry;    //所处行业

    @SerializedName("count_node")
    private String countNode; //节点数目

    @SerializedName("ctime")
    private String ctime;   //创建时间

    @SerializedName("uphone")
    private String uphone;   //用户手机

    @SerializedName("used_size")
    private long usedSize;   //已用空间

    @SerializedName("status")
    private String status;   //企业状态

    /**
     * A missing key leaves false, the Java default for boolean fields.
     */
    @SerializedName("is_auto_register")
    private boolean isAutoRegister;   //是否自动注册

    /**
     * payInfo may be null. WeltatroUser.getVipState falls back to UserDetail.expireStatus in that
     * case.
     */
    @SerializedName("pay_info")
    private PayInfoModel payInfo;   //[可选]支付信息

    @SerializedName("zone")
    private String zone; //区号，为空时默认 +86

    public boolean isAutoRegister() {
        return isAutoRegister;
    }

    public void setAutoRegister(boolean autoRegister) {
        isAutoRegister = autoRegister;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * Gson fills fields directly, so the names of this setter and of getIsVip play no part in
     * parsing.
     */
    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setEdesc(String edesc) {
        this.edesc = edesc;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setOwnerInfo(WeltatroUser ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setUserDefaultSize(String userDefaultSize) {
        this.userDefaultSize = userDefaultSize;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setOwnerQid(String ownerQid) {
        this.ownerQid = ownerQid;
    }

    public void setElogo(String elogo) {
        this.elogo = elogo;
    }

    public void setTotalUser(String totalUser) {
        this.totalUser = totalUser;
    }

    public void setEindustry(String eindustry) {
        this.eindustry = eindustry;
    }

    public void setCountNode(String countNode) {
        this.countNode = countNode;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEid() {
        return eid;
    }

    public String getUname() {
        return uname;
    }

    public boolean getIsVip() {
        return isVip;
    }

    public String getEdesc() {
        return edesc;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns the nested owner record as parsed; it is null when owner_info is absent.
     */
    public WeltatroUser getOwnerInfo() {
        return ownerInfo;
    }

    public String getUserDefaultSize() {
        return userDefaultSize;
    }

    public String getUemail() {
        return uemail;
    }

    public String getUserNum() {
        return userNum;
    }

    public String getEname() {
        return ename;
    }

    public String getOwnerQid() {
        return ownerQid;
    }

    public String getElogo() {
        return elogo;
    }

    public String getTotalUser() {
        return totalUser;
    }

    public String getEindustry() {
        return eindustry;
    }

    public String getCountNode() {
        return countNode;
    }

    public String getCtime() {
        return ctime;
    }

    public String getUphone() {
        return uphone;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public String getStatus() {
        return status;
    }

    public PayInfoModel getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfoModel payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * The stored value is returned as given unless it is null or empty. For example, null or ""
     * gives "+86", while "+1" comes back unchanged.
     */
    public String getZone() {
        if (TextUtils.isEmpty(zone)) {
            return "+86";
        } else {
            return zone;
        }
    }

    /**
     * Stores the raw value, so setting null or "" here still makes getZone report "+86".
     */
    public void setZone(String zone) {
        this.zone = zone;
    }
}
