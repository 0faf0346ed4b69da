// Stand-in for the analytics SDK's AB-test event reporter type (the SDK is not in the tree).
package app.core.sdk.report.abtest;

public interface Reporter {
}
