/*
 * Carries the fields of a company registration as a network model. Gson maps each private field by
 * its SerializedName key, and Serializable lets the whole object be passed through an Intent extra
 * or a Bundle. The class has only plain getters and setters and does no validation, so userNum
 * stays 0 and every string stays null until it is set.
 */
package com.qihoo.cloudisk.function.company.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;

/**
 * Every JSON key comes from the field's SerializedName, so renaming a Java field does not change
 * the wire format, but changing an annotation does.
 */
public class CompanyRegisterModel extends NetModel implements Serializable {

    @SerializedName("user_num")
    private int userNum;


    @SerializedName("eid")
    private String eid;
    @SerializedName("ename")
    private String ename;
    @SerializedName("owner_qid")
    private String ownerQid;
    @SerializedName("uname")
    private String uname;

    @SerializedName("captcha")
    private String captcha;
    @SerializedName("uphone")
    private String uphone;
    @SerializedName("uemail")
    private String uemail;

    @SerializedName("zone")
    private String zone;

    /**
     * The setters only assign: nothing trims or checks the format, so empty or null values reach
     * serialization unchanged.
     */
    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }


    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public void setOwnerQid(String ownerQid) {
        this.ownerQid = ownerQid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }

    public int getUserNum() {
        return userNum;
    }

    public String getEid() {
        return eid;
    }

    public String getEname() {
        return ename;
    }

    public String getOwnerQid() {
        return ownerQid;
    }

    public String getUname() {
        return uname;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getUphone() {
        return uphone;
    }

    public String getUemail() {
        return uemail;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
