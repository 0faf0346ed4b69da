/*
 * Gson model of the system config returned by the server. Most fields map straight from JSON keys.
 * thumbRules is filled afterwards by parseThumbConfig, which turns the encoded thumb_config string
 * into a ThumbRuleConfig and builds its lookup map.
 */
package com.qihoo.cloudisk.config.system_cofig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo.cloudisk.sdk.utils.JsonUtils;
import android.util.Base64;
import com.qihoo.channel.DesUtil;

import java.util.List;

/**
 * 云端配置
 */
public class CloudConfig {

    @SerializedName("conf")
    public CloudSwitches switches;

    @SerializedName("thumb_type")
    public int thumbType;

    @SerializedName("thumb_config")
    public String thumbConfig;

    @SerializedName("thumb_picture")
    public List<String> thumbPictures;

    @SerializedName("thumb_video")
    public List<String> thumbVideos;

    @SerializedName("filter_bhash_verify_scids")
    public List<String> filterBhashVerifyScids;

    @SerializedName("g")
    public ThumbRuleConfig thumbRules;

    /**
     * thumb_config 是 Base64 编码的 DES 密文，解密后为缩略图规则
     */
    public void parseThumbConfig() {
        // Base64-decodes thumb_config, decrypts it with DesUtil, parses the result as JSON and
        // indexes the rules. Any exception is printed and swallowed. If parsing succeeded before
        // the failure, thumbRules keeps the new object; otherwise its earlier value stays.
        try {
            if (!TextUtils.isEmpty(thumbConfig)) {
                thumbRules = JsonUtils.fromJson(DesUtil.decryptDes(Base64.decode(thumbConfig, Base64.DEFAULT),
                        "DES_KEY_PLACEHOLDER"), ThumbRuleConfig.class);
                thumbRules.buildRuleMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers act as defaults. Gson builds this class through its no-argument
     * constructor, so a key missing from conf leaves 1, an empty string, or 0 for
     * privacyProtocolVersion.
     */
    public static class CloudSwitches {
        @SerializedName("is_global")
        public int isGlobal = 1;
        /**
         * 导入
         */
        @SerializedName("show_import")
        public int showImport = 1;

        /**
         * 账户安全
         */
        @SerializedName("account_guard_url")
        public String accountGuardUrl = "";

        /**
         * 是否显示购买入口
         */
        @SerializedName("show_buy")
        public int showBuy = 1;

        /**
         * 获取信息频率
         */
        @SerializedName("retrieve_interval")
        public int retrieveInterval = 1;

        /**
         * 免费试用图片地址
         */
        @SerializedName("free_trial_img_url")
        public  String freeTrialImgUrl;

        /**
         * 免费试用描述
         */
        @SerializedName("free_trial_desc")
        public String freeTrialDesc;

        /**
         * 隐私协议版本
         */
        @SerializedName("privacy_protocol_version")
        public int privacyProtocolVersion;
    }

}
