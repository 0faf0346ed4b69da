/*
 * Loads the native scan-lib library into the process through System.loadLibrary.
 */
package com.cybezo.opencv;

public class NativeLoader {

    public static void loadLibrary() {
        System.loadLibrary("scan-lib");
    }
}
