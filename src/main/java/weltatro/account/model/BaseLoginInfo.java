/*
 * Login identity of one account: login name, login type, qid, and optionally eid and ucName, kept
 * inside WeltatroUser. Validity and account matching use different fields: isValid needs login
 * name, login type and qid, while matchesAccount compares only qid and eid.
 */
package weltatro.account.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Keep serialVersionUID as is when editing fields. Otherwise instances serialized earlier, such as
 * those inside a WeltatroUser, fail to deserialize.
 */
public class BaseLoginInfo implements Serializable{

    private static final long serialVersionUID = 7748909647730362347L;

    public String loginName;
    public String loginType;
    public String qid;
    public String eid;
    public String ucName;

    public BaseLoginInfo(String loginName, String loginType, String qid){
        this.loginName = loginName;
        this.loginType = loginType;
        this.qid = qid;
    }

    public BaseLoginInfo(String loginName, String loginType, String qid, String eid){
        this.loginName = loginName;
        this.loginType = loginType;
        this.qid = qid;
        this.eid = eid;
    }
    public BaseLoginInfo(String loginName, String loginType, String qid, String eid, String ucName){
        this.loginName = loginName;
        this.loginType = loginType;
        this.qid = qid;
        this.eid = eid;
        this.ucName = ucName;
    }

    public String getEid() {
        return eid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getQid() {
        return qid;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUcName() {
        return ucName;
    }

    /**
     * The argument must carry non-empty qid and eid equal to this object's; login name, type and
     * ucName are ignored. Example: this qid "q1" eid "e1" against qid "q1" eid "e1" is true;
     * against qid "q1" with a null eid it is false.
     */
    public boolean matchesAccount(BaseLoginInfo loginInfo) {
        if (loginInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(loginInfo.getQid()) && !TextUtils.isEmpty(loginInfo.getEid())
                && loginInfo.getQid().equals(qid) && loginInfo.getEid().equals(eid);
    }

    /**
     * eid and ucName are not required, so info built with the three-argument constructor can be
     * valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getLoginName()) && !TextUtils.isEmpty(getLoginType())
                && !TextUtils.isEmpty(getQid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means an instance of a subclass never equals a plain
        // BaseLoginInfo.
        if (o == null || BaseLoginInfo.class != o.getClass()) {
            return false;
        }

        BaseLoginInfo that = (BaseLoginInfo) o;

        if (loginName != null ? !loginName.equals(that.loginName) : that.loginName != null) {
            return false;
        }
        if (loginType != null ? !loginType.equals(that.loginType) : that.loginType != null) {
            return false;
        }
        if (qid != null ? !qid.equals(that.qid) : that.qid != null) {
            return false;
        }
        // ucName is left out of equals and hashCode, so two infos that differ only in ucName are
        // equal and hash alike.
        return eid != null ? eid.equals(that.eid) : that.eid == null;
    }

    @Override
    public int hashCode() {
        int result = loginName != null ? loginName.hashCode() : 0;
        result = 31 * result + (loginType != null ? loginType.hashCode() : 0);
        result = 31 * result + (qid != null ? qid.hashCode() : 0);
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        return result;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setUcName(String ucName) {
        this.ucName = ucName;
    }

    @Override
    public String toString() {
        // loginName and loginType are printed under the labels q and t.
        return "BaseLoginInfo{" +
                "q='" + loginName + '\'' +
                ", t='" + loginType + '\'' +
                ", qid='" + qid + '\'' +
                ", eid='" + eid + '\'' +
                ", ucName='" + ucName + '\'' +
                '}';
    }
}
