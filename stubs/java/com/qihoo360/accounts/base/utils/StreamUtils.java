// Stand-in for the account SDK's stream utility: closes a stream quietly (only the member its callers use).
package com.qihoo360.accounts.base.utils;

import java.io.Closeable;

public class StreamUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
