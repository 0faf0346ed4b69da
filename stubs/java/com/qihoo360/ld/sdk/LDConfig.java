// Stand-in for the LD security SDK's config: the SDK can't be had; the builder only records its settings.
package com.qihoo360.ld.sdk;

public class LDConfig {
    String appKey;
    boolean logEnabled;
    boolean safeMode;

    public LDConfig setAppkey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public LDConfig enableLog() {
        this.logEnabled = true;
        return this;
    }

    public LDConfig enableSafeMode() {
        this.safeMode = true;
        return this;
    }
}
