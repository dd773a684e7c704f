/*
 * Finds four corner points of a roughly rectangular region in a bitmap, and falls back to the full
 * image corners when none is found. getImageCorners converts the bitmap to gray.
 * getDetectedPolygonList then runs a cached Hough line detector, splits the lines into mostly
 * horizontal and mostly vertical sets, and builds a candidate from every pair of horizontal lines
 * crossed with every pair of vertical lines. A candidate is kept only if all its corners lie
 * inside the image, it is convex, its area exceeds getMinimumArea and its measured corners are
 * near right angles. The largest survivor is chosen and its corners are ordered top-left,
 * top-right, bottom-right, bottom-left.
 */
package com.zoho.scanner.cropview.edge;

import android.content.res.Resources;
import android.graphics.Bitmap;

import boofcv.abst.feature.detect.line.DetectLine;
import boofcv.alg.misc.GImageMiscOps;
import boofcv.android.ConvertBitmap;
import boofcv.factory.feature.detect.line.ConfigHoughGradient;
import boofcv.factory.feature.detect.line.FactoryDetectLine;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageType;
import boofcv.struct.image.Planar;

import georegression.metric.Intersection2D_F32;
import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.shapes.Polygon2D_F32;
import georegression.struct.shapes.Quadrilateral_F32;
import georegression.struct.shapes.Rectangle2D_F32;

import org.ddogleg.struct.GrowQueue_I8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class used to detect quadrilateral
 */
public class DetectQuadrilateral {

    private static final String TAG = DetectQuadrilateral.class.getSimpleName();
    /**
     * Created on the first call to getLinesDetector and reused for every later detection by this
     * instance.
     */
    private DetectLine<GrayU8> detector;
    /**
     * Band count for the planar images created by the 90 and 270 degree rotations, so those
     * outputs always have three bands.
     */
    private final int numPlanarBand = 3;

    public DetectQuadrilateral() {
    }

