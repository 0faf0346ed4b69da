/*
 * Holds the credentials an account-center login returns (q, t and qid, plus an optional enterprise
 * id and user-center name) as a Serializable value. Callers check isValidForLoginWeltatro before
 * using it for the next login step, and use isSameEnterprise to compare two logins. equals and
 * hashCode give value semantics over four of the five fields.
 */
package com.qihoo.cloudisk.accountlib.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户账户登录成功后，获得的信息
 */
public class BaseLoginInfo implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7748909647730362347L;

    /**
     * 账户登录返回的Q值
     */
    private String q;
    /**
     * 账户登录返回的T值
     */
    private String t;
    /**
     * 用户账户ID
     */
    private String qid;
    /**
     * 企业ID
     */
    private String eid;

    private String ucName;  //用户中心名称

    /**
     * Fields a constructor does not take stay null: this one leaves eid and ucName unset, and the
     * four-argument one leaves ucName unset.
     */
    public BaseLoginInfo(String q, String t, String qid) {
        this.q = q;
        this.t = t;
        this.qid = qid;
    }

    public BaseLoginInfo(String q, String t, String qid, String eid) {
        this.q = q;
        this.t = t;
        this.qid = qid;
        this.eid = eid;
    }

    public BaseLoginInfo(String q, String t, String qid, String eid, String ucName) {
        this.q = q;
        this.t = t;
        this.qid = qid;
        this.eid = eid;
        this.ucName = ucName;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getUcName() {
        return ucName;
    }

    public void setUcName(String ucName) {
        this.ucName = ucName;
    }

    /**
     * Compares q, t, qid and eid with null-aware equality but not ucName, so two infos that differ
     * only in user-center name are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseLoginInfo that = (BaseLoginInfo) o;

        if (q != null ? !q.equals(that.q) : that.q != null)
            return false;
        if (t != null ? !t.equals(that.t) : that.t != null) return false;
        if (qid != null ? !qid.equals(that.qid) : that.qid != null) return false;
        return eid != null ? eid.equals(that.eid) : that.eid == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike. Null fields add 0, so
        // an all-null instance hashes to 0.
        int result = q != null ? q.hashCode() : 0;
        result = 31 * result + (t != null ? t.hashCode() : 0);
        result = 31 * result + (qid != null ? qid.hashCode() : 0);
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseLoginInfo{" +
                "q='" + q + '\'' +
                ", t='" + t + '\'' +
                ", qid='" + qid + '\'' +
                ", eid='" + eid + '\'' +
                ", ucName='" + ucName + '\'' +
                '}';
    }

    /**
     * 是否有足够的信息
     */
    public boolean isValidForLoginWeltatro() {
        // TextUtils.isEmpty is true for both null and "", so q, t and qid must all be non-empty.
        // eid is not required.
        return !TextUtils.isEmpty(getQ())
                && !TextUtils.isEmpty(getT())
                && !TextUtils.isEmpty(getQid());
    }

    /**
     * 是否是同一个公司的
     */
    public boolean isSameEnterprise(BaseLoginInfo other) {
        if (other == null) {
            return false;
        }

        // Other's qid and eid must both be non-empty, so calling equals on them cannot throw even
        // when this object's fields are null. For example, an other with eid "" gives false even
        // if this eid is also "".
        if (!TextUtils.isEmpty(other.getQid()) && !TextUtils.isEmpty(other.getEid())) {
            return other.getQid().equals(this.qid) && other.getEid().equals(this.eid);
        }

        return false;
    }


}
