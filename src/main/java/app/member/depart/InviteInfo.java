/*
 * Holds an invitation response: the server supplies the invite URL, expiry, invite key and an
 * invitee record. The five share fields carry no @SerializedName, so Gson binds each only to a
 * JSON key spelled like the field name, and the class exposes public setters for them. Both
 * classes implement Serializable, so a parsed invite can be written out together with its invitee.
 */
package app.member.depart;

import app.common.network.NetResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteInfo extends NetResponse implements Serializable {

    @SerializedName("invite_url")
    private String inviteUrl;

    /**
     * Stored as a primitive long, so a missing "expire" key leaves it at 0 rather than null.
     */
    @SerializedName("expire")
    private long expire;

    @SerializedName("invitee")
    private Invitee invitee;

    /**
     * Public fields that also have getters and setters, so callers may read or write them either
     * way.
     */
    public String shareTitle;
    public String shareUrl;
    public String shareMessage;
    public String shareIconUrl;
    public String shareQrCode;

    @SerializedName("invite_key")
    private String inviteKey;

    public String getShareQrCode() {
        return shareQrCode;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }

    public long getExpire() {
        return expire;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public Invitee getInvitee() {
        return invitee;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareQrCode(String shareQrCode) {
        this.shareQrCode = shareQrCode;
    }

    public void setShareIconUrl(String shareIconUrl) {
        this.shareIconUrl = shareIconUrl;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public void setInvitee(Invitee invitee) {
        this.invitee = invitee;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Most numeric fields are boxed Long, so an absent key stays null instead of 0; total_size
     * alone is read as a String while used_size is a Long. Only qid has accessors.
     */
    public static class Invitee implements Serializable {
        @SerializedName("active_ip")
        private Long activeIp;

        @SerializedName("active_time")
        private Long activeTime;

        @SerializedName("count_node")
        private Long countNode;

        @SerializedName("ctime")
        private Long createTime;

        @SerializedName("did")
        private String departId;

        @SerializedName("eid")
        private String enterpriseId;

        @SerializedName("email")
        private String email;

        @SerializedName("last_login_ip")
        private Long lastLoginIp;

        @SerializedName("last_login_time")
        private Long lastLoginTime;

        @SerializedName("login_count")
        private Long loginCount;

        @SerializedName("mtime")
        private Long modifyTime;

        @SerializedName("name")
        private String name;

        @SerializedName("phone")
        private String phone;

        @SerializedName("qid")
        private String qid;

        @SerializedName("status")
        private Long status;

        @SerializedName("total_size")
        private String totalSize;

        @SerializedName("uid")
        private String userId;

        @SerializedName("used_size")
        private Long usedSize;

        @SerializedName("version")
        private Long version;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }
    }
}
