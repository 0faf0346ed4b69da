package app.scan.geometry;

public class NativeLoader {
    /**
     * Must run before any native call into OpenCV: loads OpenCV's Java bindings (libopencv_java)
     * from the served org.bytedeco:opencv natives of this platform.
     */
    public static void loadNative() {
        org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
    }
}
