/*
 * Models the reply of both the invite call and the invite-url call in MemberApi. Four fields bound
 * by SerializedName come from the server, while five plain fields with setters hold department,
 * id, space and name values for the caller. The invitee object parses into the nested
 * InvitedInfoModel. Both classes are Serializable, so a filled instance can be passed on by Java
 * serialization with its invitee attached.
 */
package com.qihoo.cloudisk.function.member.network.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;

public class InviteMemModel extends NetModel implements Serializable {

    /**
     * These five fields carry no SerializedName. Gson still matches JSON keys spelled exactly like
     * the field names; otherwise the fields stay null until a setter fills them.
     */
    private String departName;
    private String departId;
    private String invitedQid;
    private String space;
    private String userName;

    /**
     * Null when the reply lacks invite_url, so check it before use.
     */
    @SerializedName("invite_url")
    private String inviteUrl;
    /**
     * Null when the reply has no invitee object, so guard against null before reading its fields.
     */
    @SerializedName("invitee")
    private InvitedInfoModel mInvitedInfoModel;

    /**
     * A primitive long, so an absent expire key leaves 0 rather than null, and callers can't tell
     * a missing value from a real 0.
     */
    @SerializedName("expire")
    private long expire;

    /**
     * Bound from the reply like invite_url, and otherwise changed only through its setter.
     */
    @SerializedName("invite_key")
    private String inviteKey;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getInvitedQid() {
        return invitedQid;
    }

    public void setInvitedQid(String invitedQid) {
        this.invitedQid = invitedQid;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public InvitedInfoModel getInvitedInfoModel() {
        return mInvitedInfoModel;
    }

    public void setInvitedInfoModel(InvitedInfoModel invitedInfoModel) {
        mInvitedInfoModel = invitedInfoModel;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getInviteKey() {
        return inviteKey;
    }

    public void setInviteKey(String inviteKey) {
        this.inviteKey = inviteKey;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    /**
     * Nested invitee record. Every numeric field is a boxed Long, so a missing key yields null,
     * and unboxing that null into a long throws NullPointerException.
     */
    public static class InvitedInfoModel implements Serializable{
        /**
         * Held as a Long rather than as text, and its encoding is not interpreted in this class.
         */
        @SerializedName("active_ip")
        private Long mActiveIp;
        @SerializedName("active_time")
        private Long mActiveTime;
        @SerializedName("count_node")
        private Long mCountNode;
        /**
         * ctime and mtime are Long here but String in AllDepartsModel.SubDepart, so code shared
         * between the two models must convert one form to the other.
         */
        @SerializedName("ctime")
        private Long mCtime;
        /**
         * did and eid are strings, matching the ids that MemberApi sends as form fields.
         */
        @SerializedName("did")
        private String mDid;
        @SerializedName("eid")
        private String mEid;
        @SerializedName("email")
        private String mEmail;
        @SerializedName("last_login_ip")
        private Long mLastLoginIp;
        @SerializedName("last_login_time")
        private Long mLastLoginTime;
        @SerializedName("login_count")
        private Long mLoginCount;
        @SerializedName("mtime")
        private Long mMtime;
        @SerializedName("name")
        private String mName;
        @SerializedName("phone")
        private String mPhone;
        @SerializedName("qid")
        private String mQid;
        @SerializedName("status")
        private Long mStatus;
        /**
         * total_size is a String while used_size below is a Long, so comparing or adding them
         * needs parsing first, for example Long.parseLong on the string.
         */
        @SerializedName("total_size")
        private String mTotalSize;
        @SerializedName("uid")
        private String mUid;
        @SerializedName("used_size")
        private Long mUsedSize;
        @SerializedName("version")
        private Long mVersion;

        public Long getActiveIp() {
            return mActiveIp;
        }

        public void setActiveIp(Long activeIp) {
            mActiveIp = activeIp;
        }

        public Long getActiveTime() {
            return mActiveTime;
        }

        public void setActiveTime(Long activeTime) {
            mActiveTime = activeTime;
        }

        public Long getCountNode() {
            return mCountNode;
        }

        public void setCountNode(Long countNode) {
            mCountNode = countNode;
        }

        public Long getCtime() {
            return mCtime;
        }

        public void setCtime(Long ctime) {
            mCtime = ctime;
        }

        public String getDid() {
            return mDid;
        }

        public void setDid(String did) {
            mDid = did;
        }

        public String getEid() {
            return mEid;
        }

        public void setEid(String eid) {
            mEid = eid;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            mEmail = email;
        }

        public Long getLastLoginIp() {
            return mLastLoginIp;
        }

        public void setLastLoginIp(Long lastLoginIp) {
            mLastLoginIp = lastLoginIp;
        }

        public Long getLastLoginTime() {
            return mLastLoginTime;
        }

        public void setLastLoginTime(Long lastLoginTime) {
            mLastLoginTime = lastLoginTime;
        }

        public Long getLoginCount() {
            return mLoginCount;
        }

        public void setLoginCount(Long loginCount) {
            mLoginCount = loginCount;
        }

        public Long getMtime() {
            return mMtime;
        }

        public void setMtime(Long mtime) {
            mMtime = mtime;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String phone) {
            mPhone = phone;
        }

        public String getQid() {
            return mQid;
        }

        public void setQid(String qid) {
            mQid = qid;
        }

        public Long getStatus() {
            return mStatus;
        }

        public void setStatus(Long status) {
            mStatus = status;
        }

        public String getTotalSize() {
            return mTotalSize;
        }

        public void setTotalSize(String totalSize) {
            mTotalSize = totalSize;
        }

        public String getUid() {
            return mUid;
        }

        public void setUid(String uid) {
            mUid = uid;
        }

        public Long getUsedSize() {
            return mUsedSize;
        }

        public void setUsedSize(Long usedSize) {
            mUsedSize = usedSize;
        }

        public Long getVersion() {
            return mVersion;
        }

        public void setVersion(Long version) {
            mVersion = version;
        }
    }
}