    /**
     * Returns the cosine of the angle at pt0 between the rays to pt1 and pt2: the dot product
     * divided by the product of the ray lengths, with 1e-10 keeping the division finite for a
     * zero-length ray. For pt0 (0,0), pt1 (1,0) and pt2 (0,1) the dot product is 0, so the result
     * is 0, a right angle.
     */
    private static double angle(Point2D_F32 pt1, Point2D_F32 pt2, Point2D_F32 pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);

    }

    /**
     * Returns every candidate that passes the bounds, convexity, area and corner tests, possibly
     * none. With the detector capped at 10 lines, a 5 and 5 split gives 10 horizontal pairs times
     * 10 vertical pairs, or 100 candidates.
     */
    private List<Polygon2D_F32> getDetectedPolygonList(GrayU8 grayU8) {
        List<LineParametric2D_F32> foundLines = getLinesDetector().detect(grayU8);
        List<Polygon2D_F32> linesList = new ArrayList<>();

        Rectangle2D_F32 area = new Rectangle2D_F32(0, 0, (float) grayU8.width, (float) grayU8.height);

        ArrayList<LineParametric2D_F32> horizontal = new ArrayList<>();
        ArrayList<LineParametric2D_F32> vertical = new ArrayList<>();

        for (LineParametric2D_F32 line : foundLines) {
            // A line whose direction has a larger x than y component runs closer to horizontal.
            // Ties, such as an exact 45-degree line, go to the vertical set.
            if (Math.abs(line.slope.x) > Math.abs(line.slope.y))
                horizontal.add(line);
            else if (Math.abs(line.slope.x) <= Math.abs(line.slope.y))
                vertical.add(line);
        }

        ArrayList<ArrayList<LineParametric2D_F32>> horizontalPairs = pairs(horizontal);
        ArrayList<ArrayList<LineParametric2D_F32>> verticalPairs = pairs(vertical);

        for (int i = 0; i < horizontalPairs.size(); i++) {
            for (int j = 0; j < verticalPairs.size(); j++) {
                LineParametric2D_F32 line00 = horizontalPairs.get(i).get(0);
                LineParametric2D_F32 line01 = horizontalPairs.get(i).get(1);
                LineParametric2D_F32 line10 = verticalPairs.get(j).get(0);
                LineParametric2D_F32 line11 = verticalPairs.get(j).get(1);
                // a and b are where the first horizontal line meets the two vertical lines; c and
                // d are where the second horizontal line meets them.
                Quadrilateral_F32 quadrilateralF32 =
                        new Quadrilateral_F32(
                                Intersection2D_F32.intersection(line00, line10, null),
                                Intersection2D_F32.intersection(line00, line11, null),
                                Intersection2D_F32.intersection(line01, line10, null),
                                Intersection2D_F32.intersection(line01, line11, null)
                        );

                // Drops the candidate unless all four corners fall inside the image rectangle.
                if (!(Intersection2D_F32.contains(area, quadrilateralF32.a.x, quadrilateralF32.a.y) &&
                        Intersection2D_F32.contains(area, quadrilateralF32.b.x, quadrilateralF32.b.y) &&
                        Intersection2D_F32.contains(area, quadrilateralF32.c.x, quadrilateralF32.c.y) &&
                        Intersection2D_F32.contains(area, quadrilateralF32.d.x, quadrilateralF32.d.y)))
                    continue;

                List<Point2D_F32> listPoint = new ArrayList<>();

                // The order a, c, d, b walks along the first vertical line, the second horizontal,
                // the second vertical and then back along the first horizontal. Consecutive
                // vertices therefore share a line and the polygon does not cross itself, whereas
                // a, b, c, d would form a bow-tie.
                listPoint.add(quadrilateralF32.a);

                listPoint.add(quadrilateralF32.c);
                listPoint.add(quadrilateralF32.d);
                listPoint.add(quadrilateralF32.b);

                Polygon2D_F32 polygon2D = new Polygon2D_F32();

                polygon2D.vertexes.grow().set(listPoint.get(0));
                polygon2D.vertexes.grow().set(listPoint.get(1));
                polygon2D.vertexes.grow().set(listPoint.get(2));
                polygon2D.vertexes.grow().set(listPoint.get(3));

                // getMinimumArea reads the display metrics again for each convex candidate that
                // reaches this test.
                if (polygon2D.isConvex() && polygon2D.areaSimple() > getMinimumArea()) {

                    double maxCosine = 0.0;
                    double minCosine = 0.0;

                    Point2D_F32[] vertexes = polygon2D.vertexes.data;
                    // k = 2, 3 and 4 measure the angles at vertices 1, 2 and 3 (k - 1), with k % 4
                    // wrapping 4 back to vertex 0 as a neighbour. The angle at vertex 0 itself is
                    // not measured, and only the first four entries of the backing array are read.
                    for (int k = 2; k < 5; k++) {

                        // The absolute value makes acute and obtuse deviations count alike, so
                        // each cosine lies between 0 and 1.
                        double cosine = Math.abs(angle(vertexes[k % 4], vertexes[k - 2], vertexes[k - 1]));
                        maxCosine = Math.max(cosine, maxCosine);
                        minCosine = Math.min(cosine, minCosine);

                    }

                    // With absolute cosines, the test passes when each of the three measured
                    // corners has a cosine below 0.3, which is an angle between about 72.5 and
                    // 107.5 degrees.
                    if (minCosine >= -0.3 && maxCosine < 0.3) {
                        linesList.add(polygon2D);
                    }
                }
            }
        }
        return linesList;
    }

    /**
     * Builds the polar Hough line detector once with fixed settings, including a cap of 10 lines
     * per call, and caches it in detector.
     */
    private DetectLine<GrayU8> getLinesDetector() {
        if (detector == null) {
            ConfigHoughGradient config = new ConfigHoughGradient();
            config.thresholdEdge = 40;
            config.localMaxRadius = 5;
            config.minCounts = 5;
            config.maxLines = 10;
            detector = FactoryDetectLine.houghLinePolar(config, null, GrayU8.class);
        }
        return detector;
    }

    /**
     * Scales the area threshold from the screen size using integer division. For a 1080 x 1920
     * screen the area is 2073600 and factor is 138, so the result is 2073600 / 138 = 15026.
     * Truncating factor pushes the result slightly above 15000, while a 1440 x 2792 screen returns
     * 15000 directly.
     */
    private int getMinimumArea() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (screenWidth == 1440 && screenHeight == 2792) {
            return 15000;
        } else {
            int defaultArea = 15000;
            int area = screenWidth * screenHeight;
            int factor = area / defaultArea;
            return area / factor;
        }
    }

    /**
     * Rotates by flipping vertically and then horizontally in place, so the caller's image is
     * changed and returned, not copied.
     */
    private Planar<GrayU8> getRotate180Degree(final Planar<GrayU8> input) {
        GImageMiscOps.flipVertical(input);
        GImageMiscOps.flipHorizontal(input);
        return input;
    }

    /**
     * Rotates counter-clockwise into a new three-band image whose width and height are the input's
     * height and width.
     */
    private Planar<GrayU8> getRotate270Degree(final Planar<GrayU8> input) {
        int inW = input.height;
        int inH = input.width;
        Planar<GrayU8> output = (Planar<GrayU8>) ImageType.pl(numPlanarBand, GrayU8.class).createImage(inW, inH);
        GImageMiscOps.rotateCCW(input, output);
        return output;
    }

    /**
     * Same as the planar getRotate270Degree, but rotates clockwise.
     */
    private Planar<GrayU8> getRotate90Degree(final Planar<GrayU8> input) {
        int inW = input.height;
        int inH = input.width;
        Planar<GrayU8> output = (Planar<GrayU8>) ImageType.pl(numPlanarBand, GrayU8.class).createImage(inW, inH);
        GImageMiscOps.rotateCW(input, output);
        return output;
    }

    /**
     * Linear blend where f = 1 gives a and f = 0 gives b. For a = (0,0), b = (8,4) and f = 0.25
     * the result is (6,3).
     */
    private Point2D_F32 mix(Point2D_F32 a, Point2D_F32 b, float f) {
        float x = a.x * f + b.x * (1 - f);
        float y = a.y * f + b.y * (1 - f);
        return new Point2D_F32(x, y);
    }

    /**
     * Returns every unordered pair, with the earlier-indexed line first, for n(n-1)/2 pairs in
     * all. Four lines give 6 pairs, and fewer than two lines give an empty list.
     */
    private ArrayList<ArrayList<LineParametric2D_F32>> pairs(ArrayList<LineParametric2D_F32> elements) {
        ArrayList<ArrayList<LineParametric2D_F32>> pairs = new ArrayList<>();
        for (int i = 0; i <= elements.size() - 1; i = i + 1) {
            for (int j = i + 1; j < elements.size(); j = j + 1) {
                ArrayList<LineParametric2D_F32> pair = new ArrayList<>();
                pair.add(elements.get(i));
                pair.add(elements.get(j));
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /**
     * Sorts src in place by y and reads only its first four entries, so it needs at least four
     * points. The top two are kept left then right and the bottom two right then left. For
     * example, (95,100),(10,5),(5,98),(90,8) becomes (10,5),(90,8),(95,100),(5,98).
     */
    private List<Point2D_F32> sortPoints32(List<Point2D_F32> src) {

        List<Point2D_F32> result = new ArrayList<>();
        Comparator<Point2D_F32> comparator = new Comparator<Point2D_F32>() {
            @Override
            public int compare(Point2D_F32 lhs, Point2D_F32 rhs) {
                return Double.compare(lhs.y, rhs.y);
            }
        };

        Collections.sort(src, comparator);

        Point2D_F32 l0 = src.get(0);
        Point2D_F32 l1 = src.get(1);

        if (l0.x < l1.x) {
            result.add(l0);
            result.add(l1);
        } else {
            result.add(l1);
            result.add(l0);
        }

        Point2D_F32 r0 = src.get(2);
        Point2D_F32 r1 = src.get(3);

        if (r0.x < r1.x) {
            result.add(r1);
            result.add(r0);
        } else {
            result.add(r0);
            result.add(r1);
        }
        return result;
    }

    /**
     * Fallback corners covering the whole image, in the same top-left, top-right, bottom-right,
     * bottom-left order that sortPoints32 produces.
     */
    public List<Point2D_F32> getFullCorners(int rotatedWidth, int rotatedHeight) {
        Point2D_F32 topLeft = new Point2D_F32(0f, 0f);
        Point2D_F32 topRight = new Point2D_F32(rotatedWidth, 0f);
        Point2D_F32 bottomRight = new Point2D_F32(rotatedWidth, rotatedHeight);
        Point2D_F32 bottomLeft = new Point2D_F32(0f, rotatedHeight);
        List<Point2D_F32> orderedPoints = new ArrayList<>(Arrays.asList(topLeft, topRight, bottomRight, bottomLeft));
        return orderedPoints;
    }

    /**
     * rotatedWidth and rotatedHeight are used only for the fallback; detection runs on the
     * bitmap's own pixel size.
     */
    public List<Point2D_F32> getImageCorners(Bitmap bitmap, int rotatedWidth, int rotatedHeight) {

        // Convert the bitmap to a gray image
        GrayU8 input = ConvertBitmap.bitmapToGray(bitmap, (GrayU8) null, (GrowQueue_I8) null);

        List<Polygon2D_F32> detectEdges = getDetectedPolygonList(input);
        if (detectEdges.size() > 0) {
            // Picks the candidate with the largest area as the outline.
            Polygon2D_F32 boundingBox = Collections.max(detectEdges, new SortByArea());

            List<Point2D_F32> listPoint = new ArrayList<>();

            listPoint.add(boundingBox.vertexes.get(0));
            listPoint.add(boundingBox.vertexes.get(1));
            listPoint.add(boundingBox.vertexes.get(2));
            listPoint.add(boundingBox.vertexes.get(3));

            return sortPoints32(listPoint);
        } else {
            return getFullCorners(rotatedWidth, rotatedHeight);
        }
    }

    /**
     * Compares by the area difference truncated to int, so two polygons whose areas differ by less
     * than 1 compare as equal.
     */
    static class SortByArea implements Comparator<Polygon2D_F32> {

        @Override
        public int compare(Polygon2D_F32 o1, Polygon2D_F32 o2) {
            return (int) (o1.areaSimple() - o2.areaSimple());
        }
    }

    /**
     * 90 and -270 rotate clockwise, 270 and -90 rotate counter-clockwise, and 180 or -180 flips in
     * place. Any other value, including 0 or 360, returns the input unchanged.
     */
    public Planar<GrayU8> rotateImage(Planar<GrayU8> image, int rotation) {
        switch (rotation) {
            case 90:
                return getRotate90Degree(image);
            case 180:
                return getRotate180Degree(image);
            case 270:
                return getRotate270Degree(image);
            case -90:
                return getRotate270Degree(image);
            case -180:
                return getRotate180Degree(image);
            case -270:
                return getRotate90Degree(image);
            default:
                return image;
        }
    }

    /**
     * Gray-image version of the 180 degree turn; it also mutates and returns its argument.
     */
    private GrayU8 getRotate180Degree(final GrayU8 input) {

        GImageMiscOps.flipVertical(input);
        GImageMiscOps.flipHorizontal(input);
        return input;
    }

    /**
     * Counter-clockwise turn into a new gray image with width and height swapped.
     */
    private GrayU8 getRotate270Degree(final GrayU8 input) {

        int inW = input.height;
        int inH = input.width;

        GrayU8 output = new GrayU8(inW, inH);
        GImageMiscOps.rotateCCW(input, output);
        return output;
    }

    /**
     * Clockwise counterpart of the gray getRotate270Degree.
     */
    private GrayU8 getRotate90Degree(final GrayU8 input) {

        int inW = input.height;
        int inH = input.width;

        GrayU8 output = new GrayU8(inW, inH);
        GImageMiscOps.rotateCW(input, output);
        return output;
    }

    /**
     * Uses the same angle mapping as the public planar rotateImage, applied to gray images.
     */
    private GrayU8 rotateImage(GrayU8 image, int rotation) {
        switch (rotation) {
            case 90:
                return getRotate90Degree(image);
            case 180:
                return getRotate180Degree(image);
            case 270:
                return getRotate270Degree(image);
            case -90:
                return getRotate270Degree(image);
            case -180:
                return getRotate180Degree(image);
            case -270:
                return getRotate90Degree(image);
            default:
                return image;
        }
    }
}
