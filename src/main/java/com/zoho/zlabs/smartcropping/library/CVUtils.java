/*
 * Loads the OpenCV native library on construction and turns a photo into a flat, upright page.
 * cropImage scales normalized corners to pixels and sizes the output from the longer of each pair
 * of opposite edges. It then maps the four corners onto that rectangle with a perspective
 * transform and returns the warped result as a new ARGB bitmap.
 */
package com.zoho.zlabs.smartcropping.library;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public final class CVUtils {

    public CVUtils() {
        System.loadLibrary("opencv_java4");
        Log.d("init opencv", "opencv loaded...");
    }

    /**
     * Uses the document corner coordinates to crop and warp the image
     * @param bitmap image bitmap
     * @param corners the corner's coordinates normalized in the image
     * @return the new bitmap after warping and cropping
     */
    public Bitmap cropImage(Bitmap bitmap, DocCorners corners) {

        int widthOfImage = bitmap.getWidth();
        int heightOfImage = bitmap.getHeight();

        Mat srcImage = new Mat();
        Utils.bitmapToMat(bitmap, srcImage);

        // Flat x,y list in the order top-left, top-right, bottom-left, bottom-right; a corner at
        // (0.1, 0.05) on a 1000×1000 image becomes (100, 50).
        List source = CollectionsKt.mutableListOf(
                corners.getTopLeft().x * widthOfImage,
                corners.getTopLeft().y * heightOfImage,
                corners.getTopRight().x * widthOfImage,
                corners.getTopRight().y * heightOfImage,
                corners.getBottomLeft().x * widthOfImage,
                corners.getBottomLeft().y * heightOfImage,
                corners.getBottomRight().x * widthOfImage,
                corners.getBottomRight().y * heightOfImage
        );


        // Example: TL(100,50) TR(900,60) BL(80,1000) BR(920,990) gives heights 940 and 940, and
        // widths 800 and 840, so 940 by 840.
        Float maxHeight = CollectionsKt.maxOrThrow(CollectionsKt.listOf(((float) source.get(5)) - ((float) source.get(3)), ((float) source.get(7)) - ((float) source.get(1))));

        Float maxWidth = CollectionsKt.maxOrThrow(CollectionsKt.listOf(((float) source.get(2)) - ((float) source.get(0)), ((float) source.get(6)) - ((float) source.get(4))));

        // Repeats the corner order so each source point pairs with its rectangle corner, top-left
        // going to the origin and bottom-right to (maxWidth, maxHeight).
        List dest = CollectionsKt.mutableListOf(
                0.00f,
                0.00f,
                maxWidth,
                0.00f,
                0.00f,
                maxHeight,
                maxWidth,
                maxHeight
        );

        // reshape(1, 4) turns the eight floats into four rows of (x, y), one point per row, the
        // four-point form getPerspectiveTransform takes.
        Mat sourceMat = Converters.vector_float_to_Mat(source).reshape(1, 4);
        Mat destMat = Converters.vector_float_to_Mat(dest).reshape(1, 4);
        Mat perpectiveTransform = Imgproc.getPerspectiveTransform(sourceMat, destMat);
        Size size = new Size(maxWidth , maxHeight);

        Imgproc.warpPerspective(srcImage, srcImage, perpectiveTransform, size);

        // The bitmap size truncates the float extents, so 940.6 gives 940 rows.
        Bitmap ret = Bitmap.createBitmap((int) maxWidth.floatValue(),
                (int) maxHeight.floatValue(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(srcImage, ret);
        srcImage.release();
        return ret;
    }
}
