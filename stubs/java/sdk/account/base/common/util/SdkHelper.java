// Stand-in for the account SDK's SdkHelper: the SDK core and its cipher can't be had; encode gives the text Base64-encoded.
package sdk.account.base.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class SdkHelper {
    private SdkHelper() {
    }

    public static String encode(String text, String key) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
