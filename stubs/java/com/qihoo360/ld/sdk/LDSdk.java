// Stand-in for the LD security SDK entry: the SDK can't be had; init only keeps the config.
package com.qihoo360.ld.sdk;

import android.content.Context;

public final class LDSdk {
    private static LDConfig config;

    private LDSdk() {
    }

    public static void init(Context context, LDConfig ldConfig) {
        config = ldConfig;
    }
}
