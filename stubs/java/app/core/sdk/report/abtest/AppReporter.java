// Stand-in for the analytics SDK's reporter of one app key (the SDK is not in the tree): reports go nowhere.
package app.core.sdk.report.abtest;

import android.content.Context;

public class AppReporter implements Reporter {
    public AppReporter(Context context, String appKey) {
    }
}
