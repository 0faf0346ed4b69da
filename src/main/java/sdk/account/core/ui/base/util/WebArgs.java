package sdk.account.core.ui.base.util;

import android.os.Bundle;

/**
 * The arguments of the account screen's web page: its title (read by the web page as "title") and
 * the address it opens.
 */
public final class WebArgs {

    public static final String TITLE = "title";
    public static final String URL = "url";

    private WebArgs() {
    }

    public static Bundle create(String title, String url) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        return args;
    }
}
