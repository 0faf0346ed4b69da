package sdk.account.core.ui.base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.util.HttpUtils;

/** Reads a bundled asset file as UTF-8 text; a missing asset gives "". */
public final class AssetReader {

    private AssetReader() {
    }

    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            byte[] bytes = HttpUtils.readBytes(in);
            return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
