// Stand-in for the analytics SDK's AB-test preferences (the SDK is not in the tree): one preferences file per app key.
package app.core.sdk.report.abtest;

import android.content.Context;

public final class ABTestPrefs {
    private ABTestPrefs() {
    }

    public static String getString(Context context, String appKey, String key, String defValue) {
        return context.getSharedPreferences("abtest_" + appKey, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
