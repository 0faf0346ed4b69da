// Stand-in for the account SDK core's language manager (the SDK core is missing from the tree): the SDK's texts come from the app's own resources here, so a language refresh has nothing to reload, and there is no downloaded resource pack to read from.
package lib.account.sdk.push;

import java.io.InputStream;

public final class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    /** Called when the configuration or the system language changes. */
    public void refresh() {
    }

    /** A file of the downloaded resource pack (e.g. the overseas screen's logo): there is none, so null. */
    public InputStream getResourceStream(String name) {
        return null;
    }
}
