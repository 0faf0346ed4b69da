/*
 * Gson model of the system config: a ConfigOptions block of switches and settings, file-extension
 * lists for picture and video thumbnails, a thumbnail type, a hash list used by TransferStep and
 * an encoded thumb_config string. After decoding, ConfigRepository calls parseThumbConfig, which
 * fills thumbConfigParsed from that string.
 */
package app.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo.channel.DesUtil;

import app.cloud.client.sdk.util.ConfigCodec;
import android.util.Base64;

import java.util.List;

public class RemoteConfig {

    /**
     * The initialisers act as defaults: Gson keeps them for keys missing from conf because it
     * builds this class through its implicit no-arg constructor.
     */
    public static class ConfigOptions {
        @SerializedName("is_global")
        public int isGlobal = 1;
        @SerializedName("show_import")
        public int showImport = 1;
        @SerializedName("account_guard_url")
        public String accountGuardUrl = "";
        @SerializedName("free_trial_desc")
        public String freeTrialDesc;
        @SerializedName("free_trial_img_url")
        public String freeTrialImgUrl;
        @SerializedName("show_buy")
        public int showBuy = 1;
        @SerializedName("privacy_protocol_version")
        public int privacyProtocolVersion;
        @SerializedName("retrieve_interval")
        public int retrieveInterval = 1;
    }

    @SerializedName("conf")
    public ConfigOptions conf;

    @SerializedName("thumb_picture")
    public List<String> thumbPictures;

    @SerializedName("thumb_video")
    public List<String> thumbVideos;

    @SerializedName("thumb_type")
    public int thumbType;

    @SerializedName("filter_bhash_verify_scids")
    public List<String> filterBhashVerifyScids;


    @SerializedName("thumb_config")
    public String thumbConfig;

    public ThumbConfig thumbConfigParsed;

    // thumb_config holds Base64 text of DES-encrypted JSON.
    public void parseThumbConfig() {
        try {
            // An empty or missing thumb_config leaves thumbConfigParsed null.
            if (!TextUtils.isEmpty(thumbConfig)) {
                byte[] decodeBase64 = Base64.decode(thumbConfig, Base64.DEFAULT);
                String decode = DesUtil.decryptDes(decodeBase64, "DES_KEY_PLACEHOLDER");
                thumbConfigParsed = ConfigCodec.decode(decode, ThumbConfig.class);
                thumbConfigParsed.buildIndex();
            }
        } catch (Exception e) {
            // Bad Base64, a failed decryption or bad JSON is only logged, and the rest of the
            // config stays usable.
            e.printStackTrace();
        }
    }
}
