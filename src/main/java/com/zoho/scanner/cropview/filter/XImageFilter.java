/*
 * Turns a source bitmap into one of many enhanced versions, chosen by a numeric filter id, using
 * BoofCV planar images for the per-pixel filters and OpenCV Mat pipelines for the heavier colour,
 * shadow and page-cleaning filters. setBitmap must run first: it stores the source, allocates the
 * reusable filtered bitmap at the same size and builds the Mat image read by applyBWImage and
 * applyColorImage. setConvertImage then records the id and dispatches to one private filter.
 * BoofCV filters read a Planar copy of the source that is built on first use and cached until the
 * next setBitmap, and they draw into the shared filtered bitmap. OpenCV filters rebuild a Mat from
 * the source on each call and assign filtered the bitmap returned by ImageUtils.matToBitmap.
 */
package com.zoho.scanner.cropview.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import boofcv.alg.color.ColorFormat;
import boofcv.alg.enhance.GEnhanceImageOps;
import boofcv.alg.filter.basic.GrayImageOps;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.blur.GBlurImageOps;
import boofcv.alg.misc.ImageStatistics;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.struct.ConfigLength;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.Planar;

import com.zoho.scanner.cropview.crop.backgroundtaskKT.ZLabsFilterListener;
import com.zoho.scanner.cropview.utils.ImageUtils;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class XImageFilter {

    /**
     * Filter ids passed to setConvertImage. Each value from 1 to 24 has its own case there, and
     * any other value falls through to the same branch as IMAGE_ORIGINAL.
     */
    public static final int IMAGE_ORIGINAL = 1;
    public static final int IMAGE_GREY = 2;
    public static final int IMAGE_BLACK_WHITE = 3;
    public static final int IMAGE_TEXT_SMOOTHER = 4;
    public static final int IMAGE_MAGIC = 5;
    public static final int IMAGE_BRIGHTEN = 6;
    public static final int IMAGE_MAGIC_V2 = 7;
    public static final int IMAGE_MAGIC_V3 = 8;
    public static final int IMAGE_OPEN_CV_MAGIC = 9;
    public static final int IMAGE_OPEN_CV_BW = 10;
    public static final int IMAGE_AUTO_COLOR = 11;
    public static final int IMAGE_LIGHT_TEXT = 12;
    public static final int IMAGE_GRAYSCALE = 13;
    public static final int IMAGE_WHITEBOARD = 14;
    public static final int IMAGE_IOS_ENHANCED = 15;
    public static final int IMAGE_IOS_MAGIC = 16;
    public static final int IMAGE_IOS_BW = 17;
    public static final int IMAGE_IOS_BW2 = 18;
    public static final int IMAGE_IOS_GRAYSCALE = 19;
    public static final int IMAGE_DOCUMENT_ENHANCED = 20;
    public static final int IMAGE_ENHANCED_FINAL = 21;
    public static final int IMAGE_MAGIC_FILTER_NEW_TEXT_SHARP = 22;
    public static final int IMAGE_SHADOW_REMOVAL = 23;
    public static final int IMAGE_CLEAN_PAGE = 24;

    /**
     * Output shared by every filter. Boof-based filters draw into it and replace it only when its
     * size differs from the result, so a bitmap returned by one call can be overwritten by a later
     * call; callers that keep a result should copy it.
     */
    private Bitmap filtered;
    /**
     * Last id given to setConvertImage, stored before the filter runs, so it changes even if that
     * filter throws.
     */
    private int currentFiler = IMAGE_ORIGINAL;
    /**
     * Lazily built Planar copy of mBitmap. None of the BoofCV calls here write into it, so each
     * Boof filter starts from the unmodified source until setBitmap clears it.
     */
    private Planar<GrayU8> planar = null;
    private ZLabsFilterListener zLabsFilterListener;
    /**
     * Side length of the square morphology kernel used by applyBWImage and applyColorImage; the
     * default 1 gives a 1x1 kernel, so erode and close then leave the image unchanged.
     */
    private int textThickness = 1;

    static {
        // Runs once at class load so the OpenCV natives are loaded before any Mat is created; a
        // false result from initDebug is only logged, and ImageUtils.ensureOpenCvLoaded is called
        // either way.
        if (!OpenCVLoader.initDebug()) {
            com.zoho.zlog.Log.v("XImageFilter", "init OpenCV");
        }

        ImageUtils.ensureOpenCvLoaded();
    }

    /**
     * Source bitmap set by setBitmap; the OpenCV filters convert it to a new Mat on every call.
     */
    private Bitmap mBitmap;
    /**
     * Mat form of mBitmap built by setImage; applyBWImage and applyColorImage read this field
     * instead of converting mBitmap again.
     */
    Mat image;

    /**
     * Sharpens with an 8-neighbour kernel, stretches each band hard and then blurs lightly, giving
     * a bright, high-contrast colour page.
     */
    private Bitmap applyMagicColor() {

        Planar<GrayU8> src = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) src.createSameShape();

        // First apply some image enhancements to the colors of the image
        GEnhanceImageOps.sharpen8(src, boofDst);

        for (int band = 0; band < src.getNumBands(); band++) {
            // Each value becomes 2.5 times itself minus 5, capped at 255: 40 becomes 95 and 100
            // becomes 245, and anything from 104 upward turns white, so paper saturates while dark
            // ink keeps its tone.
            boofDst.setBand(band, GrayImageOps.stretch(boofDst.getBand(band), 2.5, -5, 255, null));
        }

        // Next apply a gaussian blur in RGB space to remove fine JPEG noise
        for (int band = 0; band < boofDst.getNumBands(); band++) {
            // Sigma 1 with radius 2 is a 5-pixel Gaussian per band; run after the stretch, it
            // softens the hard edges the stretch makes along the clipping boundary.
            boofDst.setBand(band, GBlurImageOps.gaussian(boofDst.getBand(band), null, 1, 2, null));
        }

        return getBitmapFromBoof(boofDst);
    }

    private Bitmap applyBlackWhite() {
        // Niblack local threshold over a fixed 15-pixel window with k of -0.2, computed on the
        // first band only; binaryBitmap resizes filtered to the mask before drawing it.
        return binaryBitmap(GThresholdImageOps.localNick(getPlanarFromBitmap().bands[0], null, ConfigLength.fixed(15), -0.2f, false));
    }

    private Bitmap applyGrey() {
        // Draws just the first band of the planar as the grey image, so grey levels are that
        // band's values rather than a weighted mix of all three.
        return getGrayBitmapImage(getPlanarFromBitmap().bands[0]);
    }


    /**
     * Converts to luminance, then applies one global cut: a pure red pixel (255,0,0) has luminance
     * 76 and turns black, a light grey of 150 turns white.
     */
    private Bitmap applyBlackWhite1() {
        Planar<GrayU8> colorImage = getPlanarFromBitmap();
        GrayU8 grayImage = new GrayU8(colorImage.getWidth(), colorImage.getHeight());

        // Manual RGB to grayscale conversion with luminance formula
        for (int y = 0; y < colorImage.getHeight(); y++) {
            for (int x = 0; x < colorImage.getWidth(); x++) {
                // The weights sum to 1, so white stays 255 and the cast truncates toward zero.
                int gray = (int)(0.299 * (colorImage.getBand(0).get(x, y) & 0xFF) +
                        0.587 * (colorImage.getBand(1).get(x, y) & 0xFF) +
                        0.114 * (colorImage.getBand(2).get(x, y) & 0xFF));
                grayImage.set(x, y, gray);
            }
        }

        // Using simple threshold on the grayscale image
        GrayU8 binaryImage = new GrayU8(grayImage.width, grayImage.height);
        int threshold = 140;

        // Binary thresholding
        for (int y = 0; y < grayImage.height; y++) {
            for (int x = 0; x < grayImage.width; x++) {
                int value = grayImage.get(x, y);
                // The test is strict, so a luminance of exactly 140 turns black and 141 turns
                // white.
                binaryImage.set(x, y, value > threshold ? 255 : 0);
            }
        }

        // The same GrayU8 instance is set as all three bands, which keeps R, G and B equal by
        // construction.
        Planar<GrayU8> resultColor = new Planar<>(GrayU8.class, binaryImage.width, binaryImage.height, 3);
        for (int i = 0; i < 3; i++) {
            resultColor.setBand(i, binaryImage);
        }

        // Convert result to bitmap
        return getBitmapFromBoof(resultColor);
    }

    /**
     * Same luminance step as applyBlackWhite1, but a linear ramp replaces the single cut so that
     * anti-aliased text edges keep some grey.
     */
    private Bitmap applyBlackWhite2() {
        Planar<GrayU8> colorImage = getPlanarFromBitmap();
        GrayU8 grayImage = new GrayU8(colorImage.getWidth(), colorImage.getHeight());

        // Manual RGB to grayscale conversion with luminance formula
        for (int y = 0; y < colorImage.getHeight(); y++) {
            for (int x = 0; x < colorImage.getWidth(); x++) {
                int gray = (int)(0.299 * (colorImage.getBand(0).get(x, y) & 0xFF) +
                        0.587 * (colorImage.getBand(1).get(x, y) & 0xFF) +
                        0.114 * (colorImage.getBand(2).get(x, y) & 0xFF));
                grayImage.set(x, y, gray);
            }
        }

        // Create an image with soft edges instead of hard binary threshold
        GrayU8 enhancedImage = new GrayU8(grayImage.width, grayImage.height);

        // Apply piecewise linear contrast enhancement - smoother than hard threshold
        for (int y = 0; y < grayImage.height; y++) {
            for (int x = 0; x < grayImage.width; x++) {
                int value = grayImage.get(x, y);
                int enhanced;

                // Values up to 100 become 0 and values above 180 become 255; in between each step
                // adds 3.18, so 140 maps to 127 and 180 to 254, meeting white almost without a
                // jump.
                if (value < 100) {
                    // Dark areas - compress to black
                    enhanced = 0;
                } else if (value > 180) {
                    // Bright areas - stretch to white
                    enhanced = 255;
                } else {
                    // Middle tones - preserve gradient for smooth transition
                    enhanced = (int)(((value - 100) * 3.18));
                }

                // Clamp to valid range
                enhancedImage.set(x, y, Math.min(255, Math.max(0, enhanced)));
            }
        }

        Planar<GrayU8> resultColor = new Planar<>(GrayU8.class, enhancedImage.width, enhancedImage.height, 3);
        for (int i = 0; i < 3; i++) {
            resultColor.setBand(i, enhancedImage);
        }

        // Convert result to bitmap
        return getBitmapFromBoof(resultColor);
    }

    /**
     * Applies a three-part brightness curve to bands 0 to 2 on their own, darkening shadows and
     * lifting mid-tones and highlights.
     */
    private Bitmap applyEnhanced() {
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        for (int band = 0; band < 3; band++) { // RGB channels only
            GrayU8 input = source.getBand(band);
            GrayU8 output = new GrayU8(input.width, input.height);

            for (int y = 0; y < input.height; y++) {
                for (int x = 0; x < input.width; x++) {
                    int pixel = input.get(x, y) & 0xFF;

                    // Custom enhancement algorithm - varies by intensity
                    double enhanced;
                    // The segments do not join up: 99 gives 79 but 100 gives 120, and 179 gives
                    // 214 while 180 gives 208, so tones just around these limits shift unevenly.
                    if (pixel < 100) {
                        enhanced = pixel * 0.8; // Darker areas
                    } else if (pixel < 180) {
                        enhanced = pixel * 1.2; // Middle tones bright
                    } else {
                        enhanced = pixel * 1.1 + 10; // Highlights extra bright
                    }

                    // Highlights can exceed 255 (250 gives 285), so the clamp is what keeps them
                    // in the 8-bit range.
                    output.set(x, y, Math.min(255, Math.max(0, (int)enhanced)));
                }
            }
            boofDst.setBand(band, output);
        }

        return getBitmapFromBoof(boofDst);
    }

    /**
     * Builds the result with OpenCV: measures contrast, applies CLAHE to brightness and saturation
     * in HSV, scales by the measured factor plus 29, then sharpens with an unsharp mask.
     */
    private Bitmap applyEnhancedFinalised() {
        Mat rgba = ImageUtils.bitmapToMat(mBitmap);
        Mat output = new Mat();

        // Analyze image to determine contrast adjustment
        double contrastFactor = calculateContrastLevel(rgba);

        // Enhanced contrast using CLAHE on color image
        if (rgba.channels() >= 3) {
            // Convert to HSV
            Mat hsv = new Mat();
            // Only images with at least three channels take the HSV path; a single-channel Mat
            // skips straight to the linear adjustment.
            Imgproc.cvtColor(rgba, hsv, Imgproc.COLOR_RGB2HSV);

            // Get the value channel
            Mat vChannel = new Mat();
            Core.extractChannel(hsv, vChannel, 2);

            // Apply CLAHE to the value channel
            CLAHE clahe = Imgproc.createCLAHE();
            // A clip limit of 1.0 keeps the local histogram equalisation mild, so page noise is
            // not amplified the way a higher limit would.
            clahe.setClipLimit(1.0);
            clahe.apply(vChannel, vChannel);

            // Put back the enhanced V channel
            Core.insertChannel(vChannel, hsv, 2);

            // Additional saturation enhancement
            Mat sChannel = new Mat();
            Core.extractChannel(hsv, sChannel, 1); // Get saturation channel

            // Apply mild CLAHE to saturation for vivid colors
            CLAHE satClahe = Imgproc.createCLAHE();
            satClahe.setClipLimit(1.0);
            satClahe.apply(sChannel, sChannel);

            // Put back the enhanced S channel
            Core.insertChannel(sChannel, hsv, 1);

            // Convert back to RGB
            Imgproc.cvtColor(hsv, rgba, Imgproc.COLOR_HSV2RGB);

            vChannel.release();
            sChannel.release();
            hsv.release();
        }

        // Dynamic contrast adjustment based on image analysis
        double alpha = contrastFactor; // Dynamic contrast
        // The factor comes from the source before CLAHE ran. With a factor of 1.5, a value of 100
        // becomes 179, and 8-bit output saturates at 255.
        rgba.convertTo(output, -1, alpha, 29);

        // Unsharp mask sharpening
        Mat smoothed = new Mat();
        Imgproc.GaussianBlur(output, smoothed, new org.opencv.core.Size(0, 0), 1.0);
        Mat sharpened = new Mat();
        // Weights 2.5 and -1.5 sum to 1, so flat areas keep their value while detail finer than
        // the sigma-1 blur is boosted by 1.5 times its difference from the blur.
        Core.addWeighted(output, 2.5, smoothed, -1.5, 0, sharpened);

        // filtered now holds the bitmap from matToBitmap, so the rgba and output Mats can be
        // released below.
        filtered = ImageUtils.matToBitmap(sharpened);

        // Release resources
        rgba.release();
        output.release();
        smoothed.release();
        sharpened.release();

        return filtered;
    }

    // Calculate contrast level based on image statistics
    private double calculateContrastLevel(Mat source) {
        // Maps the grey-level standard deviation to a contrast multiplier: the flatter the image,
        // the larger the boost.
        Mat gray = new Mat();
        if(source.channels() >= 3) {
            Imgproc.cvtColor(source, gray, Imgproc.COLOR_RGB2GRAY);
        } else {
            // Cloning lets gray be released below without releasing the caller's Mat.
            gray = source.clone();
        }

        // Calculate standard deviation to find contrast needs
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stddev = new MatOfDouble();
        Core.meanStdDev(gray, mean, stddev);

        // meanStdDev on one channel gives one value; the first element is the standard deviation
        // in grey levels.
        double deviation = stddev.get(0, 0)[0];

        gray.release();

        // Low deviation means low contrast image that needs more enhancement
        if (deviation < 30) return 1.8;      // High contrast boost for very low contrast images
        // The tests are strict: a deviation of 40 returns 1.5, exactly 30 also returns 1.5, and 70
        // or more returns 1.1.
        if (deviation < 50) return 1.5;      // Medium contrast boost
        if (deviation < 70) return 1.3;      // Low contrast boost
        return 1.1;                          // Default mild contrast boost
    }

    // Alternative version that's faster but still adaptive
    private double calculateContrastLevelFast(Mat source) {
        // Use a half-size copy for performance
        Mat sampled = new Mat();
        // Integer division halves each side, so statistics are taken from a quarter of the pixels;
        // the factors returned differ from calculateContrastLevel (1.6, 1.4, 1.3, 1.15).
        org.opencv.core.Size samplingSize = new Size(source.width()/2, source.height()/2);
        Imgproc.resize(source, sampled, samplingSize);

        Mat gray = new Mat();
        if(sampled.channels() >= 3) {
            Imgproc.cvtColor(sampled, gray, Imgproc.COLOR_RGB2GRAY);
        } else {
            gray = sampled.clone();
        }

        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stddev = new MatOfDouble();
        Core.meanStdDev(gray, mean, stddev);

        double deviation = stddev.get(0, 0)[0];
        sampled.release();
        gray.release();

        // Same thresholds as calculateContrastLevel
        if (deviation < 30) return 1.6;
        if (deviation < 50) return 1.4;
        if (deviation < 70) return 1.3;
        return 1.15;
    }

    /**
     * Converts each pixel to luminance, raises contrast around mid-grey and adds brightness, then
     * writes the same value to all three bands.
     */
    private Bitmap applyGrayscale() {
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        for (int y = 0; y < source.getBand(0).height; y++) {
            for (int x = 0; x < source.getBand(0).width; x++) {
                // First convert to grayscale using luminance formula
                int red = source.getBand(0).get(x, y) & 0xFF;
                int green = source.getBand(1).get(x, y) & 0xFF;
                int blue = source.getBand(2).get(x, y) & 0xFF;
                double luminance = 0.299 * red + 0.587 * green + 0.114 * blue;

                // Apply linear contrast and brightness adjustment
                // Values < 1.0 decrease contrast, > 1.0 increase contrast
                double contrast = 1.2; // Increased contrast to make whites whiter
                int brightness = 10;   // Positive brightness to lighten image

                // Clamp to valid range
                int gray = (int) Math.min(255.0, Math.max(0.0, (luminance - 128) * contrast + 128 + brightness));

                // Apply to all three channels to maintain grayscale
                boofDst.getBand(0).set(x, y, gray);
                boofDst.getBand(1).set(x, y, gray);
                boofDst.getBand(2).set(x, y, gray);
            }
        }

        return getBitmapFromBoof(boofDst);
    }

    private Bitmap applyGrayscaleIOS() {
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        for (int y = 0; y < source.getBand(0).height; y++) {
            for (int x = 0; x < source.getBand(0).width; x++) {
                int red = source.getBand(0).get(x, y) & 0xFF;
                int green = source.getBand(1).get(x, y) & 0xFF;
                int blue = source.getBand(2).get(x, y) & 0xFF;


                // Plain weighted grey with no contrast change: (200,100,50) gives 60 + 59 + 5.5 =
                // 124.5, stored as 124.
                int gray = (int)(0.3 * red + 0.59 * green + 0.11 * blue);


                boofDst.getBand(0).set(x, y, gray);
                boofDst.getBand(1).set(x, y, gray);
                boofDst.getBand(2).set(x, y, gray);
            }
        }

        return getBitmapFromBoof(boofDst);
    }

    /**
     * Splits every band at 150: darker values shrink to 80% and lighter ones grow by 20%, so 149
     * becomes 119 while 150 jumps to 180, which widens the gap between marker strokes and board.
     */
    private Bitmap applyWhiteboard() {
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        // Enhance RGB channels separately
        for (int band = 0; band < 3; band++) {
            GrayU8 input = source.getBand(band);
            GrayU8 output = new GrayU8(input.width, input.height);

            for (int y = 0; y < input.height; y++) {
                for (int x = 0; x < input.width; x++) {
                    int pixel = input.get(x, y) & 0xFF;

                    // Whiteboard enhancement curve
                    double enhanced;
                    if (pixel < 150) {
                        // Darker pixels (markers) - darken to accentuate
                        enhanced = pixel * 0.8;
                    } else {
                        // Lighter pixels (board) - brighten
                        enhanced = pixel * 1.2;
                    }

                    output.set(x, y, Math.min(255, Math.max(0, (int)enhanced)));
                }
            }

            boofDst.setBand(band, output);
        }

        return getBitmapFromBoof(boofDst);
    }

    /**
     * Balances the three channels toward a shared mean, then applies contrast, a small darkening
     * and a gamma lift to each band.
     */
    private Bitmap applyLightText() {
        // Get the image as a planar (RGB channels)
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        // Compute the mean of each channel
        double[] means = new double[3];
        for (int i = 0; i < 3; i++) {
            GrayU8 channel = source.getBand(i);
            double sum = 0;
            for (int y = 0; y < channel.height; y++) {
                for (int x = 0; x < channel.width; x++) {
                    sum += channel.get(x, y) & 0xFF;
                }
            }
            // Mean of one band over all its pixels, used only to derive the balancing factors
            // below.
            means[i] = sum / (channel.width * channel.height);
        }

        // Calculate color adjustment factors based on channel means
        double avgMean = (means[0] + means[1] + means[2]) / 3;
        double[] adjustments = new double[3];

        for (int i = 0; i < 3; i++) {
            // Balance each channel toward the average mean
            adjustments[i] = avgMean / Math.max(means[i], 1);
        }

        // Apply enhancements to each channel with color-aware processing
        for (int band = 0; band < 3; band++) {
            GrayU8 input = source.getBand(band);
            GrayU8 output = new GrayU8(input.width, input.height);

            // Channel-specific enhancement factor
            double colorFactor = adjustments[band];

            for (int y = 0; y < input.height; y++) {
                for (int x = 0; x < input.width; x++) {
                    // Traced with a factor of 1: 200 becomes 190, then 211.7 after contrast, 206.7
                    // after the -5, and 210 after gamma. A value that goes negative makes Math.pow
                    // return NaN, which the final cast turns into 0, so very dark pixels end
                    // black.
                    int original = input.get(x, y) & 0xFF;

                    // Base enhancement with color awareness
                    double enhanced = original * (colorFactor * 0.95);

                    // Clip to prevent overflow
                    if (enhanced > 255) enhanced = 255;

                    // Apply contrast around mid-gray
                    double contrast = 1.35;
                    double mid = 128;
                    enhanced = (enhanced - mid) * contrast + mid;

                    // Brightness adjust with slight gamma to enhance thin text
                    enhanced = enhanced + -5;
                    double gamma = 1.1;
                    // An exponent of 1/1.1 (about 0.91) lifts mid-tones more than the ends, which
                    // keeps thin light strokes visible after the contrast step.
                    enhanced = 255.0 * Math.pow(enhanced/255.0, 1.0/gamma);

                    // Clamp to valid range
                    output.set(x, y, (int) Math.min(255.0, Math.max(0.0, enhanced)));
                }
            }

            boofDst.setBand(band, output);
        }

        return getBitmapFromBoof(boofDst);
    }

    private Bitmap applyMagicV2Color() {
        Planar<GrayU8> source = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) source.createSameShape();

        // Sharpening reads the cached source and writes to boofDst; the two loops below then blur
        // and stretch boofDst twice.
        GEnhanceImageOps.sharpen8(source, boofDst);

        //Pullout some features
        for (int band = 0; band < source.getNumBands(); band++) {
            // First pass: blur with sigma taken from the radius, then 2x minus 150, so 75 and
            // below go black, 100 becomes 50, and 203 and above go white.
            boofDst.setBand(band, GrayImageOps.stretch(GBlurImageOps.gaussian(boofDst.getBand(band), null, -1, 2, null), 2.0, -150, 255, null));
        }

        for (int band = 0; band < boofDst.getNumBands(); band++) {
            // Second pass: 2.5x minus 150, so values from the first pass at 60 or below go black
            // and 162 or above go white, pushing the page toward pure black and white with some
            // colour kept.
            boofDst.setBand(band, GrayImageOps.stretch(GBlurImageOps.gaussian(boofDst.getBand(band), null, -1, 2, null), 2.5, -150, 255, null));
        }

        return getBitmapFromBoof(boofDst);
    }

    private Bitmap applyMagicV3Color() {
        // Get the bitmap as a planar image
        Planar<GrayU8> colorImage = getPlanarFromBitmap();
        Planar<GrayU8> sharpenedImage = (Planar<GrayU8>) colorImage.createSameShape();

        // Apply sharpening
        GEnhanceImageOps.sharpen8(colorImage, sharpenedImage);

        // Apply linear stretching to each channel
        for (int i = 0; i < sharpenedImage.getNumBands(); i++) {
            // Moderate first stretch: 2x minus 5, so 100 becomes 195 and values from 130 saturate.
            sharpenedImage.setBand(i, GrayImageOps.stretch(sharpenedImage.getBand(i), 2.0, -5, 255, null));
        }

        for (int i = 0; i < sharpenedImage.getNumBands(); i++) {
            sharpenedImage.setBand(i, GBlurImageOps.gaussian(sharpenedImage.getBand(i), null, -1.0, 2, null));
        }


        // Apply some contrast enhancement
        for (int i = 0; i < sharpenedImage.getNumBands(); i++) {
            // Strong final stretch: 2.5x minus 250 sends every value up to 100 to black, maps 150
            // to 125 and sends 202 and above to white.
            sharpenedImage.setBand(i, GrayImageOps.stretch(sharpenedImage.getBand(i), 2.5, -250, 255, null));
        }

        // Return the enhanced image
        return getBitmapFromBoof(sharpenedImage);
    }

    /**
     * Applies a fixed gain of 1.15 to every band plus a band-specific offset, which warms the
     * image slightly.
     */
    private Bitmap applyMagic() {
        // Convert bitmap to multi-channel image
        Planar<GrayU8> colorImage = getPlanarFromBitmap();
        Planar<GrayU8> result = (Planar<GrayU8>) colorImage.createSameShape();

        // Apply different adjustments to each channel
        for (int band = 0; band < 3; band++) {
            GrayU8 channel = colorImage.getBand(band);
            GrayU8 enhancedChannel = new GrayU8(channel.width, channel.height);

            // Apply channel-specific enhancement
            for (int y = 0; y < channel.height; y++) {
                for (int x = 0; x < channel.width; x++) {
                    int pixel = channel.get(x, y) & 0xFF;
                    int enhanced;

                    // RGB transform
                    double multiplier = 1.15;  // Contrast factor
                    int offset = 0;

                    // Channel-specific offsets
                    if (band == 0) {         // Red channel
                        // Offsets of 15 for band 0, 10 for band 1 and 0 for band 2 turn a neutral
                        // 200 into 245, 240 and 230.
                        offset = 15;
                    } else if (band == 1) {  // Green channel
                        offset = 10;
                    } else {                 // Blue channel
                        offset = 0;
                    }

                    // Apply formula: output = input * alpha + beta
                    enhanced = (int)(pixel * multiplier + offset);
                    enhancedChannel.set(x, y, Math.min(255, Math.max(0, enhanced)));
                }
            }

            result.setBand(band, enhancedChannel);
        }

        return getBitmapFromBoof(result);
    }

    private Bitmap applyDocumentEnhanced() {
        // Works in Lab: equalises and lifts lightness, stretches chroma, then denoises, boosts,
        // sharpens and nudges toward white in RGB.
        Mat input = ImageUtils.bitmapToMat(mBitmap);
        Mat rgb = new Mat();
        Mat lab = new Mat();

        // Work in Lab color space
        Imgproc.cvtColor(input, lab, Imgproc.COLOR_RGB2Lab);
        java.util.ArrayList<Mat> labChannels = new java.util.ArrayList<>(3);
        // Channel 0 is lightness; it is histogram-equalised and then scaled by 1.1 plus 5,
        // saturating at 255.
        Core.split(lab, labChannels);

        // Equalize histogram of the L channel
        Imgproc.equalizeHist(labChannels.get(0), labChannels.get(0));

        // Apply mild contrast and brightness to the L channel
        labChannels.get(0).convertTo(labChannels.get(0), -1, 1.1, 5);

        // Normalize the a and b channels
        for (int i = 1; i < 3; i++) {
            // Each chroma channel is stretched around neutral 128, so its largest distance from
            // 128 becomes 127 and grey stays grey.
            Core.MinMaxLocResult range = Core.minMaxLoc(labChannels.get(i));
            // Example: a chroma channel spanning 100 to 170 is 42 from neutral at most, so the
            // scale is about 3.02 and 170 maps to about 255. The floor of 1 stops a division by
            // zero when the channel is all 128.
            double scale = 127 / Math.max(1, Math.max(128 - range.minVal, range.maxVal - 128));
            labChannels.get(i).convertTo(labChannels.get(i), -1, scale, 128 - 128 * scale);
        }

        Core.merge(labChannels, lab);
        Imgproc.cvtColor(lab, rgb, Imgproc.COLOR_Lab2RGB);

        // Edge-preserving denoise
        Mat denoised = new Mat();
        // A 9-pixel bilateral filter with both sigmas at 75 smooths paper texture while edges with
        // large colour jumps survive.
        Imgproc.bilateralFilter(rgb, denoised, 9, 75, 75);

        // Boost contrast and brightness
        Mat enhanced = new Mat();
        // A 1.2x gain plus 10 after denoising, e.g. 150 becomes 190.
        denoised.convertTo(enhanced, -1, 1.2, 10);

        Mat blur = new Mat();
        Imgproc.GaussianBlur(enhanced, blur, new org.opencv.core.Size(0, 0), 1.0);
        Mat sharpened = new Mat();
        // Weights 3 and -2 sum to 1: flat areas are unchanged and detail finer than the sigma-1
        // blur is tripled.
        Core.addWeighted(enhanced, 3.0, blur, -2.0, 0, sharpened);

        // Add subtle white point enhancement to make background whiter
        Mat whitePoint = new Mat(sharpened.size(), sharpened.type(), new Scalar(255, 255, 255));
        Mat whiteBlended = new Mat();
        // Blending 1% of white adds 2.55 and takes 1% off each value, so 100 becomes about 101.6;
        // the later 1.05x plus 5 then takes it to about 112.
        Core.addWeighted(sharpened, 0.99, whitePoint, 0.01, 0, whiteBlended);

        whiteBlended.convertTo(whiteBlended, -1, 1.05, 5);

        Core.min(whiteBlended, new Scalar(255, 255, 255), whiteBlended);
        Core.max(whiteBlended, new Scalar(0, 0, 0), whiteBlended);

        filtered = ImageUtils.matToBitmap(whiteBlended);


        input.release();
        rgb.release();
        lab.release();
        denoised.release();
        enhanced.release();
        blur.release();
        sharpened.release();

        whitePoint.release();
        whiteBlended.release();
        // labChannels holds Mats created by split, so they are released here separately from lab.
        labChannels.forEach(Mat::release);

        return filtered;
    }

    /**
     * Black-and-white output from the Mat built by setImage: an adaptive threshold with text
     * thickening, merged with a fixed global threshold. A null image field (before setBitmap or
     * after clearImage) leaves nothing to convert.
     */
    protected Bitmap applyBWImage() {
        Mat imageGray = new Mat();


        // Convert to grayscale
        Imgproc.cvtColor(image, imageGray, Imgproc.COLOR_RGB2GRAY);

        // Use adaptive threshold with a large block size
        Mat mImage = new Mat();
        // A pixel turns white when it is brighter than the Gaussian-weighted mean of its 41x41
        // neighbourhood minus 15, so text stays black under uneven lighting.
        Imgproc.adaptiveThreshold(imageGray, mImage, 255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 41, 15);

        // Apply text thickness
        Mat wMartKernel = Mat.ones(new org.opencv.core.Size(getTextThickness(), getTextThickness()), CvType.CV_8U);
        // On a white page, eroding grows the black strokes by about the kernel size, and the close
        // that follows fills small white specks the erosion left.
        Imgproc.morphologyEx(mImage, mImage, Imgproc.MORPH_ERODE, wMartKernel);
        Imgproc.morphologyEx(mImage, mImage, Imgproc.MORPH_CLOSE, wMartKernel);

        // Global fixed threshold as a second approach
        Mat otsuThreshold = new Mat();
        double threshValue = 180;
        // The global cut at 180 marks anything not close to white as ink, so it does not depend on
        // neighbourhood.
        Imgproc.threshold(imageGray, otsuThreshold, threshValue, 255, Imgproc.THRESH_BINARY);

        // Apply Otsu's threshold as a secondary method
        Mat otsuResult = new Mat();
        // The input is already two-level, so Otsu's threshold splits it at the same boundary and
        // the binary image passes through.
        Imgproc.threshold(otsuThreshold, otsuResult, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);

        // Light blur
        Imgproc.GaussianBlur(otsuResult, otsuResult, new org.opencv.core.Size(1,1), 0);

        // Re-threshold after blur to get clean binary image
        Imgproc.threshold(otsuResult, otsuResult, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);

        // Combine both approaches (take text from either method)
        Core.bitwise_or(otsuResult, mImage, mImage);

        // bitwise_or leaves a pixel white if either mask is white, so the output is black only
        // where both the adaptive and the global path marked ink.
        filtered = ImageUtils.matToBitmap(mImage);

        imageGray.release();
        mImage.release();
        wMartKernel.release();
        otsuThreshold.release();
        otsuResult.release();

        return filtered;
    }

    /**
     * Flattens page lighting by dividing lightness by an estimated background, neutralises a
     * colour cast, stretches and darkens text, sharpens, and keeps only strong chroma. Returns
     * mBitmap unchanged when the Mat conversion yields null.
     */
    public Bitmap applyCleanPage() {
        Mat imageTone = ImageUtils.bitmapToMat(mBitmap);
        if(imageTone ==null) return mBitmap;
        Mat mRgba = new Mat();
        // Dropping alpha first gives the three-channel input the Lab conversion expects.
        Imgproc.cvtColor(imageTone,mRgba , Imgproc.COLOR_RGBA2RGB);
        // Work in Lab space: lightness in channel 0, chroma in channels 1 and 2
        Mat lab = new Mat();
        Imgproc.cvtColor(mRgba,lab, Imgproc.COLOR_RGB2Lab);
        java.util.ArrayList<Mat> ch = new java.util.ArrayList<Mat>(3);
        Core.split(lab,ch);
        // After the split, y, cr and cb hold Lab channels 0, 1 and 2: lightness and the two chroma
        // axes, each 8-bit and centred on 128 for chroma.
        Mat y = ch.get(0);
        Mat cr = ch.get(1);
        Mat cb = ch.get(2);
        Mat y01 = new Mat();
        // A float copy of lightness so the division by the background below keeps fractions.
        y.convertTo(y01, CvType.CV_32F);
        double diag = Math.max(y.rows(), y.cols());
        // The kernel grows with the longer side: 3000 pixels gives 45, while anything under 1400
        // uses the floor of 21. Even sizes are bumped to odd so the kernel has a centre.
        int kSizeat = (int)Math.max(21,diag * 0.015);
        if((kSizeat%2)==0)kSizeat++;
        // Estimate the page background by closing and blurring the lightness
        Mat kgbs = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new org.opencv.core.Size(kSizeat, kSizeat));
        Mat opened = new Mat();
        Imgproc.morphologyEx(y,opened,Imgproc.MORPH_CLOSE, kgbs);
        Mat opnedF32 = new Mat();
        opened.convertTo(opnedF32,CvType.CV_32F);
        // The smoothing box is three times the closing size (45 gives 135), so the background
        // varies only slowly across the page.
        int bgKernel = kSizeat*3;
        if((bgKernel%2)==0)bgKernel++;
        // bg is the same Mat as opnedF32; the in-place blur and the later floor both change it.
        Mat bg= opnedF32;
        Imgproc.blur(bg,bg,new org.opencv.core.Size(bgKernel,bgKernel),new Point(-1,-1),Core.BORDER_REFLECT_101);

        // The 90th-percentile lightness of the source, used as the reference for what counts as a
        // very dark background.
        double p90 = percentile(y,90.0);

        Mat pmsk = new Mat();
        Mat bgU8 = new Mat();

        // Mask of very dark background regions
        bg.convertTo(bgU8,CvType.CV_8U);
        // THRESH_BINARY_INV sets the mask to 255 where the background is at or below 20% of p90,
        // e.g. at or below 40 when p90 is 200; those areas are forced to white near the end.
        Imgproc.threshold(bgU8,pmsk,p90*0.2,255.0,Imgproc.THRESH_BINARY_INV);


        bgU8.release();

        // Flooring the background at 40% of p90 (at least 1) keeps the division below from blowing
        // up in dark regions.
        double bgBg = Math.max(1.0,p90*0.4);

        Core.max(bg,new Scalar(bgBg),bg);

        // Divide out the background to flatten lighting
        Mat rgn = new Mat();
        // Each pixel becomes its share of the local background times 255: a pixel equal to its
        // background maps to 255, and 100 on a background of 200 maps to 127.5.
        Core.divide(y01,bg, rgn);

        Core.multiply(rgn,new Scalar((255.0)),rgn);
        Core.min(rgn,new Scalar(255.0),rgn);
        Core.max(rgn,new Scalar(0.0),rgn);

        Mat BgnU8 = new Mat();
        rgn.convertTo(BgnU8,CvType.CV_8U);
        Mat crF = new Mat();
        Mat cbF = new Mat();
        cr.convertTo(crF,CvType.CV_32F);
        cb.convertTo(cbF,CvType.CV_32F);
        // Neutralize color cast using the bright areas
        Mat hiLightMsk = new Mat();
        // Pixels above 225 after flattening count as paper. The cast is corrected only when they
        // cover more than 2% of the image, so a few bright spots cannot set the correction.
        Imgproc.threshold(BgnU8,hiLightMsk,225,255.0,Imgproc.THRESH_BINARY);
        if(Core.countNonZero(hiLightMsk) >(BgnU8.total()*0.02)){
            double meanCr = Core.mean(cr,hiLightMsk).val[0];
            double meanCb = Core.mean(cb,hiLightMsk).val[0];
            double targetCr = 128.0;
            double targetCb = 128.0;
            // The shift toward neutral 128 is capped at 24 either way; a mean chroma of 140 on the
            // paper shifts the whole channel by -12.
            double Dr = Math.max(-24.0,Math.min(24.0,targetCr-meanCr));
            double Db = Math.max(-24.0,Math.min(24.0,targetCb-meanCb));
            Core.add(crF,new Scalar(Dr),crF);
            Core.add(cbF,new Scalar(Db),cbF);

        }
        hiLightMsk.release();
        // Chroma blur size grows with the image (3000 pixels gives 31) with a floor of 9, kept
        // odd.
        int fKsize = Math.max(9,(int)(diag*0.01));
        if((fKsize%2)==0)fKsize++;
        Mat crFL = new Mat();
        Mat cbFL = new Mat();
        Imgproc.GaussianBlur(crF,crFL,new org.opencv.core.Size(fKsize,fKsize),0);
        Imgproc.GaussianBlur(cbF,cbFL,new org.opencv.core.Size(fKsize,fKsize),0);
        Mat drFL = new Mat();
        Mat dbFL = new Mat();
        Core.subtract(crFL,new Scalar(128.0),drFL);
        Core.subtract(cbFL,new Scalar(128.0),dbFL);

        // Chroma magnitude
        Mat dr2 = new Mat();
        Mat db2 = new Mat();
        Core.multiply(drFL,drFL,dr2);
        Core.multiply(dbFL,dbFL,db2);
        Mat colrF = new Mat();
        Core.add(dr2,db2,colrF);
        Mat colPower = new Mat();
        // Distance of the smoothed chroma from neutral, i.e. how colourful each area is.
        Core.sqrt(colrF,colPower);

        Mat cwF = new Mat();
        // Colour weight ramps from 0 at a distance of 10 to 1 at 20, so faint tints score 0.
        Core.subtract(colPower,new Scalar(10.0),cwF);
        Core.divide(cwF,new Scalar(10.0),cwF);
        Core.min(cwF,new Scalar(1.0),cwF);
        Core.max(cwF,new Scalar(0.0),cwF);

        Mat pwF = new Mat();
        // Brightness weight ramps from 0 at a flattened lightness of 160 to 1 at 210.
        Core.subtract(rgn,new Scalar(160.0),pwF);
        Core.divide(pwF,new Scalar(50.0),pwF);
        Core.min(pwF,new Scalar(1.0),pwF);
        Core.max(pwF,new Scalar(0.0),pwF);

        // Blend two lightness stretches, weighted by colorfulness of bright pixels
        Mat wF = new Mat();
        // wF is high only where a pixel is both colourful and bright, such as a highlighter mark
        // on paper.
        Core.multiply(cwF,pwF,wF);
        // The 0.5th percentile of the flattened lightness is the black point, capped at 140 so the
        // stretch never divides by less than 40.
        double pDark = Math.max(0.0,Math.min(140.0,percentile(BgnU8,0.5)));
        double whiteRef = 222.0;
        double tmpWhiteRef = 250.0;
        // With a black point of 30, plain pixels scale by 255/192 ≈ 1.33 and reach white at 222,
        // while colourful bright pixels scale by 255/220 ≈ 1.16 and reach white only at 250, so
        // their colour does not wash out.
        double wS = 255.0/Math.max(40.0,whiteRef-pDark);
        double contrastMultiplier = 255.0/Math.max(40.0,tmpWhiteRef-pDark);
        Mat rgn2 = new Mat();

        Core.subtract(rgn,new Scalar(pDark),rgn2);

        Core.max(rgn2,new Scalar(0.0),rgn2);
        Mat sRgn = new Mat();

        Core.multiply(rgn2,new Scalar(wS),sRgn);
        Mat sCrF = new Mat();

        Core.multiply(rgn2,new Scalar(contrastMultiplier),sCrF);

        Mat onesf32 = new Mat(wF.size(), wF.type(), new Scalar(1.0));
        Mat InvWf = new Mat();
        Core.subtract(onesf32,wF,InvWf);
        Mat sRA = new Mat();
        Mat sRgnB = new Mat();
        // The two stretches are mixed per pixel by wF and 1 - wF, then clamped to 0 to 255.
        Core.multiply(sRgn,InvWf,sRA);
        Core.multiply(sCrF,wF,sRgnB);
        Mat lL = new Mat();
        Core.add(sRA,sRgnB,lL);
        Core.min(lL,new Scalar(255.0),lL);
        Core.max(lL,new Scalar(0.0),lL);

        // Darken text pixels with a gamma curve
        double textcap = 215.0;
        Mat textMaskf = new Mat();
        Mat onesf = new Mat(lL.size(),lL.type(),new Scalar(textcap));
        Mat mxOv = new Mat();
        Core.subtract(onesf,lL,mxOv);
        // Text mask ramps from 1 at a lightness of 160 or less to 0 at 215: a pixel at 187.5 gets
        // 0.5, and paper above 215 gets none.
        Core.divide(mxOv,new Scalar(55.0),textMaskf);
        Core.min(textMaskf,new Scalar(1.0),textMaskf);
        Core.max(textMaskf,new Scalar(0.0),textMaskf);
        onesf.release();

        Mat lLG = new Mat();

        Core.divide(lL,new Scalar(255.0),lLG);

        // An exponent of 1.3 darkens mid-tones: 128 becomes about 104, while 0 and 255 stay fixed.
        Core.pow(lLG,1.3,lLG);

        Core.multiply(lLG,new Scalar(255.0),lLG);
        Mat onesMat = new Mat(textMaskf.size(),textMaskf.type(),new Scalar(1.0));
        Mat txtAntiMask = new Mat();
        Core.subtract(onesMat,textMaskf,txtAntiMask);
        Mat sL95 = new Mat();
        Mat lLG9 = new Mat();

        Core.multiply(lL,txtAntiMask,sL95);
        Core.multiply(lLG,textMaskf,lLG9);

        // lL is rebuilt as the gamma-darkened value where the text mask is 1 and the plain stretch
        // where it is 0, blended in between.
        Core.add(sL95,lLG9,lL);



        Mat lLU8 = new Mat();

        Mat lLG2 = new Mat();

        // Unsharp mask
        lL.convertTo(lLU8,CvType.CV_8U);
        // The unsharp step runs on the 8-bit copy, and addWeighted with weights 1.7 and -0.7
        // saturates its result into 0 to 255.
        Imgproc.GaussianBlur(lLU8,lLG2,new org.opencv.core.Size(0,0),0.8);
        Mat tsSA = new Mat();

        Core.addWeighted(lLU8,1.7,lLG2,-0.7,0,tsSA);
        // The dark-background mask from the start is applied last, so those regions become pure
        // white whatever the steps above produced.
        tsSA.setTo(new Scalar(255.0), pmsk);
        Mat sCrS = new Mat();
        Mat sCbS = new Mat();
        Mat sCrB = new Mat();
        Mat sCbB = new Mat();
        // Chroma offsets are scaled by the colour weight and then by 1.15, so tints within 10 of
        // neutral become exactly 128 and strong colours come out slightly stronger.
        Core.multiply(drFL,cwF,sCrB);
        Core.multiply(dbFL,cwF,sCbB);
        double chromaBlend = 1.15;

        Core.multiply(sCrB,new Scalar(chromaBlend),sCrS);

        Core.multiply(sCbB,new Scalar(chromaBlend),sCbS);
        Core.add(sCrS,new Scalar(128.0),sCrS);
        Core.add(sCbS,new Scalar(128.0),sCbS);
        Core.min(sCrS,new Scalar(255.0),sCrS);
        Core.max(sCrS,new Scalar(0.0),sCrS);
        Core.min(sCbS,new Scalar(255.0),sCbS);
        Core.max(sCbS,new Scalar(0.0),sCbS);
        Mat sCrU8 = new Mat();

        Mat sCbU8 = new Mat();
        sCrS.convertTo(sCrU8,CvType.CV_8U);
        sCbS.convertTo(sCbU8,CvType.CV_8U);


        // Replace channels with the processed versions
        y.release();
        // The old lightness Mat at index 0 is released before its list entry is replaced, since
        // merge then reads only the processed channels.
        ch.set(0,tsSA);
        ch.set(1,sCrU8);
        ch.set(2,sCbU8);
        Core.merge(ch,lab);
        Mat rgb = new Mat();

        Imgproc.cvtColor(lab,rgb,Imgproc.COLOR_Lab2RGB);

        Mat BgrA = new Mat();

        // An alpha channel is added so the Mat handed to matToBitmap has four channels like the
        // source.
        Imgproc.cvtColor(rgb,BgrA,Imgproc.COLOR_RGB2RGBA);


        filtered = ImageUtils.matToBitmap(BgrA);



        imageTone.release();
        mRgba.release();
        lab.release();
        cr.release();
        cb.release();
        y01.release();
        kgbs.release();
        opened.release();
        opnedF32.release();
        bg.release();
        pmsk.release();
        bgU8.release();
        rgn.release();
        BgnU8.release();
        crF.release();
        cbF.release();
        crFL.release();
        cbFL.release();
        drFL.release();
        dbFL.release();
        dr2.release();
        db2.release();
        colrF.release();
        colPower.release();
        cwF.release();
        pwF.release();
        wF.release();
        rgn2.release();
        sRgn.release();
        sCrF.release();
        onesf32.release();
        InvWf.release();
        sRA.release();
        sRgnB.release();
        lL.release();
        textMaskf.release();
        mxOv.release();
        lLG.release();
        lLG9.release();
        txtAntiMask.release();
        onesMat.release();
        lLU8.release();
        lLG2.release();
        tsSA.release();
        sCrS.release();
        sCbS.release();
        sCrB.release();
        sCbB.release();
        sCrU8.release();
        sCbU8.release();
        rgb.release();
        BgrA.release();



        return filtered;
    }

    /**
     * Returns the 8-bit value at which the cumulative histogram first reaches the given share of
     * pixels, so yMat must be single-channel with values 0 to 255.
     */
    private double percentile(Mat yMat, double percentile){
        Mat hist = new Mat();
        java.util.ArrayList<Mat> images = new java.util.ArrayList<>(1);
        images.add(yMat);
        MatOfInt channels = new MatOfInt(0);
        Mat mask = new Mat();
        MatOfInt histSize = new MatOfInt(256);
        MatOfFloat ranges = new MatOfFloat(0f, 256f);

        org.opencv.imgproc.Imgproc.calcHist(images, channels, mask, hist, histSize, ranges);

        // For 1000 pixels and 90.0 the target count is 900, and the first bin whose running total
        // reaches 900 is returned; 0.0 always returns 0.
        double wantedC = yMat.total()*percentile/100.0;
        double acc = 0.0;
        int r = 0;
        for(int i=0;i<256;i++){
            acc += hist.get(i,0)[0];
            if(acc>=wantedC){
                // With 256 bins over 0 to 256, each bin is one grey level, so the bin index is the
                // value itself.
                r = i;
                break;
            }
        }

        hist.release();
        channels.release();
        mask.release();
        histSize.release();
        ranges.release();
        return r;
    }


    /**
     * Colour magic from the Mat built by setImage: erodes each channel, thresholds at 100, blends
     * with the original and, when asked, applies a strong brightness stretch.
     */
    protected Bitmap applyColorImage(boolean dpSetBrightness) {
        List<Mat> mRgb = new ArrayList<Mat>(3);
        Core.split(image, mRgb);
        int density = 0;
        do {
            Mat wMartKernel = Mat.ones(new org.opencv.core.Size(getTextThickness(), getTextThickness()), CvType.CV_8U);
            Imgproc.morphologyEx(mRgb.get(density), mRgb.get(density), Imgproc.MORPH_ERODE, wMartKernel);
            wMartKernel.release();
            density++;
        } while (density <= 3);
        Mat mImage = new Mat();
        Core.merge(mRgb, mImage);
        // Each channel becomes 0 or 255 on its own: values above 100 turn 255.
        Imgproc.threshold(mImage, mImage, 100, 255, Imgproc.THRESH_BINARY);
        // 0.4 of the threshold plus 0.8 of the original, saturating: 150 gives 102 + 120 = 222,
        // and 80 gives 0 + 64 = 64.
        Core.addWeighted(mImage, 0.4, image, 0.8, 0.0, mImage);
        if (dpSetBrightness) {
            // Doubling and subtracting 150 sends 222 to white and 64 to black, so only mid-tones
            // near 75 to 202 keep a gradient.
            mImage.convertTo(mImage, -1, 2.0, -150);
        }
        filtered = ImageUtils.matToBitmap(mImage);
        mRgb.forEach(Mat::release);
        mImage.release();
        return filtered;
    }

    /**
     * Enhances lightness in Lab with denoising, CLAHE and two unsharp passes, brightens it by 12,
     * raises saturation by 20%, and returns an RGBA result; returns mBitmap unchanged when the Mat
     * conversion yields null.
     */
    public Bitmap applyAutoColor() {
        Mat mRgba = ImageUtils.bitmapToMat(mBitmap);
        if (mRgba == null) return mBitmap;

        // Create a working copy
        Mat rgba = new Mat();
        Imgproc.cvtColor(mRgba, rgba, Imgproc.COLOR_RGBA2RGB);

        // Convert to LAB color space for better color handling
        Mat lab = new Mat();
        Imgproc.cvtColor(rgba, lab, Imgproc.COLOR_RGB2Lab);

        // Split channels
        java.util.ArrayList<Mat> channels = new java.util.ArrayList<>(3);
        Core.split(lab, channels);
        Mat L = channels.get(0);
        Mat a = channels.get(1);
        Mat b = channels.get(2);

        // Process L channel - the main focus for text enhancement
        // Apply noise reduction appropriate for the channel
        Mat denoised = new Mat();
        // Non-local means on lightness only, with filter strength 7, a 7-pixel template and a
        // 21-pixel search window, so colour is not smeared.
        Photo.fastNlMeansDenoising(L, denoised, 7, 7, 21);

        // Apply CLAHE contrast enhancement
        CLAHE claheCorrection = Imgproc.createCLAHE(1.6, new org.opencv.core.Size(8, 8));
        Mat clahe = new Mat();
        claheCorrection.apply(denoised, clahe);

        // Apply unsharp mask for text clarity
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(clahe, blurred, new org.opencv.core.Size(0, 0), 1.6);
        Mat sharpened = new Mat();
        // Weights 1.75 and -0.75 sum to 1, so flat areas stay the same while edges gain 75% of
        // their difference from the sigma-1.6 blur.
        Core.addWeighted(clahe, 1.75, blurred, -0.75, 0, sharpened);

        // Apply additional targeted contrast enhancement
        Mat contrastEnhanced = new Mat();
        Mat blurred2 = new Mat();
        Imgproc.GaussianBlur(sharpened, blurred2, new org.opencv.core.Size(0, 0), 0.8);
        Mat textEnhanced = new Mat();
        // A second, finer pass at sigma 0.8 boosts thin strokes by 55%, after the first pass has
        // handled broader edges.
        Core.addWeighted(sharpened, 1.55, blurred2, -0.55, 0, textEnhanced);

        // Clamp to valid range
        Core.min(textEnhanced, new Scalar(255), textEnhanced);
        Core.max(textEnhanced, new Scalar(0), textEnhanced);

        // Final brightness boost for LAB L-channel
        // For 8-bit: L ∈ [0,255] mapping to L* ∈ [0,100]
        double gain = 1.00;     // contrast unchanged
        double bias = 12;        // brighten whites so they're not dull
        // A bias of 12 lifts every lightness value, e.g. 200 becomes 212, and the 8-bit result
        // saturates at 255.
        textEnhanced.convertTo(contrastEnhanced, -1, gain, bias);
        Core.min(contrastEnhanced, new Scalar(255), contrastEnhanced);

        // Convert a/b channels to float
        Mat aFloat = new Mat();
        Mat bFloat = new Mat();
        a.convertTo(aFloat, CvType.CV_32F);
        b.convertTo(bFloat, CvType.CV_32F);

        // For 8-bit Lab, a/b are roughly 128-centered
        Mat aCentered = new Mat();
        Mat bCentered = new Mat();
        // Chroma is moved to float and centred on zero so it can be scaled symmetrically about
        // neutral grey.
        Core.subtract(aFloat, new Scalar(128), aCentered);
        Core.subtract(bFloat, new Scalar(128), bCentered);

        // Apply a gentle boost to saturation
        double colorFactor = 1.2;
        // Scaling by 1.2 moves colours away from grey: 150 becomes 128 + 26.4 = 154.4, and neutral
        // 128 stays put.
        Core.multiply(aCentered, new Scalar(colorFactor), aCentered);
        Core.multiply(bCentered, new Scalar(colorFactor), bCentered);

        // Add back the 128 offset
        Mat aFinal = new Mat();
        Mat bFinal = new Mat();
        Core.add(aCentered, new Scalar(128), aFinal);
        Core.add(bCentered, new Scalar(128), bFinal);
        Core.min(aFinal, new Scalar(255), aFinal);
        Core.max(aFinal, new Scalar(0), aFinal);
        Core.min(bFinal, new Scalar(255), bFinal);
        Core.max(bFinal, new Scalar(0), bFinal);

        // Convert back to 8U

        Mat aFinal8 = new Mat();
        Mat bFinal8 = new Mat();
        aFinal.convertTo(aFinal8, CvType.CV_8U);
        bFinal.convertTo(bFinal8, CvType.CV_8U);

        // Replace L channel with our enhanced version
        L.release();
        // The old lightness Mat is released just above, and the list now holds the enhanced
        // lightness and the boosted chroma for the merge.
        channels.set(0, contrastEnhanced);
        channels.set(1, aFinal8);
        channels.set(2, bFinal8);

        // Merge back
        Core.merge(channels, lab);

        // Convert back to RGB
        Mat rgbEnhanced = new Mat();
        Imgproc.cvtColor(lab, rgbEnhanced, Imgproc.COLOR_Lab2RGB);

        // Add an alpha channel
        Mat rgbaOutput = new Mat();
        Imgproc.cvtColor(rgbEnhanced, rgbaOutput, Imgproc.COLOR_RGB2RGBA);

        filtered = ImageUtils.matToBitmap(rgbaOutput);

        // Clean up
        mRgba.release();
        rgba.release();
        lab.release();
        a.release();
        b.release();
        aFloat.release();
        bFloat.release();
        denoised.release();
        clahe.release();
        blurred.release();
        sharpened.release();
        blurred2.release();
        textEnhanced.release();
        contrastEnhanced.release();
        aFinal.release();
        bFinal.release();
        rgbEnhanced.release();
        rgbaOutput.release();
        aCentered.release();
        aFinal8.release();
        bCentered.release();
        bFinal8.release();
        // clear frees the CLAHE object's internal buffers once it is no longer needed.
        claheCorrection.clear();

        return filtered;
    }

    /**
     * Removes shading by estimating the page brightness with dilation and a median blur, then
     * keeping only each pixel's difference from it in the V channel; hue and saturation are left
     * as they are.
     */
    private Bitmap applyShadowRemoval() {
        // Convert bitmap to mat
        Mat mRgba = ImageUtils.bitmapToMat(mBitmap);

        // Create a working copy
        Mat rgba = new Mat();

        // Slightly enhance contrast before shadow removal
        if (mRgba.channels() >= 3) {
            // Convert to HSV color space
            Mat hsvIn = new Mat();
            // For colour input, a CLAHE pass with clip limit 2 on V raises local contrast before
            // the background is estimated.
            Imgproc.cvtColor(mRgba, hsvIn, Imgproc.COLOR_RGB2HSV);

            // Enhance contrast on V channel
            Mat vIn = new Mat();
            Core.extractChannel(hsvIn, vIn, 2);

            org.opencv.imgproc.CLAHE clahe = Imgproc.createCLAHE();
            clahe.setClipLimit(2.0);
            clahe.apply(vIn, vIn);

            // Put back the enhanced V channel
            Core.insertChannel(vIn, hsvIn, 2);

            // Convert back to RGB
            Imgproc.cvtColor(hsvIn, rgba, Imgproc.COLOR_HSV2RGB);

            // Clean up
            vIn.release();
            hsvIn.release();
        } else {
            // Inputs with fewer than three channels are copied unchanged.
            rgba = mRgba.clone();
        }

        // Main shadow removal process

        // Get HSV color space
        Mat hsv = new Mat();
        Imgproc.cvtColor(rgba, hsv, Imgproc.COLOR_RGB2HSV);

        // Split channels
        java.util.ArrayList<Mat> hsvChannels = new java.util.ArrayList<>(3);
        Core.split(hsv, hsvChannels);

        Mat h = hsvChannels.get(0);
        Mat s = hsvChannels.get(1);
        Mat v = hsvChannels.get(2);

        // Apply morphological operations to V channel
        Mat morphV = new Mat();
        // A 7x7 all-ones kernel makes dilation take the brightest value in each 7x7 block, which
        // erases text thinner than the kernel.
        Mat kernel = Mat.ones(7, 7, CvType.CV_32F);

        // Apply dilation to V channel
        Imgproc.dilate(v, morphV, kernel);

        // Apply median blur to avoid halos
        Imgproc.medianBlur(morphV, morphV, 21);

        // Calculate the difference
        Mat diffImg = new Mat();
        // After the 21-pixel median, morphV follows the paper brightness. A text pixel of 60 on
        // paper of 220 differs by 160 and becomes 95 after inversion, while paper itself becomes
        // about 255, whether it sat in shadow or not.
        Core.absdiff(v, morphV, diffImg);

        // Invert the difference image
        Mat diffInv = new Mat();
        Core.bitwise_not(diffImg, diffInv);

        // Normalize the result
        Mat normV = new Mat();
        // Min-max normalisation stretches the inverted difference across the full 0 to 255 range.
        Core.normalize(diffInv, normV, 0, 255, Core.NORM_MINMAX, CvType.CV_8UC1);

        // Merge back channels with the enhanced V
        List<Mat> mergeChannels = new ArrayList<Mat>(3);
        mergeChannels.add(h);
        mergeChannels.add(s);
        mergeChannels.add(normV);

        Mat mergedHSV = new Mat();
        // Original hue and saturation are merged with the new V, so colours keep their hue while
        // shading is removed.
        Core.merge(mergeChannels, mergedHSV);

        // Convert back to RGB
        Mat resultRgba = new Mat();
        Imgproc.cvtColor(mergedHSV, resultRgba, Imgproc.COLOR_HSV2RGB);

        // Convert to bitmap
        filtered = ImageUtils.matToBitmap(resultRgba);

        // Release resources
        mRgba.release();
        rgba.release();
        hsv.release();
        h.release();
        s.release();
        v.release();
        morphV.release();
        diffImg.release();
        diffInv.release();
        normV.release();
        mergedHSV.release();
        resultRgba.release();
        kernel.release();

        return filtered;
    }


    /**
     * Scales contrast from image statistics, applies CLAHE on V and S, boosts with a gain and
     * offset, sharpens hard and adds Laplacian edge magnitude to bring out text.
     */
    private Bitmap applyMagicFilterNewTextSharp() {
        Mat mRgba = ImageUtils.bitmapToMat(mBitmap);

        // Step 1: Global contrast enhancement with CLAHE on image analysis basis
        double contrastLevel = calculateContrastLevel(mRgba);

        // Enhanced contrast using CLAHE on color image
        if (mRgba.channels() >= 3) {
            // Convert to HSV color space
            Mat hsv = new Mat();
            Imgproc.cvtColor(mRgba, hsv, Imgproc.COLOR_RGB2HSV);

            Mat vChannel = new Mat();

            // Extract V channel (value)
            Core.extractChannel(hsv, vChannel, 2);

            // Apply CLAHE to V channel - better than global histogram equalization
            CLAHE clahe =
                    Imgproc.createCLAHE();
            // V gets a clip limit of 2 and S gets 1.0 below, so brightness is equalised more
            // strongly than saturation.
            clahe.setClipLimit(2);
            clahe.apply(vChannel, vChannel);

            // Put back the enhanced V channel
            Core.insertChannel(vChannel, hsv, 2);

            // Apply mild CLAHE to the S channel (saturation)
            Mat sChannel = new Mat();
            Core.extractChannel(hsv, sChannel, 1);

            CLAHE claheCorrection = Imgproc.createCLAHE();
            claheCorrection.setClipLimit(1.0);
            claheCorrection.apply(sChannel, sChannel);

            // Put back the enhanced S channel
            Core.insertChannel(sChannel, hsv, 1);

            // Convert back to RGB
            Imgproc.cvtColor(hsv, mRgba, Imgproc.COLOR_HSV2RGB);

            // Clean up
            vChannel.release();
            sChannel.release();
            hsv.release();
        }

        // Step 2: Text-focused enhancement with unsharp masking
        Mat enhanced = new Mat();
        // Convert to best alpha-beta for text enhancement
        mRgba.convertTo(enhanced, -1, 1.15 * contrastLevel, 25);

        // Apply unsharp mask for text clarity
        Mat blurred = new Mat();
        // enhanced holds the source times 1.15 times the contrast level plus 25, e.g. a level of
        // 1.5 gives 1.725 and maps 100 to about 198. The 0.8-sigma blur here is the low-pass for
        // the unsharp mask.
        Imgproc.GaussianBlur(enhanced, blurred, new org.opencv.core.Size(0, 0), 0.8);
        Mat sharpened = new Mat();
        // Weights 3.5 and -2.5 sum to 1, so flat regions are unchanged and fine detail is
        // amplified 2.5 times its difference from the blur.
        Core.addWeighted(enhanced, 3.5, blurred, -2.5, 0, sharpened);

        // Step 3: Apply targeted edge enhancement for text
        Mat edges = new Mat();
        // A 3x3 Laplacian into 16-bit signed keeps negative responses that 8-bit would clip;
        // convertScaleAbs then takes their magnitude.
        Imgproc.Laplacian(sharpened, edges, CvType.CV_16S, 3);

        Mat edgesEnhanced = new Mat();
        Core.convertScaleAbs(edges, edgesEnhanced);

        // Step 4: Combine original with edge enhancement
        Mat finalResult = new Mat();
        // 15% of edge magnitude is added on top of 85% of the sharpened image, so pixels next to
        // strong edges brighten while flat areas lose 15% of their value.
        Core.addWeighted(sharpened, 0.85, edgesEnhanced, 0.15, 0, finalResult);

        // Set the final result
        filtered = ImageUtils.matToBitmap(finalResult);

        // Clean up
        mRgba.release();
        enhanced.release();
        blurred.release();
        sharpened.release();
        edges.release();
        edgesEnhanced.release();
        finalResult.release();

        return filtered;
    }

    private Bitmap applyTextSmoother() {
        // Sauvola local threshold on the first band, with a fixed 15-pixel window and k of 0.2.
        return binaryBitmap(
                GThresholdImageOps.localSauvola(
                        getPlanarFromBitmap().bands[0], null, ConfigLength.fixed(15), 0.2f, false));
    }

    /**
     * Stretches each band to the full range from its own minimum and maximum, then darkens
     * mid-tones through a gamma lookup table.
     */
    private Bitmap enhanceDocumentBrightness() {
        Planar<GrayU8> src = getPlanarFromBitmap();
        Planar<GrayU8> norm = (Planar<GrayU8>) src.createSameShape();
        Planar<GrayU8> out  = (Planar<GrayU8>) src.createSameShape();

        // 1) per-channel contrast stretch
        for (int b = 0; b < src.getNumBands(); b++) {
            GrayU8 in = src.getBand(b);
            GrayU8 on = norm.getBand(b);

            int min = ImageStatistics.min(in);
            int max = ImageStatistics.max(in);
            // The floor of 1 keeps a flat band (min equal to max) from dividing by zero; such a
            // band maps to 0.
            int range = Math.max(1, max - min);

            for (int y = 0; y < in.height; y++) {
                for (int x = 0; x < in.width; x++) {
                    int v = in.get(x, y);
                    // With min 40 and max 220 the range is 180, so 130 becomes 90 × 255 / 180 =
                    // 127.
                    int stretched = (v - min) * 255 / range;
                    if (stretched < 0) stretched = 0;
                    if (stretched > 255) stretched = 255;
                    on.set(x, y, stretched);
                }
            }
        }

        // 2) gamma correction with exponent 1/0.7
        final double gamma = 0.7;
        // Each table entry is 255 × (i/255) raised to 1/0.7 ≈ 1.43, so 128 maps to about 95 while
        // 0 and 255 stay fixed.
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            double v = Math.pow(i / 255.0, 1.0 / gamma);
            int vi = (int)(255 * v);
            if (vi > 255) vi = 255;
            if (vi < 0) vi = 0;
            lut[i] = vi;
        }

        for (int b = 0; b < norm.getNumBands(); b++) {
            GrayU8 in = norm.getBand(b);
            GrayU8 on = out.getBand(b);
            for (int y = 0; y < in.height; y++) {
                for (int x = 0; x < in.width; x++) {
                    int v = in.get(x, y) & 0xFF;
                    on.set(x, y, lut[v]);
                }
            }
        }
        return getBitmapFromBoof(out);
    }


    /**
     * Draws the cached planar source back into filtered; if the conversion throws, the exception
     * is logged and the source bitmap itself becomes the result.
     */
    private Bitmap setOriginal() {
        try {
            ConvertBitmap.planarToBitmap(getPlanarFromBitmap(), filtered, null);

        } catch (IllegalArgumentException e) {
            Log.logException(e);
            filtered = mBitmap;
        } catch (Exception e) {
            Log.logException(e);
            filtered = mBitmap;
        }

        return filtered;
    }


    /**
     * Adds 50 to bands 0 to 2 with values capped at 255, so every value from 205 upward turns
     * white.
     */
    private Bitmap brighten() {
        Planar<GrayU8> src = getPlanarFromBitmap();
        Planar<GrayU8> boofDst = (Planar<GrayU8>) src.createSameShape();
        for (int band = 0; band < 3; band++) {
            boofDst.setBand(
                    band, GrayImageOps.brighten(src.getBand(band), 50, 255, null));
        }

        return getBitmapFromBoof(boofDst);
    }


    /**
     * Produces a rotated, bilinear-filtered copy of filtered and stores it back in filtered. A
     * 90-degree turn swaps width and height, so the next Boof filter allocates a new bitmap at the
     * source size.
     */
    private Bitmap rotateImage(float deg) {
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        return filtered =
                Bitmap.createBitmap(
                        filtered,
                        0,
                        0,
                        filtered.getWidth(),
                        filtered.getHeight(),
                        matrix,
                        true);
    }

    private Bitmap getGrayBitmapImage(GrayU8 det) {
        // Draws the single band into filtered as it stands, with no size check.
        ConvertBitmap.boofToBitmap(ColorFormat.RGB, det, filtered, null);
        return filtered;
    }

    /**
     * Converts mBitmap only on first use after setBitmap; later Boof filters reuse the same
     * Planar, so the conversion cost is paid once per source.
     */
    private Planar<GrayU8> getPlanarFromBitmap() {
        if (planar == null) {
            planar =
                    ConvertBitmap.bitmapToPlanar(
                            mBitmap, null, GrayU8.class, null);
        }

        return planar;
    }

    /**
     * Replaces filtered with a new ARGB_8888 bitmap only when the mask size differs, otherwise
     * draws into the existing one.
     */
    private Bitmap binaryBitmap(GrayU8 binary) {
        if (filtered.getWidth() != binary.getWidth() || filtered.getHeight() != binary.getHeight()) {
            filtered = Bitmap.createBitmap(binary.getWidth(), binary.getHeight(), Bitmap.Config.ARGB_8888);
        }
        VisualizeImageData.binaryToBitmap(binary, false, filtered, null);
        return filtered;
    }

    /**
     * Reuses filtered when the size matches, so the returned object is the same instance each Boof
     * filter returns.
     */
    private Bitmap getBitmapFromBoof(Planar<GrayU8> gray) {
        if (filtered.getWidth() != gray.getWidth() || filtered.getHeight() != gray.getHeight()) {
            filtered = Bitmap.createBitmap(gray.getWidth(), gray.getHeight(), Bitmap.Config.ARGB_8888);
        }
        ConvertBitmap.boofToBitmap(ColorFormat.RGB, gray, filtered, null);
        return filtered;
    }

    public int getCurrentFiler() {
        return currentFiler;
    }

    public void setCurrentFiler(int currentFiler) {
        this.currentFiler = currentFiler;
    }

    /**
     * Returns null when no source is set; otherwise stores the id and returns the chosen filter's
     * bitmap, with any id that has no case of its own treated as the original image.
     */
    public Bitmap setConvertImage(int currentFiler) {
        if (mBitmap == null) return null;
        this.setCurrentFiler(currentFiler);
            switch (currentFiler) {
                case IMAGE_GRAYSCALE:
                    return applyGrayscale();

                case IMAGE_WHITEBOARD:
                    return applyWhiteboard();

                case IMAGE_IOS_ENHANCED:
                    return applyEnhanced();

                case IMAGE_IOS_GRAYSCALE:
                    return applyGrayscaleIOS();

                case IMAGE_IOS_BW:
                    return applyBlackWhite1();

                case IMAGE_IOS_BW2:
                    return applyBlackWhite2();

                case IMAGE_IOS_MAGIC:
                    return applyMagic();

                case IMAGE_TEXT_SMOOTHER:
                    return applyTextSmoother();

                case IMAGE_GREY:
                    return applyGrey();

                case IMAGE_BLACK_WHITE:
                    return applyBlackWhite();

                case IMAGE_BRIGHTEN:
                    return brighten();

                case IMAGE_MAGIC:
                    return applyMagicColor();

                case IMAGE_MAGIC_V2:
                    return applyMagicV2Color();

                case IMAGE_MAGIC_V3:
                    return applyMagicV3Color();

                case IMAGE_OPEN_CV_MAGIC:
                    return applyColorImage(true);

                case IMAGE_LIGHT_TEXT:
                    return applyLightText();

                case IMAGE_OPEN_CV_BW:
                    return applyBWImage();

                case IMAGE_AUTO_COLOR:
                    return applyAutoColor();

                case IMAGE_DOCUMENT_ENHANCED:
                    return applyDocumentEnhanced();

                case IMAGE_ENHANCED_FINAL:
                    return applyEnhancedFinalised();

                case IMAGE_MAGIC_FILTER_NEW_TEXT_SHARP:
                    return applyMagicFilterNewTextSharp();

                case IMAGE_SHADOW_REMOVAL:
                    return applyShadowRemoval();

                case IMAGE_CLEAN_PAGE:
                    return applyCleanPage();

                case IMAGE_ORIGINAL:
                default:
                    return setOriginal();
            }

    }

    /**
     * Order matters here: filtered is sized from the new source, image is rebuilt from it, and the
     * planar cache is cleared so the next Boof filter converts the new source. A null bitmap
     * throws at getWidth.
     */
    public void setBitmap(Bitmap mBitmap) {

        this.mBitmap = mBitmap;
        filtered = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        setImage();
        planar = null;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * Drops the source and output references and releases the native memory of image; the Planar
     * cache is kept until the next setBitmap.
     */
    public void clearImage() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap = null;
        }
        if (filtered != null && !filtered.isRecycled()) {
            filtered = null;
        }

        if (image != null) {
            image.release();
            image = null;
        }
    }

    /**
     * Rotates the current output in place by the given degrees; it needs a non-null filtered, so
     * it must follow setBitmap.
     */
    public void rotateFilterImage(int deg) {
        filtered = rotateImage(deg);
    }

    public Bitmap getFiltered() {
        return filtered;
    }

    public void setImage() {
        // Rebuilds the Mat used by applyBWImage and applyColorImage from the current source.
        this.image = ImageUtils.bitmapToMat(mBitmap);
    }

    public int getTextThickness() {
        return textThickness;
    }

    public void setTextThickness(int textThickness) {
        // Values below 1 are ignored, so the kernel is always at least 1x1.
        if (textThickness >= 1) {
            this.textThickness = textThickness;
        }
    }

    public ZLabsFilterListener getZLabsFilterListener() {
        return zLabsFilterListener;
    }

    public void setZLabsFilterListener(ZLabsFilterListener zLabsFilterListener) {
        this.zLabsFilterListener = zLabsFilterListener;
    }

    /**
     * Sharpens any given bitmap on its own, without touching the fields: an unsharp mask on Lab
     * lightness, using the BGR codes in both directions so the channel order round-trips.
     */
    public Bitmap sharpenDocument(Bitmap bitmap) {
        // Convert bitmap to Mat
        Mat src = ImageUtils.bitmapToMat(bitmap);

        // Convert to Lab color space
        Mat lab = new Mat();
        Imgproc.cvtColor(src, lab, Imgproc.COLOR_BGR2Lab);

        // Split channels
        java.util.ArrayList<Mat> channels = new java.util.ArrayList<>(3);
        Core.split(lab, channels);

        // Take L channel
        Mat lChannel = channels.get(0);

        // Apply unsharp masking for document sharpening
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(lChannel, blurred, new org.opencv.core.Size(0, 0), 4.0);

        Mat sharpened = new Mat();
        // Weights 2.0 and -0.8 sum to 1.2, so besides sharpening, flat lightness rises by 20% (100
        // becomes 120) and saturates at 255; the wide sigma-4 blur targets whole strokes rather
        // than fine noise.
        Core.addWeighted(lChannel, 2.00, blurred, -0.80, 0, sharpened);

        // Replace L channel
        channels.set(0, sharpened);

        // Merge channels back
        Core.merge(channels, lab);

        // Convert back to BGR
        Mat result = new Mat();
        Imgproc.cvtColor(lab, result, Imgproc.COLOR_Lab2BGR);

        // Convert back to bitmap
        Bitmap out = ImageUtils.matToBitmap(result);

        src.release();
        lab.release();
        lChannel.release();
        blurred.release();
        channels.forEach(Mat::release);
        result.release();

        return out;
    }

}
