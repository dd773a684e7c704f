/*
 * Removes shadows from a photographed page with OpenCV. removeShadow brings the bitmap to three
 * channels, and unUmbra builds an Otsu lit/shadow mask and an adaptive mask whose 0 pixels are
 * dark marks. bgValue derives the mean lit-background colour and per-channel ratios,
 * fuseBinaryAndGlobalBg paints non-mark pixels with that flat colour, and convertHls rescales some
 * mark pixels before blurring. The native library must be loaded through initialize, which
 * getInstance calls before publishing the single instance.
 */
package com.zoho.zlabs.shadowremoval.library;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class ShadowRemoval {

    private static ShadowRemoval instance;

    /**
     * Set only after the native library loads; removeShadow refuses to run while it is false, for
     * example on an object made with the implicit public constructor without calling initialize.
     */
    private boolean initialized = false;

    /** The one shadow remover, its OpenCV loaded. */
    public static synchronized ShadowRemoval getInstance() throws ShadowRemovalException {
        // The new object is stored only after initialize succeeds, so a failed load leaves
        // instance null and the next call retries.
        if (instance == null) {
            ShadowRemoval shadowRemoval = new ShadowRemoval();
            shadowRemoval.initialize();
            instance = shadowRemoval;
        }
        return instance;
    }

    /*
    Computes the mean rgb values of the known background and of the shady area,
    stores the background colour in colorBalance and the ratio of the shady
    area to the background in pixelDivision.
    Then fills backgroundMat with the background colour.
    */
    private void bgValue(Mat rgb_planes, Mat eliminateShadow, Mat resultMat,
                                      List<Integer> colorBalance, List<Double> pixelDivision, Mat backgroundMat) {

        Double[] pixelDivisionList = new Double[] {255., 255., 255.};
        //storing whitebg
        Mat colorBytes = new Mat(), tempBackgroundMat2 = new Mat(), bitWise_and = new Mat();

        // The first pixel set is lit in the Otsu mask (over 250) and not a mark in the adaptive
        // mask (over 10).
        Core.compare(eliminateShadow, new Scalar(250), tempBackgroundMat2, Core.CMP_GT);
        Core.compare(resultMat, new Scalar(10), bitWise_and, Core.CMP_GT);
        Core.bitwise_and(tempBackgroundMat2, bitWise_and, colorBytes);

        // Turns the 0/255 mask into 0/1, so its sum is the pixel count and multiplying by it keeps
        // or zeroes each pixel.
        Core.divide(colorBytes, new Scalar(255), colorBytes);

        Scalar bgvpix = Core.sumElems(colorBytes);
        double bgvpixval = bgvpix.val[0];

        //const merge
        Mat background = new Mat(rgb_planes.size(), CvType.CV_8UC3);
        // Expanded to three channels so the per-element multiply masks every colour channel;
        // sumElems then yields per-channel colour sums.
        Imgproc.cvtColor(colorBytes, colorBytes, Imgproc.COLOR_GRAY2BGR);
        Core.multiply(rgb_planes, colorBytes, background);
        Scalar bgpix = Core.sumElems(background);
        double[] bgpixval = bgpix.val;

        background.release();

        // The second pixel set is shadowed in the Otsu mask and 0 in the adaptive mask; it is
        // counted and summed the same way.
        Core.compare(eliminateShadow, new Scalar(10), tempBackgroundMat2, Core.CMP_LT);//storing shadow
        Core.compare(resultMat, new Scalar(10), bitWise_and, Core.CMP_LT);

        Core.bitwise_and(tempBackgroundMat2, bitWise_and, colorBytes);

        tempBackgroundMat2.release();
        bitWise_and.release();

        Core.divide(colorBytes, new Scalar(255), colorBytes);
        Scalar colsum = Core.sumElems(colorBytes);
        double colval = colsum.val[0];
        background = new Mat();

        Imgproc.cvtColor(colorBytes, colorBytes, Imgproc.COLOR_GRAY2BGR);

        Core.multiply(rgb_planes, colorBytes, background);
        colorBytes.release();

        Scalar rgbsum = Core.sumElems(background);
        double[] rgbvalue = rgbsum.val;

        background.release();

        // Example: 1000 first-set pixels with red sum 230000 give colorBalance 230, and 200
        // second-set pixels with red sum 11500 give 57.5/230 = 0.25. With no first-set pixels,
        // both lists keep (255,0,0) and (1,0,0); with no second-set pixels, only pixelDivision
        // keeps them.
        for (int i = 0; i < 3; i++) {
            if (bgvpixval > 0) {
                colorBalance.set(i, (int) (bgpixval[i] / bgvpixval));
                if (colval > 0) {
                    pixelDivisionList[i] = rgbvalue[i] / colval;

                    pixelDivision.set(i, pixelDivisionList[i] / colorBalance.get(i));
                }

            }
        }
        // Each channel of the target is filled with its mean, so it becomes a flat background of
        // one colour.
        List<Mat> mImagesRGB = new ArrayList<>();
        Core.split(backgroundMat, mImagesRGB);//done fixing

        //merging the channel after white bg-ifying
        for (int i = 0; i < 3; i++) {
            mImagesRGB.get(i).setTo(new Scalar(colorBalance.get(i)));
        }
        Core.merge(mImagesRGB, backgroundMat);
    }


    /**
     * Scales each channel of a copy of fused by its pixelDivision ratio, then restores the
     * unscaled pixels wherever the Otsu mask is 0 or the adaptive mask is 255, so scaling survives
     * only on lit mark pixels.
     */
    private void convertHls(Mat fused, Mat litMask, Mat textMask,
                                         List<Double> pixelDivision, Mat output) {
        Mat backgroundMat4 = fused.clone();
        List<Mat> mImagesRGB = new ArrayList<>();

        Core.split(backgroundMat4, mImagesRGB);
        for (int i = 0; i < 3; i++) {
            // The fourth argument is a scale factor, so each value becomes value × ratio × 2,
            // saturated to 0..255; a ratio of 0.25 turns 100 into 50.
            Core.multiply(mImagesRGB.get(i), new Scalar(pixelDivision.get(i)), mImagesRGB.get(i), 2);
        }
        Core.merge(mImagesRGB, backgroundMat4);

        backgroundMat4.copyTo(output);

        Mat temp_bgregion = new Mat();

        Core.compare(litMask, new Scalar(0), temp_bgregion, Core.CMP_EQ);
        fused.copyTo(output, temp_bgregion);

        Core.compare(textMask, new Scalar(255), temp_bgregion, Core.CMP_EQ);
        fused.copyTo(output, temp_bgregion);

        temp_bgregion.release();

        Size kernelSize = new Size(3.0, 3.0);
        Imgproc.GaussianBlur(output, output, kernelSize, 1.0);
    }



    /**
     * Keeps the original colour where the adaptive mask is 0 and replaces every 255 pixel with
     * bgValue's flat colour.
     */
    private void fuseBinaryAndGlobalBg(Mat image, Mat textMask,
                                                    Mat flatBackground, Mat output) {
        image.copyTo(output);
        Mat background_selection = new Mat();
        Core.compare(textMask, new Scalar(255), background_selection, Core.CMP_EQ);

        flatBackground.copyTo(output, background_selection);

        background_selection.release();
    }

    /**
     * Dilating by 11×11 spreads bright paper over thin dark strokes, the 51 median smooths the
     * rest and the 13×13 erosion shrinks back, giving a background estimate. Otsu on that estimate
     * gives binary_image_and, and its difference from gray gives binary_image.
     */
    private void unUmbra(Mat gray, Mat binary_image_and, Mat binary_image) {
        Mat maskMat = gray.clone();
        Mat rect_kernel2 = Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(11, 11));
        Mat rect_kernel3 = Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                new Size(13, 13));
        Imgproc.dilate(maskMat, maskMat, rect_kernel2, new Point(-1, -1), 1, Core.BORDER_CONSTANT);
        Imgproc.medianBlur(maskMat, maskMat, 51);
        Imgproc.erode(maskMat, maskMat, rect_kernel3, new Point(-1, -1), 1, Core.BORDER_CONSTANT);

        Imgproc.threshold(maskMat, binary_image_and,
                0, 255, Imgproc.THRESH_OTSU);
        Mat difference = new Mat();
        Core.absdiff(maskMat, gray, difference);
        // absdiff with 255 inverts the difference, so pixels near the background estimate become
        // bright and strokes dark.
        Core.absdiff(difference, new Scalar(255), difference);
        Core.normalize(difference, difference, 0, 200, Core.NORM_MINMAX);
        // A pixel becomes 255 when it exceeds its 31×31 block mean minus 20, otherwise 0, so dark
        // marks end up 0.
        Imgproc.adaptiveThreshold(difference, binary_image,
                255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 31, 20);

        difference.release();
    }

    /**
     * Loads opencv
     */
    public void initialize() throws ShadowRemovalException {
        try {
            // The catch also covers UnsatisfiedLinkError, so a missing native library surfaces as
            // ShadowRemovalException and initialized stays false.
            System.loadLibrary("opencv_java4");
            Log.d("Init OpenCV", "opencv loaded...");
            initialized = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            throw new ShadowRemovalException(e.toString());
        }
    }

    /**
     * @param bitmap the bitmap to be shadow removed
     * @return the new bitmap
     */
    public Bitmap removeShadow(Bitmap bitmap) throws ShadowRemovalException{
        if (!initialized) { throw new ShadowRemovalException("OpenCV not initialized in Shadow Reomval"); }

        Mat temp = new Mat();
        Utils.bitmapToMat(bitmap, temp);

        // The 4-channel case drops alpha without reordering colours; a 1-channel image is expanded
        // to three.
        switch (temp.channels()) {
            case 4:
                Imgproc.cvtColor(temp, temp, Imgproc.COLOR_BGRA2BGR);
                break;
            case 1:
                Imgproc.cvtColor(temp, temp, Imgproc.COLOR_GRAY2BGR);
        }

        Mat gray = new Mat(temp.size(), CvType.CV_8UC1, new Scalar(0));
        Mat binary_image = new Mat(temp.size(), CvType.CV_8UC1, new Scalar(0));
        Mat binary_image_and = new Mat(temp.size(), CvType.CV_8UC1, new Scalar(0));

        Mat rgb_planes = new Mat(temp.size(), CvType.CV_8UC3, new Scalar(3));
        Mat backgroundMat = new Mat(temp.size(), CvType.CV_8UC3, new Scalar(0,0,0));
        Mat backgroundMat2 = new Mat(temp.size(), CvType.CV_8UC3, new Scalar(0,0,0));


        // Defaults kept for any channel that bgValue cannot measure.
        List<Integer> colorBalance = CollectionsKt.mutableListOf(255, 0, 0);
        List<Double> pixelDivision = CollectionsKt.mutableListOf(1., 0., 0.);

        //converting the image into grayscale
        Imgproc.cvtColor(temp, gray, Imgproc.COLOR_BGR2GRAY);
        unUmbra(gray, binary_image_and, binary_image);

        gray.release();

                //fixing the bggggg
        bgValue(temp, binary_image_and, binary_image, colorBalance, pixelDivision, backgroundMat2);


        //fusing the bg model and binary image to logical and
        fuseBinaryAndGlobalBg(temp, binary_image, backgroundMat2, rgb_planes);

                //mbg, bin, obg
        backgroundMat2.release();
        //picking all white pixels from binary is white else rgb
        convertHls(rgb_planes, binary_image_and,
                binary_image, pixelDivision, backgroundMat);

        binary_image.release();
        binary_image_and.release();
        rgb_planes.release();

        Bitmap ret = Bitmap.createBitmap(temp.cols(), temp.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(backgroundMat, ret);

        backgroundMat.release();
        temp.release();
        return ret;
    }
}
