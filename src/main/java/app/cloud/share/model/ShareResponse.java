/*
 * Wraps the single share object that a Gson-parsed share response returns, exposing its links,
 * password, expiry and the renewal choices offered for it. ShareDetail mirrors most ShareLink keys
 * but adds a list of ExpireOption entries and renewal tips, and has no status_desc. Getters return
 * fields as stored, so any key missing from the JSON comes back null.
 */
package app.cloud.share.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.cloud.core.feature.share.api.model.ExpireOption;
import app.common.network.NetResponse;

/**
 * Share response model
 *
 */
public class ShareResponse extends NetResponse {

    /**
     * Null when the response has no share object, so callers check it before reading any detail.
     */
    @SerializedName("share")
    @Expose
    private ShareDetail share;

    /**
     * @return The share
     */
    public ShareDetail getShare() {
        return share;
    }

    /**
     * Serializable without an explicit serialVersionUID, so the JVM derives one from the class
     * shape and any field change alters it.
     */
    public static class ShareDetail implements Serializable {
        @SerializedName("sid")
        @Expose
        private String shareId;
        @SerializedName("qid")
        @Expose
        private String queryId;
        @SerializedName("eid")
        @Expose
        private String entryId;
        @SerializedName("shorturl")
        @Expose
        private String shortUrl;
        @SerializedName("type")
        @Expose
        private String shareType;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("expire")
        @Expose
        private String expireTime;
        @SerializedName("price")
        @Expose
        private String price;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("nids_md5")
        @Expose
        private String nidsMd5;
        @SerializedName("count_visit")
        @Expose
        private String visitCount;
        @SerializedName("count_download")
        @Expose
        private String downloadCount;
        @SerializedName("count_save")
        @Expose
        private String saveCount;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("ctime")
        @Expose
        private String createTime;
        @SerializedName("mtime")
        @Expose
        private String modifyTime;
        @SerializedName("linkurl")
        @Expose
        private String linkUrl;

        @SerializedName("link_type")
        private String linkType;

        @SerializedName("thumb")
        private String thumb;

        /**
         * Filled from the JSON array under expire_day_count_arr, each element becoming an
         * ExpireOption; null when the key is absent.
         */
        @SerializedName("expire_day_count_arr")
        @Expose
        private List<ExpireOption> expireDayCounts;

        @SerializedName("renew_tips")
        @Expose
        private String renewTips;

        /**
         * @return The description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @return The expireTime
         */
        public String getExpireTime() {
            return expireTime;
        }

        /**
         * @return The expireDayCounts
         */
        public List<ExpireOption> getExpireDayCounts() {
            // Returns the list Gson built, not a copy, so changes made through it are seen by
            // every holder of this detail.
            return expireDayCounts;
        }

        /**
         * @return The linkType
         */
        public String getLinkType() {
            return linkType;
        }

        /**
         * @return The password
         */
        public String getPassword() {
            return password;
        }

        /**
         * @return The renewTips
         */
        public String getRenewTips() {
            return renewTips;
        }

        /**
         * @return The shortUrl
         */
        public String getShortUrl() {
            return shortUrl;
        }

        /**
         * @return The linkUrl
         */
        public String getLinkUrl() {
            return linkUrl;
        }

        /**
         * @return The thumb
         */
        public String getThumb() {
            return thumb;
        }
    }
}
