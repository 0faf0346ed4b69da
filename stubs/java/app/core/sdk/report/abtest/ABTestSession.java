// Stand-in for the analytics SDK's AB-test session type (the SDK is not in the tree): what the provider forwards.
package app.core.sdk.report.abtest;

import android.os.Bundle;

import com.qihoo.sdk.report.abtest.TestInfo;

public interface ABTestSession {
    void setCustomLabels(Bundle labels);

    TestInfo[] getCurrentTests();

    void onActivityResumed(Bundle extras);

    void onActivityPaused();

    void onActivityNewIntent(String dataString);

    void onJoinTest(TestInfo test);
}
