/*
 * Copies pixels between a Bitmap and an 8-bit RGBA Mat in plain Java. Unlike OpenCV's matToBitmap,
 * which rejects a Mat that is not 8-bit, this one converts other depths with convertTo, and it
 * never checks that the sizes match.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * STAND-IN for OpenCV's Android Bitmap/Mat converters (OpenCV's Android SDK is not served), in
 * Java over the served org.openpnp:opencv: a Bitmap becomes an 8-bit RGBA Mat and back.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** The Mat (8-bit gray, RGB or RGBA) must have the bitmap's size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        Mat source = mat;
        if (mat.depth() != CvType.CV_8U) {
            source = new Mat();
            mat.convertTo(source, CvType.CV_8U);
        }
        byte[] data = new byte[width * height * channels];
        source.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r, g, b, a = 255;
            if (channels == 1) {
                r = g = b = data[o] & 0xff;
            } else {
                r = data[o] & 0xff;
                g = data[o + 1] & 0xff;
                b = data[o + 2] & 0xff;
                if (channels == 4) {
                    a = data[o + 3] & 0xff;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
