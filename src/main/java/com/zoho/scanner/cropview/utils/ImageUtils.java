package com.zoho.scanner.cropview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.zoho.zlog.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Utility class for image processing operations.
 * Handles OpenCV initialization, bitmap to Mat conversion, and image scaling.
 */
public class ImageUtils {

    /**
     * Set only inside the class lock in ensureOpenCvLoaded. A failed load leaves it false, so the
     * next call tries the loaders again.
     */
    private static volatile boolean openCvLoaded = false;
    private static final String TAG = "ImageUtils";

    /**
     * Scale parameters for different size ranges.
     */
    private static class ScaleParams {
        private final double dimensionScale;
        private final int quality;

        public ScaleParams(double dimensionScale, int quality) {
            this.dimensionScale = dimensionScale;
            this.quality = quality;
        }

        public double getDimensionScale() {
            return dimensionScale;
        }

        public int getQuality() {
            return quality;
        }
    }

    public static Mat bitmapToMat(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled() ) {
                return null;
            }
            if (!ensureOpenCvLoaded()) {
                return null;
            }
            // Utils.bitmapToMat gives the Mat the bitmap's own size and four-channel type, so
            // CV_8UC1 here is only the first allocation.
            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);
            Utils.bitmapToMat(bitmap, mat);
            return mat;
        } catch (Throwable e) {
            Log.logException(new Exception(e));
        }
        return null;
    }

    /**
     * Only success is cached. After the first success every call returns true without touching the
     * loaders, while each failure is retried on the next call.
     */
    public static boolean ensureOpenCvLoaded() {
        synchronized (ImageUtils.class) {
            if (!openCvLoaded) {
                try {
                    // initDebug runs only when initLocal returns false.
                    if (OpenCVLoader.initLocal() || OpenCVLoader.initDebug()) {
                        openCvLoaded = true;
                        return true;
                    } else {
                        Log.d(TAG, "OpenCV init failed");
                    }
                } catch (Throwable e) {
                    Log.logException(new Exception(e));
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Estimates bitmap size in KB based on pixel count.
     * Uses a rough factor of 0.15 bytes per pixel.
     *
     * @param bitmap The bitmap to estimate size for
     * @return Estimated size in KB
     */
    private static int estimateBitmapSizeKB(Bitmap bitmap) {
        // Example: 4000x3000 gives 12,000,000 pixels, 1,800,000 bytes, and 1757 KB.
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        // Rough estimate: ~0.15 bytes per pixel
        double bytesPerPixel = 0.15;
        double estimatedBytes = pixelCount * bytesPerPixel;
        return (int) (estimatedBytes / 1024.0);
    }

    /**
     * Determines scale parameters based on estimated bitmap size.
     *
     * @param sizeKB Estimated size in KB
     * @return ScaleParams containing dimension scale and quality
     */
    private static ScaleParams getScaleParams(int sizeKB) {
        // Band limits are inclusive. The 1757 KB example falls in the 800 to 2048 band and gets
        // 0.71 and 75.
        if (sizeKB <= 200) {
            // Up to 200 KB: 95% dims, 90% quality
            return new ScaleParams(0.95, 90);
        } else if (sizeKB <= 800) {
            // Up to 800 KB: 75% dims, 80% quality
            return new ScaleParams(0.75, 80);
        } else if (sizeKB <= 2048) {
            // Up to 2 MB (2048 KB): 71% dims, 75% quality
            return new ScaleParams(0.71, 75);
        } else {
            // Above 2 MB: 45% dims, 70% quality
            return new ScaleParams(0.45, 70);
        }
    }

    /**
     * Scales the input bitmap based on its estimated size and returns the scaled bitmap
     * along with the recommended JPEG quality for compression.
     *
     * @param bitmap    original bitmap
     * @param maxSizeKb unused
     * @return Pair(scaled Bitmap, recommended jpeg quality 0..100)
     */
    public static Pair<Bitmap, Integer> getScaledBitmap(Bitmap bitmap, int maxSizeKb) {
        int origW = bitmap.getWidth();
        int origH = bitmap.getHeight();

        // Estimate size and get scaling parameters
        int estimatedSizeKB = estimateBitmapSizeKB(bitmap);
        ScaleParams params = getScaleParams(estimatedSizeKB);

        // dims -> linear scale = sqrt(area_factor)
        double linearScale = Math.sqrt(params.getDimensionScale());

        int newW = (int) Math.round(origW * linearScale);
        int newH = (int) Math.round(origH * linearScale);
        // All factors are below 1, so this holds only when rounding keeps both sides, such as
        // sides of 19 px or less at factor 0.95. The input instance itself is returned then.
        if (newW >= origW && newH >= origH) {
            // No scaling was performed; quality defaults to 90
            return new Pair<>(bitmap, 90);
        }
        // Filtering is on, giving bilinear sampling. The input bitmap is left as it is, and the
        // caller owns both bitmaps.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);

        return new Pair<>(scaled, params.getQuality());
    }

    public static Bitmap matToBitmap(Mat mat) {
        if (mat == null || !ensureOpenCvLoaded()) {
            return null;
        }
        try {
            // The bitmap takes the Mat's columns and rows because Utils.matToBitmap needs the two
            // sizes to match.
            Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bitmap);
            return bitmap;
        } catch (Throwable e) {
            Log.logException(new Exception(e));
            return null;
        }
    }

    /**
     * Saves a bitmap as a temporary JPEG file in the app's cache directory and returns the file path.
     *
     * @param context  The application context
     * @param bitmap   The bitmap to save
     * @param fileName Prefix for the temporary file name
     * @return The file path, or null if save failed
     */
    public static String saveImageToCache(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream fos = null;
        File cacheFile = null;
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole JPEG is built in memory first, so the cache file is created only after
            // encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            
            // Create temporary file in cache directory
            cacheFile = File.createTempFile(fileName, ".jpg", context.getCacheDir());
            fos = new FileOutputStream(cacheFile);
            fos.write(baos.toByteArray());
            fos.flush();
            
            return cacheFile.getAbsolutePath();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return null;
        } finally {
            // Close file stream
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
    }
}
