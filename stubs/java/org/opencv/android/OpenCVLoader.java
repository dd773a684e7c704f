package org.opencv.android;

/**
 * STAND-IN for OpenCV's Android loader (OpenCV's Android SDK is not served). It loads the same
 * native library the Android SDK ships, opencv_java4; on this JVM the build places the served
 * org.openpnp:opencv library of this machine's architecture under that name on java.library.path.
 */
public class OpenCVLoader {

    private static boolean loaded;

    public static synchronized boolean initLocal() {
        if (!loaded) {
            try {
                System.loadLibrary("opencv_java4");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        }
        return true;
    }

    public static boolean initDebug() {
        return initLocal();
    }
}
