/*
 * Holds one user's account record parsed from JSON into public fields, including quota, VIP and
 * feature flags. The helper methods turn raw integer and string flags into booleans.
 * canSwitchEnterprise and isPersonalOnly test ints against 0 and 1, and the shouldShow methods
 * look for exact module names in the pipe-separated hide_module string. WeltatroUser reads
 * nickName for display names and expireStatus for its VIP fallback.
 */
package com.qihoo.cloudisk.accountlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable so it can be written as part of a WeltatroUser.
 */
public class UserDetail implements Serializable {
    private static final long serialVersionUID = 8386413449018069771L;

    @SerializedName("uid")
    public String uid;

    @SerializedName("qid")
    public String qid;

    @SerializedName("name")
    public String name;

    @SerializedName("is_admin")
    public boolean isAdmin;

    @SerializedName("eid")
    public String eid;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("is_vip")
    public boolean isVip;

    /**
     * Both sizes are long and default to 0 when absent.
     */
    @SerializedName("total_size")
    public long totalSize;    //总的空间量

    @SerializedName("used_size")
    public long usedSize;     //已经使用的空间

    @SerializedName("expire")
    public long expire;

    @SerializedName("status")
    public String status;

    @SerializedName("count_node")
    public String countNode;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("last_login_ip")
    public String lastLoginIp;

    @SerializedName("login_count")
    public String loginCount;

    @SerializedName("active_ip")
    public String activeIp;

    @SerializedName("version")
    public String version;

    @SerializedName("mtime")
    public String mtime;

    @SerializedName("last_login_time")
    public String lastLoginTime;

    @SerializedName("active_time")
    public String activeTime;

    @SerializedName("package_id")
    public String packageId;

    @SerializedName("vip_desc")
    public String vipDesc;

    @SerializedName("vip_icon")
    public String vipIcon;

    /**
     * 支持 html 预览的文件扩展名
     */
    @Deprecated
    @SerializedName("preview_file_html_extensions")
    public String supportedHtmlPreview;

    /**
     * 支持 pdf 预览的文件扩展名
     */
    @SerializedName("preview_file_pdf_extensions")
    public String supportedPdfPreview;

    /**
     * 是否个人套餐
     * 0或者1
     */
    @SerializedName("is_person")
    public int isPersonalSuit;

    /**
     * 是否带成员的个人套餐
     * 0或者1
     */
    @SerializedName("is_person_with_member")
    public int isPersonalSuitWithMember;

    /**
     * With no pay info, WeltatroUser.getVipState treats "3000" here as EXPIRED and anything else as
     * NOT_VIP.
     */
    @SerializedName("expire_status")
    public String expireStatus;  //VIP状态

    @SerializedName("expire_day")
    public int remainDays;  //VIP 套件距离过期日期剩余天数

    @SerializedName("is_switch")
    public int canSwitchEnterprise; //是否可切换企业

    @SerializedName("public_notice")
    public String publicNotice = ""; //公告内容

    @SerializedName("nickName")
    public String nickName; //用户昵称

    @SerializedName("userName")
    public String userName; //用户名称

    @SerializedName("imageUrl")
    public String imageUrl; //头像地址

    @SerializedName("sex")
    public String sex; //性别

    /**
     * Defaults to 1 when has_weltatro is missing.
     */
    @SerializedName("has_weltatro")
    public int hasWeltatro = 1;   //判断用户是否有云盘权限

    @SerializedName("can_retrieve")
    public int showRetrievalWeltatroFile;  //是否具备在云盘检索文件的权利

    @SerializedName("retrieve_button_loation")
    public int showRetrievalWeltatroFileLocation; //检索文件按钮的位置

    @SerializedName("fts_support")
    public int fullTextSearchSupport;

    /**
     * A null hideModule is treated as "" by getHideModuleArray.
     */
    @SerializedName("hide_module")
    public String hideModule = "";

    /**
     * Zero is the default when wx_follow_status is absent, and wpsEditStatus below defaults the
     * same way.
     */
    @SerializedName("wx_follow_status")
    public int wxFollowStatus = 0;  //关注公众号状态

    @SerializedName("wps_edit_status")
    public int wpsEditStatus = 0; //判断企业是否有在线编辑的权限

    // hide_module 以 "|" 分隔
    private List<String> getHideModuleArray() {
        // The null guard covers a hideModule set to null. Splitting on the escaped pipe gives
        // exact tokens: "fileshare|member_management" yields both names, while "" yields a single
        // empty token, so nothing is hidden.
        return Arrays.asList((hideModule == null ? "" : hideModule).split("\\|"));
    }

    public boolean canSwitchEnterprise() {
        // Only the value 1 enables switching; 0, 2 or any other value gives false.
        return canSwitchEnterprise == 1;
    }

    public boolean shouldShowMemberManagement() {
        // Matching is by whole token through List.contains, so neither "member_management2" nor a
        // padded " member_management" hides the module.
        return !getHideModuleArray().contains("member_management");
    }

    public boolean shouldShowEnterpriseInfo() {
        return !getHideModuleArray().contains("enterprise_info");
    }

    public boolean shouldShowFileShare() {
        return !getHideModuleArray().contains("fileshare");
    }

    //是否仅为个人套餐（不带成员）
    public boolean isPersonalOnly() {
        // For example, is_person 1 with is_person_with_member 0 gives true, while 1 with 1, or 0
        // with anything, gives false.
        return (isPersonalSuit == 1 && isPersonalSuitWithMember == 0);
    }
}
