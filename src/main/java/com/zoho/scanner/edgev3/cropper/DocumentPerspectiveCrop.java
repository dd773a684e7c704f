/*
 * Straightens the four-cornered document region of a bitmap into an upright rectangular bitmap
 * using OpenCV. crop clamps the given pixel points into the image, sorts them into top-left,
 * top-right, bottom-right and bottom-left with orderCorners, and measures the edge lengths. It
 * then asks estimateWidthOverHeight for a perspective-corrected width/height ratio and falls back
 * to the measured sides if there is none. destinationSize turns that ratio and the longest
 * measured side into output dimensions. A perspective transform maps the ordered corners onto that
 * rectangle's corners and warps the image into it.
 */
package com.zoho.scanner.edgev3.cropper;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import unnamed.Checks;
import unnamed.IntArgumentErrors;
import unnamed.NoSuchElementErrors;

public final class DocumentPerspectiveCrop {
    /**
     * Single shared instance; the constructor is private, so callers go through INSTANCE.
     */
    @org.jetbrains.annotations.NotNull()
    public static final com.zoho.scanner.edgev3.cropper.DocumentPerspectiveCrop INSTANCE = new DocumentPerspectiveCrop();
    
    private DocumentPerspectiveCrop() {
        super();
    }
    
    /**
     * Returns the warped region as a new ARGB_8888 bitmap with the size chosen by destinationSize.
     * Each point is an (x, y) pair in pixels of the input bitmap, and the points may come in any
     * order.
     */
    @org.jetbrains.annotations.Nullable()
    public final android.graphics.Bitmap crop(@org.jetbrains.annotations.NotNull()
    android.graphics.Bitmap bitmap, @org.jetbrains.annotations.NotNull()
    java.util.List<kotlin.Pair<java.lang.Float, java.lang.Float>> cropPoints) {
        // Exactly four points are required; for any other count the error helper is called, and
        // null is returned if it comes back.
        if (cropPoints.size() != 4) {
            IntArgumentErrors.throwIllegalArgumentInt("Expected 4 crop points, got ", cropPoints.size());
            return null;
        }
        float widthPx = bitmap.getWidth();
        float heightPx = bitmap.getHeight();
        // Clamping keeps every corner inside [0, width] x [0, height] before ordering, so points
        // dragged off the image are pulled onto its border.
        PointF[] corners = orderCorners(
                toClampedPixel(cropPoints.get(0), widthPx, heightPx),
                toClampedPixel(cropPoints.get(1), widthPx, heightPx),
                toClampedPixel(cropPoints.get(2), widthPx, heightPx),
                toClampedPixel(cropPoints.get(3), widthPx, heightPx));
        PointF topLeft = corners[0];
        PointF topRight = corners[1];
        PointF bottomRight = corners[2];
        PointF bottomLeft = corners[3];

        float topWidth = distance(topLeft, topRight);
        float bottomWidth = distance(bottomLeft, bottomRight);
        float leftHeight = distance(topLeft, bottomLeft);
        float rightHeight = distance(topRight, bottomRight);
        // The longer of each pair of opposite edges sets the scale, so a trapezoid is not shrunk
        // to its short side.
        float maxWidth = Math.max(topWidth, bottomWidth);
        float maxHeight = Math.max(leftHeight, rightHeight);

        // Prefer the perspective-corrected aspect ratio, fall back to the measured side lengths
        Float estimatedAspect = estimateWidthOverHeight(topLeft, topRight, bottomLeft, bottomRight, widthPx, heightPx);
        // Without an estimate the ratio is the measured maxWidth/maxHeight, with the height
        // floored at 1 to avoid dividing by zero.
        Pair<Integer, Integer> size = destinationSize(maxWidth, maxHeight,
                estimatedAspect != null ? estimatedAspect.floatValue() : maxWidth / RangesKt.coerceAtLeast(maxHeight, 1.0F));
        int outWidth = size.getFirst().intValue();
        int outHeight = size.getSecond().intValue();

        MatOfPoint2f srcPoints = new MatOfPoint2f(
                new Point(topLeft.x, topLeft.y),
                new Point(topRight.x, topRight.y),
                new Point(bottomRight.x, bottomRight.y),
                new Point(bottomLeft.x, bottomLeft.y));
        // Destination corners sit on the first and last pixel index, so a 500x700 output maps the
        // source corners to (0,0), (499,0), (499,699) and (0,699). This order must match
        // srcPoints.
        double right = outWidth - 1.0;
        double bottom = outHeight - 1.0;
        MatOfPoint2f dstPoints = new MatOfPoint2f(
                new Point(0.0, 0.0),
                new Point(right, 0.0),
                new Point(right, bottom),
                new Point(0.0, bottom));

        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source);
        // Builds the 3x3 homography from the four source and destination pairs. warpPerspective
        // samples bilinearly into a Mat of exactly outWidth by outHeight, which is why the result
        // bitmap gets the same dimensions for matToBitmap.
        Mat transform = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
        Mat warped = new Mat();
        Imgproc.warpPerspective(source, warped, transform, new Size(outWidth, outHeight), Imgproc.INTER_LINEAR);

        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(warped, result);

