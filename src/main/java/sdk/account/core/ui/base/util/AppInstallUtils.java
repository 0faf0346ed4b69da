package sdk.account.core.ui.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The account pages' offer to get the account provider's companion app (its download address comes
 * in the server's answer): whether it is installed, and opening the download address in the browser.
 */
public final class AppInstallUtils {

    private AppInstallUtils() {
    }

    /** The companion app's package is not named anywhere in this build, so it never counts as installed. */
    public static boolean isAppInstalled(Context context) {
        return false;
    }

    public static void openDownloadUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
