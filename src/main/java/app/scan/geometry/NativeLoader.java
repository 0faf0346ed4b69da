package app.scan.geometry;

public class NativeLoader {
    /**
     * Must run before any native call into this library. On Android the name resolves to
     * libscan-lib.so.
     */
    public static void loadNative() {
        System.loadLibrary("scan-lib");
    }
}