        // Mats own native memory, so each one is released once the result bitmap holds the pixels.
        source.release();
        warped.release();
        transform.release();
        srcPoints.release();
        dstPoints.release();
        return result;
    }
    
    private final android.graphics.PointF toClampedPixel(kotlin.Pair<java.lang.Float, java.lang.Float> point, float widthPx, float heightPx) {
        return new PointF(
                RangesKt.coerceIn(point.getFirst().floatValue(), 0.0F, widthPx),
                RangesKt.coerceIn(point.getSecond().floatValue(), 0.0F, heightPx));
    }
    
    /**
     * Picks output dimensions whose longer side equals the longest measured edge and whose shape
     * follows the ratio. Example: edges of 800x600 with ratio 1.5 give 800 wide by
     * round(533.3)=533 high, and ratio 0.7 gives 800 high by round(560)=560 wide.
     */
    private final kotlin.Pair<java.lang.Integer, java.lang.Integer> destinationSize(float widthPx, float heightPx, float aspectWOverH) {
        // The ratio is held between 1:5 and 5:1 whatever the estimate says, and each side is at
        // least 1 pixel.
        float aspect = RangesKt.coerceIn(aspectWOverH, 0.2F, 5.0F);
        float longestSide = Math.max(widthPx, heightPx);
        if (aspect >= 1.0F) {
            int outWidth = Math.max(1, MathKt.roundToInt(longestSide));
            int outHeight = Math.max(1, MathKt.roundToInt(outWidth / aspect));
            return TuplesKt.to(outWidth, outHeight);
        }
        int outHeight = Math.max(1, MathKt.roundToInt(longestSide));
        return TuplesKt.to(Math.max(1, MathKt.roundToInt(outHeight * aspect)), outHeight);
    }
    
    /**
     * Estimates the real width/height ratio of the rectangle seen in perspective, taking the image
     * centre as the principal point.
     * Returns null when the estimate is degenerate or out of range.
     */
    private final java.lang.Float estimateWidthOverHeight(android.graphics.PointF topLeft, android.graphics.PointF topRight, android.graphics.PointF bottomLeft, android.graphics.PointF bottomRight, float widthPx, float heightPx) {
        double centerX = widthPx / 2.0;
        double centerY = heightPx / 2.0;
        double x1 = topLeft.x - centerX;
        double y1 = topLeft.y - centerY;
        double x2 = topRight.x - centerX;
        double y2 = topRight.y - centerY;
        double x3 = bottomLeft.x - centerX;
        double y3 = bottomLeft.y - centerY;
        double x4 = bottomRight.x - centerX;
        double y4 = bottomRight.y - centerY;

        // k2 and k3 are the scale factors of top-right and bottom-left relative to top-left, found
        // from the condition that the corners form a rectangle. Each denominator is near zero when
        // the three corners involved lie almost on one line, and that case returns null.
        double denomK2 = (y2 - y4) * x3 - (x2 - x4) * y3 + x2 * y4 - y2 * x4;
        double denomK3 = (y3 - y4) * x2 - (x3 - x4) * y2 + x3 * y4 - y3 * x4;
        if (!(Math.abs(denomK2) < 1e-08) && !(Math.abs(denomK3) < 1e-08)) {
            double k2 = ((y1 - y4) * x3 - (x1 - x4) * y3 + y4 * x1 - x4 * y1) / denomK2;
            double k3 = ((y1 - y4) * x2 - (x1 - x4) * y2 + y4 * x1 - x4 * y1) / denomK3;
            // Rejects infinite factors; NaN also fails the <= test and is rejected.
            if (Math.abs(k2) <= Double.MAX_VALUE && Math.abs(k3) <= Double.MAX_VALUE) {
                double k2Minus1 = k2 - 1.0;
                // With both factors at 1 the quad shows no perspective, and the focal term below
                // would divide by zero. The ratio then comes straight from the top edge over the
                // left edge, or null for a zero-height edge.
                if (Math.abs(k2Minus1) < 1e-06 && Math.abs(k3 - 1.0) < 1e-06) {
                    // Nearly fronto-parallel: use the measured side lengths
                    double width = Math.hypot(x2 - x1, y2 - y1);
                    double height = Math.hypot(x3 - x1, y3 - y1);
                    if (height > 1e-06) {
                        return (float) (width / height);
                    }
                    return null;
                }
                double heightY = k3 * y3 - y1;
                double widthY = k2 * y2 - y1;
                double heightX = x3 * k3 - x1;
                double widthX = k2 * x2 - x1;
                double k3Minus1 = k3 - 1.0;
                // Squared focal length, found by requiring the rectified top and left edges to be
                // perpendicular. A non-positive or non-finite value means the corners fit no real
                // camera, and the method returns null.
                double focalSq = -(heightY * widthY + heightX * widthX) / (k3Minus1 * k2Minus1);
                if (!(focalSq <= 1e-06) && Math.abs(focalSq) <= Double.MAX_VALUE) {
                    // Squared lengths of the rectified top and left edges; they share units, so
                    // only their quotient is used.
                    double widthSq = Math.pow(k2Minus1, 2.0) + Math.pow(widthY, 2.0) / focalSq + Math.pow(widthX, 2.0) / focalSq;
                    double heightSq = Math.pow(k3Minus1, 2.0) + Math.pow(heightY, 2.0) / focalSq + Math.pow(heightX, 2.0) / focalSq;
                    if (!(widthSq <= 0.0) && !(heightSq <= 0.0)) {
                        double ratio = Math.sqrt(widthSq / heightSq);
                        // Ratios outside 0.05 to 20 are discarded; destinationSize later clamps
                        // accepted values further, to 0.2..5.
                        if (Math.abs(ratio) <= Double.MAX_VALUE && ratio > 0.05 && ratio < 20.0) {
                            return (float) ratio;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Orders four corners as top-left, top-right, bottom-right, bottom-left.
     */
    private final android.graphics.PointF[] orderCorners(android.graphics.PointF... points) {
        // Exactly four points are required; otherwise the failure helper is called.
        if (points.length != 4) {
            Checks.fail("Failed requirement.");
            return null;
        }
        List<PointF> corners = ArraysKt.toList(points);

        // Top-left has the smallest x + y, bottom-right the largest
        PointF topLeft = corners.get(0);
        float minSum = topLeft.x + topLeft.y;
        PointF bottomRight = corners.get(0);
        float maxSum = minSum;
        // Strict comparisons keep the first point on ties, so one point becomes both top-left and
        // bottom-right only when all four sums are equal. Example: (10,10), (90,12), (88,95) and
        // (8,92) have sums 20, 102, 183 and 100, so top-left is (10,10) and bottom-right is
        // (88,95).
        for (PointF point : corners) {
            float sum = point.x + point.y;
            if (Float.compare(minSum, sum) > 0) {
                topLeft = point;
                minSum = sum;
            }
            if (Float.compare(maxSum, sum) < 0) {
                bottomRight = point;
                maxSum = sum;
            }
        }

        // Removal is by identity, so two distinct PointF objects with equal coordinates both stay.
        // With four inputs at most two are removed, which leaves two or three points.
        List<PointF> remaining = new ArrayList<>();
        for (PointF point : corners) {
            if (point != topLeft && point != bottomRight) {
                remaining.add(point);
            }
        }
        if (remaining.isEmpty()) {
            NoSuchElementErrors.throwEmptyList();
            return null;
        }

        // Of the rest, top-right has the smallest y - x, bottom-left the largest
        PointF topRight = remaining.get(0);
        float minDiff = topRight.y - topRight.x;
        PointF bottomLeft = remaining.get(0);
        float maxDiff = minDiff;
        for (PointF point : remaining) {
            float diff = point.y - point.x;
            if (Float.compare(minDiff, diff) > 0) {
                topRight = point;
                minDiff = diff;
            }
            if (Float.compare(maxDiff, diff) < 0) {
                bottomLeft = point;
                maxDiff = diff;
            }
        }
        return new PointF[]{topLeft, topRight, bottomRight, bottomLeft};
    }
    
    private final float distance(android.graphics.PointF from, android.graphics.PointF p) {
        return (float) Math.hypot(from.x - p.x, from.y - p.y);
    }
}
