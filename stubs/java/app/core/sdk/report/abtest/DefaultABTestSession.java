// Stand-in for the analytics SDK's AB-test session (the SDK is not in the tree): no test server, so it runs no tests.
package app.core.sdk.report.abtest;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.sdk.report.abtest.ABTestConfig;
import com.qihoo.sdk.report.abtest.TestInfo;

public class DefaultABTestSession implements ABTestSession {
    public void init(Context context, ABTestConfig config) {
    }

    @Override
    public void setCustomLabels(Bundle labels) {
    }

    @Override
    public TestInfo[] getCurrentTests() {
        return new TestInfo[0];
    }

    @Override
    public void onActivityResumed(Bundle extras) {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityNewIntent(String dataString) {
    }

    @Override
    public void onJoinTest(TestInfo test) {
    }
}
