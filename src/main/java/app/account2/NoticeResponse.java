/*
 * Gson model of the notice body: a top-level notice object whose fields map the JSON keys in the
 * annotations. NoticeFetchCallback reads the getters for the dialog, and NoticeDisplayer reads the
 * link.
 */
package app.account2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoticeResponse {

    @SerializedName("notice")
    @Expose
    private Notice notice;

    public Notice getNotice() {
        return notice;
    }

    public class Notice {
        @SerializedName("jump_type")
        @Expose
        private String jumpType;
        /**
         * Label of the dialog's first button, the one that opens url.
         */
        @SerializedName("button1")
        @Expose
        private String button1Text;
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("content")
        @Expose
        private String content;
        @SerializedName("title")
        @Expose
        private String title;

        /**
         * Passed to the dialog together with its two buttons.
         */
        @SerializedName("image_jump_url")
        @Expose
        private String imageJumpUrl;

        public String getButton1Text() {
            return button1Text;
        }

        public String getImageJumpUrl() {
            return imageJumpUrl;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
