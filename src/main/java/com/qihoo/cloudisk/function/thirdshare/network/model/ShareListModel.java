/*
 * Gson-mapped page of share entries: a nullable flag telling whether more pages exist, plus a list
 * of FileShareItem records read from JSON key "linklist". Each item holds the server's fields as
 * plain strings, including counts, times, price and size, so any numeric or date handling happens
 * in the caller. FileShareItem also implements Serializable, so whole items can be written through
 * Java serialization independently of Gson. No method here validates or transforms data; the
 * getters and setters only read and replace fields.
 */
package com.qihoo.cloudisk.function.thirdshare.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

import java.io.Serializable;
import java.util.List;

public class ShareListModel extends NetModel {
    /**
     * Boxed Boolean: null when the key is absent, so unboxing it directly can throw a
     * NullPointerException.
     */
    @Expose
    @SerializedName("has_next_page")
    private Boolean hasNextPage;

    /**
     * Stays null if the response lacks "linklist"; the Java name differs from the JSON key, so the
     * field can be renamed but the annotation value must stay as it is.
     */
    @Expose
    @SerializedName("linklist")
    private List<FileShareItem> mShareItemList = null;

    public Boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this model.
     */
    public List<FileShareItem> getShareItemList() {
        return mShareItemList;
    }

    public void setShareItemList(List<FileShareItem> mShareItemList) {
        this.mShareItemList = mShareItemList;
    }

    public static class FileShareItem implements Serializable{
        /**
         * Fixed version id for Java serialization; changing it makes previously serialized items
         * fail to deserialize with InvalidClassException.
         */
        private static final long serialVersionUID = 7204894735570902176L;

        /**
         * Visit, download and save counts are all kept as strings exactly as received.
         */
        @Expose
        @SerializedName("count_visit")
        private String countVisit;

        @Expose
        @SerializedName("sid")
        private String sid;

        @Expose
        @SerializedName("count_download")
        private String countDownload;

        @Expose
        @SerializedName("thumb")
        private String thumb;

        @Expose
        @SerializedName("link_type")
        private String linkType;

        @Expose
        @SerializedName("count_save")
        private String countSave;

        @Expose
        @SerializedName("status_desc")
        private String statusDesc;

        /**
         * Creation and modification times are stored as raw strings in whatever format the server
         * sends.
         */
        @Expose
        @SerializedName("ctime")
        private String ctime;

        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("qid")
        private String qid;

        @Expose
        @SerializedName("mtime")
        private String mtime;

        @Expose
        @SerializedName("shorturl")
        private String shorturl;

        @Expose
        @SerializedName("type")
        private String type;

        /**
         * Price arrives as a string; no numeric parsing is done here.
         */
        @Expose
        @SerializedName("price")
        private String price;

        @Expose
        @SerializedName("count_size")
        private String countSize;

        /**
         * Holds the entry's password as received; it is also part of the Java-serialized form of
         * this item.
         */
        @Expose
        @SerializedName("password")
        private String password;

        @Expose
        @SerializedName("expire")
        private String expire;

        @Expose
        @SerializedName("eid")
        private String eid;

        /**
         * Kept as an opaque string; nothing here computes or checks it.
         */
        @Expose
        @SerializedName("nids_md5")
        private String nidsMd5;

        @Expose
        @SerializedName("description")
        private String description;

        /**
         * Mapped from JSON key "linkurl" although the field and its accessors are named targetUrl.
         */
        @Expose
        @SerializedName("linkurl")
        private String targetUrl;

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public String getShorturl() {
            return shorturl;
        }

        public void setShorturl(String shorturl) {
            this.shorturl = shorturl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getNidsMd5() {
            return nidsMd5;
        }

        public void setNidsMd5(String nidsMd5) {
            this.nidsMd5 = nidsMd5;
        }

        public String getCountVisit() {
            return countVisit;
        }

        public void setCountVisit(String countVisit) {
            this.countVisit = countVisit;
        }

        public String getCountDownload() {
            return countDownload;
        }

        public void setCountDownload(String countDownload) {
            this.countDownload = countDownload;
        }

        public String getCountSave() {
            return countSave;
        }

        public void setCountSave(String countSave) {
            this.countSave = countSave;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public String getCountSize() {
            return countSize;
        }

        public void setCountSize(String countSize) {
            this.countSize = countSize;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getLinkType() {
            return linkType;
        }

        public void setLinkType(String linkType) {
            this.linkType = linkType;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }
    }
}
