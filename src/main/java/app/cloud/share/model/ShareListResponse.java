/*
 * Holds one page of a share-link listing as Gson reads it from JSON: a next-page flag plus a list
 * of ShareLink entries, each a flat set of string fields keyed by the server's names. Callers page
 * through results by reading getHasNextPage and the list together; nothing here fetches or merges
 * pages. Every field carries @Expose, so the mapping also holds for a Gson built to skip unexposed
 * fields.
 */
package app.cloud.share.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.common.network.NetResponse;

/**
 * Share list response
 *
 */
public class ShareListResponse extends NetResponse {

    /**
     * Boxed, so a missing has_next_page key leaves it null rather than false; callers that unbox
     * it must check for null first.
     */
    @SerializedName("has_next_page")
    @Expose
    private Boolean hasNextPage;
    /**
     * A list of sharing addresses.
     */
    @SerializedName("linklist")
    @Expose
    private java.util.List<ShareLink> linkList = null;


    /**
     * @return The hasNextPage, whether there is the next page
     */
    public Boolean getHasNextPage() {
        // Returns the stored field as is, which is null when the key was absent.
        return hasNextPage;
    }


    /**
     * @return The linkList
     */
    public java.util.List<ShareLink> getLinkList() {
        // Hands back the list Gson built, not a copy; the field starts as null, so an absent
        // linklist key yields null rather than an empty list.
        return linkList;
    }


    /**
     * Serializable with the fixed serialVersionUID below, so serialized copies stay readable while
     * the fields stay compatible. Counts, times and status are all kept as strings, so callers
     * parse them before any arithmetic or comparison.
     */
    public static class ShareLink implements Serializable {
        private static final long serialVersionUID = 7204894735570902176L;
        /**
         * Share ID
         */
        @Expose
        @SerializedName(value = "sid")
        private String shareId;
        @Expose
        @SerializedName(value = "qid")
        private String queryId;
        @Expose
        @SerializedName(value = "eid")
        private String entryId;
        /**
         * Short URL
         */
        @Expose
        @SerializedName(value = "shorturl")
        private String shortUrl;
        /**
         * Sharing type
         */
        @Expose
        @SerializedName(value = "type")
        private String shareType;
        /**
         * Sharing password
         */
        @Expose
        @SerializedName(value = "password")
        private String password;
        /**
         * Sharing termination time
         */
        @Expose
        @SerializedName(value = "expire")
        private String expireTime;
        @Expose
        @SerializedName(value = "price")
        private String price;
        @Expose
        @SerializedName(value = "description")
        private String description;
        @Expose
        @SerializedName(value = "nids_md5")
        private String nidsMd5;
        /**
         * The number of visits
         */
        @Expose
        @SerializedName(value = "count_visit")
        private String visitCount;
        /**
         * The number of downloads
         */
        @Expose
        @SerializedName(value = "count_download")
        private String downloadCount;
        /**
         * The number of saves
         */
        @Expose
        @SerializedName(value = "count_save")
        private String saveCount;
        /**
         * Share status
         */
        @Expose
        @SerializedName(value = "status")
        private String status;
        /**
         * Creation time of the share
         */
        @Expose
        @SerializedName(value = "ctime")
        private String createTime;
        /**
         * Last update time of the share
         */
        @Expose
        @SerializedName(value = "mtime")
        private String modifyTime;

        @Expose
        @SerializedName(value = "count_size")
        private String countSize;

        @Expose
        @SerializedName(value = "thumb")
        private String thumb;

        @Expose
        @SerializedName(value = "link_type")
        private String linkType;

        @Expose
        @SerializedName(value = "status_desc")
        private String statusDesc;

        @Expose
        @SerializedName(value = "linkurl")
        private String linkUrl;

        /**
         * @return The description
         */
        public String getDescription() {
            return description;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Null whenever the shorturl key is missing, as with every getter here; none of them
         * substitutes a default.
         */
        public String getShortUrl() {
            return shortUrl;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getThumb() {
            return thumb;
        }
    }

}
