/*
 * Gson-mapped network model holding six values read from JSON, each kept exactly as received
 * behind a getter and setter pair with no checks or conversion; count_size stays a string, so any
 * numeric handling of it falls to the caller.
 */
package com.qihoo.cloudisk.function.thirdshare.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

public class DownloadShareModel extends NetModel {
    @Expose
    @SerializedName("count_size")
    private String countSize;
    /**
     * Boxed Integer, so an absent key leaves null rather than 0; callers that unbox it must check
     * for null first.
     */
    @Expose
    @SerializedName("e")
    private Integer e;

    @Expose
    @SerializedName("cqid")
    private String cqid;

    @Expose
    @SerializedName("fname")
    private String fname;

    @Expose
    @SerializedName("scid")
    private String scid;

    @Expose
    @SerializedName("downloadurl")
    private String downloadurl;

    public String getCountSize() {
        return countSize;
    }

    public void setCountSize(String countSize) {
        this.countSize = countSize;
    }

    public Integer getE() {
        return e;
    }

    public void setE(Integer e) {
        this.e = e;
    }

    public String getCqid() {
        return cqid;
    }

    public void setCqid(String cqid) {
        this.cqid = cqid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
