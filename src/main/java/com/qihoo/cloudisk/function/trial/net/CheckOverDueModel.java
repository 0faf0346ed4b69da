/*
 * Gson-mapped response of checkIsOverdue, holding dialog texts, a show flag and id, an expiry
 * value and an optional nested resident bar object.
 */
package com.qihoo.cloudisk.function.trial.net;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.net.model.NetModel;

/**
 * 检查是否是过期组织
 */
public class CheckOverDueModel extends NetModel {

    public static final int STYLE_SMALL_7 = 1;
    public static final int STYLE_BIG_7 = 2;
    public static final int STYLE_OVERDUED = 3;

    @SerializedName("expire")
    public int expire = 0;

    @SerializedName("button")
    public String confirmButton;

    @SerializedName("extra_content")
    public String extraContent;

    @SerializedName("main_content")
    public String mainContent;

    @SerializedName("show")
    public int show;

    @SerializedName("show_id")
    public String showID;

    /**
     * Null when the response carries no resident_bar object, so callers must check it before
     * reading the bar.
     */
    @SerializedName("resident_bar")
    public OverdueBar overdueBar;

    /**
     * The class has only this constructor and no no-args one, so Gson creates instances without
     * calling it and skips field initializers; expire still ends up 0 as Java's int default.
     */
    public CheckOverDueModel(String confirmButton, String extraContent, String mainContent, int show, String showID) {
        this.confirmButton = confirmButton;
        this.extraContent = extraContent;
        this.mainContent = mainContent;
        this.show = show;
        this.showID = showID;
    }

    /**
     * Nested object mapped from the resident_bar value.
     */
    public static class OverdueBar {

        @SerializedName("color_code")
        public int colorCode;

        @SerializedName("content")
        public String content;

        /**
         * Held as a float, so fractional day values survive parsing.
         */
        @SerializedName("day")
        public float day;

    }

}
