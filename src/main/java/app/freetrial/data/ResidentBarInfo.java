/*
 * Holds the overdue check response, filled by Gson. show decides whether a popup appears and
 * showId keeps it to once. expire marks the account overdue, and buttonText picks the dialog
 * layout. bar with its day value decides, against a limit of 7, whether the resident bar is
 * eligible.
 */
package app.freetrial.data;

import com.google.gson.annotations.SerializedName;

import app.common.network.NetResponse;

/**
 * 如果过期，弹框让用户充值，或者显示提示条
 */
public class ResidentBarInfo extends NetResponse {
    @SerializedName("show")
    public int show; //是否弹框

    @SerializedName("show_id")
    public String showId;

    @SerializedName("resident_bar")
    public BarStyle bar; //标识条内容

    @SerializedName("main_content")
    public String mainContent; //弹框提示

    @SerializedName("extra_content")
    public String extraContent; //弹框提示

    @SerializedName("expire")
    public int expire; //是否过期 0没过期，1过期

    @SerializedName("button")
    public String buttonText; //按钮

    public static class BarStyle {

        @SerializedName("color_code")
        public int colorCode;

        @SerializedName("content")
        public String content = "";

        @SerializedName("day")
        public float day;
    }
}
