// Stand-in for the account SDK core's initializer: the SDK core can't be had; init keeps the application.
package sdk.util;

import android.app.Application;

public final class AccountSdkInitializer {
    private static Application application;

    private AccountSdkInitializer() {
    }

    public static void init(Application app) {
        application = app;
    }
}
