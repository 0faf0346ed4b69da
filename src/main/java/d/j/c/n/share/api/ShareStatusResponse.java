/*
 * Gson model for the preShare reply, adding an info block, an is_link flag and a share block to
 * the base NetResponse fields. ShareInfo carries pricing and order data, and ShareDetail carries
 * the link's record, including its URL, password, expiry and the expiry choices offered as
 * ExpireOption items. Every field is marked @Expose with its JSON key, so it is read even when
 * Gson is set to skip unexposed fields, and a key missing from the JSON leaves its field null.
 * Only some fields have getters, and nothing here changes them after parsing.
 */
package d.j.c.n.share.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;
import app.cloud.core.feature.share.api.model.ExpireOption;

import java.util.List;

public class ShareStatusResponse extends NetResponse {

    @Expose
    @SerializedName("info")
    private ShareInfo info;
    /**
     * Boxed Integer, so an absent is_link stays null and callers must check for null before
     * unboxing.
     */
    @Expose
    @SerializedName("is_link")
    private Integer isLink;
    @Expose
    @SerializedName("share")
    private ShareDetail share;

    public ShareInfo getInfo() {
        return info;
    }

    public Integer getIsLink() {
        return isLink;
    }

    public ShareDetail getShare() {
        return share;
    }

    /**
     * Of these pricing and order fields, only orderId and payType can be read outside the class;
     * the rest are parsed but kept private.
     */
    public static class ShareInfo {
        @Expose
        @SerializedName("basename")
        private String basename;
        @Expose
        @SerializedName("cloud_bean_count")
        private Integer cloudBeanCount;
        @Expose
        @SerializedName("expire_days")
        private Integer expireDays;
        @Expose
        @SerializedName("order_id")
        private String orderId;
        @Expose
        @SerializedName("pay_type")
        private Integer payType;
        @Expose
        @SerializedName("price")
        private String price;
        @Expose
        @SerializedName("share_free_times")
        private String shareFreeTimes;
        @Expose
        @SerializedName("share_pay_times")
        private Integer sharePayTimes;
        @Expose
        @SerializedName("share_times")
        private Integer shareTimes;
        @Expose
        @SerializedName("sid")
        private String sid;

        public String getOrderId() {
            return orderId;
        }

        public Integer getPayType() {
            return payType;


        }
    }

    /**
     * Counts and times such as count_visit, ctime and expire arrive as strings and are kept
     * unparsed.
     */
    public static class ShareDetail {
        @Expose
        @SerializedName("count_download")
        private String countDownload;
        @Expose
        @SerializedName("count_save")
        private String countSave;
        @Expose
        @SerializedName("count_visit")
        private String countVisit;
        @Expose
        @SerializedName("ctime")
        private String ctime;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("eid")
        private String eid;
        @Expose
        @SerializedName("expire")
        private String expire;
        /**
         * The expiry choices for this link; null when the key is absent, so callers cannot assume
         * a list.
         */
        @Expose
        @SerializedName("expire_day_count_arr")
        private List<ExpireOption> expireDayCountArr;
        @Expose
        @SerializedName("link_type")
        private String linkType;
        @Expose
        @SerializedName("linkurl")
        private String linkUrl;
        @Expose
        @SerializedName("mtime")
        private String mtime;
        @Expose
        @SerializedName("nids_md5")
        private String nidsMd5;
        @Expose
        @SerializedName("password")
        private String password;
        @Expose
        @SerializedName("price")
        private String price;
        @Expose
        @SerializedName("qid")
        private String qid;
        @Expose
        @SerializedName("renew_tips")
        private String renewTips;
        @Expose
        @SerializedName("shorturl")
        private String shorturl;
        @Expose
        @SerializedName("sid")
        private String sid;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("thumb")
        private String thumb;
        @Expose
        @SerializedName("type")
        private String type;

        public String getDescription() {
            return description;
        }

        public String getExpire() {
            return expire;
        }

        public List<ExpireOption> getExpireDayCountArr() {
            return expireDayCountArr;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        /**
         * Returned exactly as received; nothing here decodes or checks it.
         */
        public String getPassword() {
            return password;
        }

        public String getRenewTips() {
            return renewTips;
        }

        /**
         * The getter is named getShortUrl, while the field keeps the JSON spelling shorturl.
         */
        public String getShortUrl() {
            return shorturl;
        }

        public String getThumb() {
            return thumb;
        }


    }
}
