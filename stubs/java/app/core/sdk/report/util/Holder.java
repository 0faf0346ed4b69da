// Stand-in for the analytics SDK's value holder (the SDK is not in the tree): one value, possibly none.
package app.core.sdk.report.util;

public class Holder<T> {
    public volatile T value;

    public T get() {
        return value;
    }
}
