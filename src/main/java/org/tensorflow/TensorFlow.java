/*
 * Loads the native library during class initialization, before version() can run.
 */
package org.tensorflow;

import j.g.NativeLibrary;

public final class TensorFlow {
    static {
        a();
    }

    public static void a() {
        NativeLibrary.load();
    }

    public static native String version();
}
