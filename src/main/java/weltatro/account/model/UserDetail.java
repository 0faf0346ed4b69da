/*
 * Per-user profile and feature flags mapped by Gson from the keys in the annotations and stored as
 * one part of WeltatroUser. Several flags are ints compared against 1, and the helper methods read
 * them and the pipe-separated hideModule list to decide what is shown. Because the class has an
 * implicit no-argument constructor, Gson runs the field initializers first, so hasWeltatro,
 * publicNotice and hideModule keep 1, "" and "" when the key is absent, while an explicit JSON
 * null overwrites them.
 */
package weltatro.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 用户信息类型
 */
public class UserDetail implements Serializable {

    /**
     * Keep unchanged when editing fields, as with BaseLoginInfo, or earlier serialized
     * WeltatroUser objects no longer deserialize.
     */
    private static final long serialVersionUID = 8386413449018069771L;
    /**
     * 企业id
     */
    @SerializedName("eid")
    public String enterpriseId;

    /**
     * 用户名
     */
    @SerializedName("name")
    public String name;

    /**
     * email
     */
    @SerializedName("email")
    public String email;

    /**
     * 电话
     */
    @SerializedName("phone")
    public String phone;

    /**
     * 创建时间
     */
    @SerializedName("ctime")
    public String ctime;

    /**
     * 登陆次数
     */
    @SerializedName("login_count")
    public String loginCount;

    /**
     * 用户id
     */
    @SerializedName("uid")
    public String uid;

    /**
     * 用户所属qid
     */
    @SerializedName("qid")
    public String qid;

    /**
     * 用户状态
     */
    @SerializedName("status")
    public String status;

    /**
     * 用户头像url
     */
    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * 用户昵称
     */
    @SerializedName("nickName")
    public String nickName;

    /**
     * 用户名称
     */
    @SerializedName("userName")
    public String userName;
    /**
     * 是否是管理员
     */
    @SerializedName("is_admin")
    public boolean admin;

    /**
     * 是否是vip公司
     */
    @SerializedName("is_vip")
    public boolean vip;

    /**
     * 含有子节点个数
     */
    @SerializedName("count_node")
    public String nodeCount;

    /**
     * 企业vip等级
     */
    @SerializedName("vip_desc")
    public String vipDesc;

    /**
     * vip过期时间
     */
    @SerializedName("expire")
    public long expire;

    /**
     * vip过期时间状态，3000：vip过期
     */
    @SerializedName("expire_status")
    public String expireStatus;

    /**
     * 距离过期的天数
     */
    @SerializedName("expire_day")
    public int expireDay;

    /**
     * 激活ip
     */
    @SerializedName("active_ip")
    public String activeIp;

    /**
     * 用户性别
     */
    @SerializedName("sex")
    public String sex;

    /**
     * 上次登录时间
     */
    @SerializedName("last_login_time")
    public String lastLoginTime;

    /**
     * 用户总空间大小
     */
    @SerializedName("total_size")
    public long totalSize;

    /**
     * 激活时间
     */
    @SerializedName("active_time")
    public String activeTime;

    /**
     * 上次登录ip
     */
    @SerializedName("last_login_ip")
    public String lastLoginIp;

    /**
     * 企业使用的套餐id
     */
    @SerializedName("package_id")
    public String packageId;

    /**
     * 最近一次更新时间
     */
    @SerializedName("mtime")
    public String mtime;

    /**
     * 用户版本
     */
    @SerializedName("version")
    public String version;

    /**
     * vip等级标志url
     */
    @SerializedName("vip_icon")
    public String vipIcon;

    /**
     * 用户所用空间大小
     */
    @SerializedName("used_size")
    public long usedSize;

    /**
     * 是否可以回收文件
     */
    @SerializedName("can_retrieve")
    public int canRetrieve;

    /**
     * 是否显示回收按钮
     */
    @SerializedName("show_retrieve")
    public int showRetrieve;

    /**
     * 回收按钮位置
     */
    @SerializedName("retrieve_button_loation")
    public int retrieveButtonLocation;

    /**
     * 预览pdf文件扩展名
     */
    @SerializedName("preview_file_pdf_extensions")
    public String previewPdfExtensions;

    /**
     * 预览html文件扩展名
     */
    @Deprecated
    @SerializedName("preview_file_html_extensions")
    public String previewHtmlExtensions;

    /**
     * 是否个人用户，1是，0否
     */
    @SerializedName("is_person")
    public int person;

    /**
     * 是否带成员的个人用户，1是，0否
     */
    @SerializedName("is_person_with_member")
    public int personWithMember;

    /**
     * 切换状态，1表示开启
     */
    @SerializedName("is_switch")
    public int switchEnabled;

    /**
     * 是否支持全文检索
     */
    @SerializedName("fts_support")
    public int ftsSupport;
    /**
     * 是否有云盘
     */
    @SerializedName("has_weltatro")
    public int hasWeltatro = 1;
    /**
     * 公共通知
     */
    @SerializedName("public_notice")
    public String publicNotice = "";

    /**
     * 微信公众号关注状态
     */
    @SerializedName("wx_follow_status")
    public int wxFollowStatus;

    /**
     * 隐藏的模块，以|分隔
     */
    @SerializedName("hide_module")
    public String hideModule = "";

    /**
     * Defaults to 0, the same value a missing int key would give.
     */
    @SerializedName("wps_edit_status")
    public int wpsEditStatus = 0;



    /**
     * Exactly 1 means on; 0, 2 or any other value count as off.
     */
    public boolean isSwitchOn() {
        return switchEnabled == 1;
    }

    /**
     * '|' is escaped because split takes a regex. Example: "fileshare|member_management" gives two
     * entries, and "" gives [""], which hides nothing. Entries are not trimmed. A null hideModule
     * is treated as "".
     */
    public final List<String> getHideModules() {
        return Arrays.asList((hideModule == null ? "" : hideModule).split("\\|"));
    }

    /**
     * True for a plain personal account: is_person 1 with is_person_with_member 0. Person 1 with
     * personWithMember 1 is false, as is any person value other than 1.
     */
    public boolean isPersonalOnly() {
        return person == 1 && personWithMember == 0;
    }

    /**
     * Each show check splits hideModule afresh and needs an exact, case-sensitive entry:
     * "enterprise_info" hides it, "enterprise_info " or "Enterprise_info" does not.
     */
    public boolean showEnterpriseInfo() {
        return !getHideModules().contains("enterprise_info");
    }

    /**
     * Example: hideModule "fileshare|member_management" makes this return false.
     */
    public boolean showFileShare() {
        return !getHideModules().contains("fileshare");
    }

    /**
     * With an empty or null hideModule the list is [""], so this returns true.
     */
    public boolean showMemberManagement() {
        return !getHideModules().contains("member_management");
    }
}
