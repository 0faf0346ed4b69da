// Stand-in for the account SDK core's initializer (it stands under this name in the tree): the SDK core can't be had; init keeps the application.
package sdk.util;

import android.app.Application;

public final class BaseFragment {
    private static Application application;

    private BaseFragment() {
    }

    public static void init(Application app) {
        application = app;
    }
}
