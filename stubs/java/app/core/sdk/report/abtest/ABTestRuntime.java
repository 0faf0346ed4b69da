// Stand-in for the analytics SDK's AB-test runtime (the SDK is not in the tree): keeps the application context.
package app.core.sdk.report.abtest;

import android.content.Context;

public enum ABTestRuntime {
    INSTANCE;

    public volatile Context context;

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
