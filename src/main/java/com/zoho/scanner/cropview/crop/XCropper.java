/*
 * An Android view that loads a photo from disk, shrinks it by a scale ratio and shows it with a
 * draggable four-corner crop outline. It also produces a perspective-corrected, rotated and
 * filtered crop. Loading goes through setImageToCrop: an ImageScaler pass runs first, then an
 * ImageBackGroundTask decodes and downsizes the file, fills standardPlanarImage, applies the
 * starting filter and hands a RotateBitmap to the view. makeDefault then places the outline.
 * Rotate, filter, reset and crop calls all read and change the shared rotateBitmap, imageFilter
 * and point lists, so an image has to be loaded before them. Background work that runs out of
 * memory raises the scale ratio and starts over.
 */
package com.zoho.scanner.cropview.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;

import boofcv.alg.distort.RemovePerspectiveDistortion;
import boofcv.android.ConvertBitmap;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageType;
import boofcv.struct.image.Planar;

import com.zoho.scanner.analytics.EventsManager;
import com.zoho.scanner.cropview.R;
import com.zoho.scanner.cropview.crop.backgroundtaskKT.ImageScaler;
import com.zoho.scanner.cropview.crop.backgroundtaskKT.ZLabsFilterListener;
import com.zoho.scanner.cropview.crop.kotlin.ImageCropper;
import com.zoho.scanner.cropview.crop.models.SourceImageMetaData;
import com.zoho.scanner.cropview.edge.DetectQuadrilateral;
import com.zoho.scanner.cropview.filter.XImageFilter;
import com.zoho.scanner.cropview.zlabs.ZLabsImageEnhancer;
import com.zoho.scanner.ratio.Size;
import com.zoho.zlog.Log;
import com.zoho.zlabs.shadowremoval.library.ShadowRemovalException;
import com.zoho.zlabs.smartcropping.library.SmartCropException;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_F64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;

import org.opencv.android.OpenCVLoader;

import unnamed.Errors;

/**
 * @suppress
 * Crop helper class which will handle focus, edit related operation.
 */

public class XCropper extends CropImageView {
    public static final String TAG = "XCropper";
    /**
     * The last load task started by the two setImageToCrop overloads that take separate source and
     * output paths; the other two overloads keep their task in a local variable.
     */
    ImageBackGroundTask imageBackGroundTask;
    /**
     * Set by the host; onTouchEvent calls it with a copy of the outline's corners after a drag
     * that moved them.
     */
    public ZImageCropProgressListener.CropPointChangeListener cropPointChangeListener;
    private HighlightView currentHighlightedDraw = null;
    /**
     * Planar copy of the working bitmap that resizeMat writes. The perspective crops read their
     * pixels from here, so it has to match the bitmap whose coordinates the crop points use.
     */
    Planar<GrayU8> standardPlanarImage;
    /**
     * Created lazily by getSrcMetaData and filled in each setImageToCrop scaling callback with the
     * source path and the width and height ratios.
     */
    private SourceImageMetaData srcMetaData;
    /**
     * Snapshot of the view used as the magnifier shader. makeDefault captures it once and keeps it
     * until onCropDestroy clears it.
     */
    Bitmap defaultDrawingCache = null;
    /**
     * The displayed bitmap together with its rotation. The load task, the filter task and the
     * bitmap-regeneration methods replace or update it, and onCropDestroy sets it to null.
     */
    private RotateBitmap rotateBitmap;
    DetectQuadrilateral detectQuadrilateral = null;
    /**
     * Current crop corners in working-image pixels, in the order top-left, top-right,
     * bottom-right, bottom-left, as resetPoints builds them.
     */
    private List<Point2D_F32> mCropPoints;
    /**
     * Corners from edge detection. While this is non-null, makeDefault leaves the outline's points
     * as they are.
     */
    private List<Point2D_F32> autoDetectionPoints;
    /**
     * Corners saved by ImageCurrentPartCrop before it overwrites mCropPoints; resetImage puts them
     * back.
     */
    private List<Point2D_F32> secondaryPoints;
    private String mImagePath = null;
    /**
     * Chosen in the load task from the output file's extension; null there means the format is
     * unsupported and the load fails.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Color and dimension resource ids, not resolved values; setHighLightViewParams passes them to
     * the highlight view.
     */
    private int cropEdgeColor = R.color.crop_edge_color;
    private int cropLineBorderColor = R.color.crop_line_border_color;
    private float cropLineBorderWidth;
    private int magnifierRadius = R.dimen.magnifier_edge_radius;
    private boolean cropPointsMovable = true;
    /**
     * When true, the outline's touch handling is switched off; see setClearRectPoint.
     */
    private boolean clearRectPoint;
    /**
     * When true, makeDefault takes the corners from edge detection instead of mCropPoints.
     * isImageChanged and initiateImageCropper also branch on it.
     */
    private boolean isNeedAutoEdge = false;
    /**
     * Set by rotations and completed filter tasks, and cleared by a finished load and by
     * resetImage.
     */
    private boolean isImageEditChanged = false;
    /**
     * Rotation given at load time. It must be a multiple of 90, and resetImage returns to it.
     */
    private int constDegree = 0;
    /**
     * Filter id given at load time; resetImage applies it again.
     */
    private int cropFilterType = 1;
    /**
     * Divisor from the source image size to the working bitmap size. A value of 1 keeps full size,
     * and each out-of-memory retry raises it.
     */
    private float scaleRatio = 1f;
    /**
     * Current user rotation in steps of 90, kept between -270 and 270 by the rotate methods.
     */
    private int userDegree = 0;
    private XImageFilter imageFilter;
    /**
     * Last file path decoded by resizeMat(String). The NullPointerException path of
     * generateBitmapForCurrentScaleRatio reloads the image from it.
     */
    private String processingImagePath;
    private ZLabsImageEnhancer zLabsImageEnhancer;

    /**
     * Forwards enhancement and shadow-removal requests to zLabsImageEnhancer. The load task hands
     * it to each new XImageFilter.
     */
    private final ZLabsFilterListener zLabsFilterListener = new ZLabsFilterListener() {
        @Override
        public Bitmap getEnhancedImage(Bitmap srcBitmap) throws ShadowRemovalException, SmartCropException {
            return zLabsImageEnhancer.enhancedImage(srcBitmap);
        }

        @Override
        public Bitmap getShadowRemovedImage(Bitmap srcBitmap) throws ShadowRemovalException, SmartCropException {
            return zLabsImageEnhancer.removeShadowFromImage(srcBitmap);
        }
    };

    /**
     * Needs a non-null rotateBitmap. The object is cleared before the field is dropped, so the
     * next access has to come after a new RotateBitmap is assigned.
     */
    private void clearRotateBitmap(){
        rotateBitmap.clearObject();
        rotateBitmap = null;
    }

    public XCropper(Context context) {
        super(context, null);
        // The border width is resolved to pixels here, whereas the colors and the magnifier radius
        // stay as resource ids.
        this.cropLineBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.crop_line_width);
        zLabsImageEnhancer = ZLabsImageEnhancer.Companion.getInstance(context);
        // Runs on every construction; a failed load is only logged and construction still
        // completes.
        initOpenCVLibrary(context);
    }

    public XCropper(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.cropLineBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.crop_line_width);
        zLabsImageEnhancer = ZLabsImageEnhancer.Companion.getInstance(context);
        initOpenCVLibrary(context);
    }

    public XCropper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cropLineBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.crop_line_width);
        zLabsImageEnhancer = ZLabsImageEnhancer.Companion.getInstance(context);
        initOpenCVLibrary(context);
    }

    /**
     * Background loader: it decodes the file at the current scale ratio, builds the filter and the
     * RotateBitmap off the UI thread, then fixes the rotation and places the outline in
     * onPostExecute. An OutOfMemoryError makes it start a copy of itself with a larger ratio.
     */
    private static class ImageBackGroundTask extends AsyncTask<XCropper, Void, XCropper> {
        private ZImageCropProgressListener.ImageLoadedListener mZImageCropProgressListener;
        private String mDest;
        private String mSrc;
        private List<Point2D_F32> mLocalCropPoints;
        private int imgRotateDegree;
        private int text_thickness;
        private int filter;
        private OutOfMemoryError memoryError;
        /**
         * -1 means no ratio was given, so the view keeps its current scaleRatio.
         */
        private float scRatio = -1;

        /**
         * When no source path is given, mSrc stays null and the destination path is both decoded
         * and later written to.
         */
        ImageBackGroundTask(String dest, List<Point2D_F32> localCropPoints, int imgRotateDegree, int cropFilterType, int text_thickness, ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
            this.mDest = dest;
            this.mLocalCropPoints = localCropPoints;
            this.mZImageCropProgressListener = zImageCropProgressListener;
            this.imgRotateDegree = imgRotateDegree;
            this.text_thickness = text_thickness;
            this.filter = cropFilterType;
        }

        ImageBackGroundTask(String dest, List<Point2D_F32> localCropPoints, int imgRotateDegree, int cropFilterType, int text_thickness, float ratio, ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
            this.mDest = dest;
            this.mLocalCropPoints = localCropPoints;
            this.mZImageCropProgressListener = zImageCropProgressListener;
            this.imgRotateDegree = imgRotateDegree;
            this.text_thickness = text_thickness;
            this.filter = cropFilterType;
            this.scRatio = ratio;
        }

        ImageBackGroundTask(String source, String dest, List<Point2D_F32> localCropPoints, int imgRotateDegree, int cropFilterType, int text_thickness, float ratio, ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
            this.mDest = dest;
            this.mSrc = source;
            this.mLocalCropPoints = localCropPoints;
            this.mZImageCropProgressListener = zImageCropProgressListener;
            this.imgRotateDegree = imgRotateDegree;
            this.text_thickness = text_thickness;
            this.filter = cropFilterType;
            this.scRatio = ratio;
        }

        ImageBackGroundTask(String source, String dest, List<Point2D_F32> localCropPoints, int imgRotateDegree, int cropFilterType, int text_thickness, ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
            this.mDest = dest;
            this.mSrc = source;
            this.mLocalCropPoints = localCropPoints;
            this.mZImageCropProgressListener = zImageCropProgressListener;
            this.imgRotateDegree = imgRotateDegree;
            this.text_thickness = text_thickness;
            this.filter = cropFilterType;
        }

        @Override
        @SuppressLint("WrongThread")
        protected XCropper doInBackground(XCropper... params) {
            // The weak reference is dereferenced at once, so zCropper is an ordinary strong local
            // for the rest of the method.
            WeakReference<XCropper> zCropperWeakReference = new WeakReference<>(params[0]);
            XCropper zCropper = zCropperWeakReference.get();
            setCropPoints(zCropper, mLocalCropPoints);
            // The text after the last dot picks the output format. For example, "scan.JPG" gives
            // "jpg" and then JPEG, while "scan.webp" gives null and the load is reported as
            // failed.
            String[] src = mDest.split("\\.");
            setOutputFormat(zCropper, zCropper.parseFormat(zCropper, src[src.length - 1].toLowerCase()));
            if (zCropper.getOutputFormat(params[0]) == null) {
                Log.d(TAG, "UnSupported image format");
                // Listener calls are posted so that they run on the view's UI thread and not on
                // this worker thread.
                zCropper.post(new Runnable() {
                    @Override
                    public void run() {
                        mZImageCropProgressListener.imageLoadedFailed("UnSupported image format");
                    }
                });
                return null;
            } else {
                setImagePath(zCropper, mDest);
                // A ratio passed in, such as from an out-of-memory retry, replaces the view's
                // ratio before decoding.
                if (scRatio != -1)
                    zCropper.setScaleRatio(scRatio);
                Bitmap bitmap = null;
                try {
                    // resizeMat decodes the source, or the destination when there is no source,
                    // downsizes it by scaleRatio and also refreshes standardPlanarImage.
                    bitmap = zCropper.resizeMat(mSrc != null ? mSrc : mDest);
                } catch (
                        OutOfMemoryError ex) {
                    // Returning the cropper with memoryError set tells onPostExecute to start a
                    // new task. The ratio was just raised by 1, so a file of 4000x3000 at ratio 1
                    // is tried again at 2000x1500.
                    memoryError = ex;
                    zCropper.setScaleRatio(zCropper.getScaleRatioValue(zCropper) + 1);
                    Log.d(TAG, "OutOfMemoryError image scale ratio incremented and message :" + ex.getMessage());
                    return zCropper;
                } catch (Exception e) {
                    Log.e(TAG, "resize image:" + e.getMessage());
                } finally {
                    Log.d(TAG, "final Image scale ratio:" + zCropper.getScaleRatioValue(zCropper));
                }
                if (bitmap != null) {
                    setImageFilter(zCropper, new XImageFilter());
                    getImageFilter(zCropper).setZLabsFilterListener(zCropper.getZLabsFilterListener(zCropper));
                    getImageFilter(zCropper).setBitmap(bitmap);
                    getImageFilter(zCropper).setTextThickness(text_thickness);
                    // Ids above 1 get the filtered image from setConvertImage; id 1, named
                    // FILTER_ORIGINAL in logFilterClickEvent, keeps the decoded bitmap unchanged.
                    if (1 < filter) {
                        setRotateBitmap2(zCropper, new RotateBitmap(getImageFilter(zCropper).setConvertImage(filter)));
                    } else {
                        setRotateBitmap2(zCropper, new RotateBitmap(bitmap));
                    }
                    Log.d(TAG, "Bitmap generate success");
                } else {
                    Log.e(TAG, "Bitmap generate failed");
                    zCropper.post(new Runnable() {
                        @Override
                        public void run() {
                            mZImageCropProgressListener.imageLoadedFailed("Bitmap generate failed");
                        }
                    });
                    return null;
                }
            }
            return zCropper;
        }

        @Override
        protected void onPostExecute(XCropper xCropper) {
            // A null result means the failure was already posted to the listener, so nothing more
            // happens.
            if (xCropper != null) {
                XCropper zCropper = new WeakReference<>(xCropper).get();
                // The retry task reads the ratio that doInBackground just raised and keeps the
                // source path when there was one, so it loads the same file again.
                if (memoryError != null) {
                    if (mSrc == null)
                        new ImageBackGroundTask(mDest, mLocalCropPoints,
                                imgRotateDegree, filter, text_thickness, zCropper.getScaleRatioValue(zCropper), mZImageCropProgressListener).execute(zCropper);
                    else
                        new ImageBackGroundTask(mSrc, mDest, mLocalCropPoints,
                                imgRotateDegree, filter, text_thickness, zCropper.getScaleRatioValue(zCropper), mZImageCropProgressListener).execute(zCropper);
                } else {
                    // A freshly loaded image counts as unedited; isImageChanged reads this flag.
                    setImageEditChanged(zCropper, false);
                    zCropper.getRotateBitmap2(zCropper).setRotation(imgRotateDegree);
                    // Fits the rotated bitmap to the view before makeDefault adds the outline.
                    zCropper.setImageRotateBitmapResetBase(zCropper.getRotateBitmap2(zCropper), true);
                    zCropper.makeDefaultWithListener(zCropper, mZImageCropProgressListener);
                }
            }

        }
    }

    /**
     * Crops the working image along the outline's corners, applies the current filter and writes
     * the result to mImagePath. An OutOfMemoryError starts a new task that shrinks the output
     * further.
     */
    private static class ImageCropBackGroundTask extends AsyncTask<XCropper, Void, CroppedImageInfo> {
        ZImageCropProgressListener.ImageCroppedListener imageCroppedListener;
        private OutOfMemoryError memoryError;
        private String errorMsg;
        /**
         * Divisor for the output size; -1 becomes 1 in doInBackground, and each out-of-memory
         * retry passes one more.
         */
        private int resOutMemoryRatio = -1;
        /**
         * Holds the cropper after doInBackground, because onPostExecute needs it to start a retry.
         */
        private XCropper xCropperWeakReference;

        ImageCropBackGroundTask(ZImageCropProgressListener.ImageCroppedListener imageCroppedListener) {
            this.imageCroppedListener = imageCroppedListener;
        }

        ImageCropBackGroundTask(int ratio, ZImageCropProgressListener.ImageCroppedListener imageCroppedListener) {
            this.resOutMemoryRatio = ratio;
            this.imageCroppedListener = imageCroppedListener;
        }

        @Override
        @SuppressLint("WrongThread")
        protected CroppedImageInfo doInBackground(XCropper... params) {
            xCropperWeakReference = new WeakReference<>(params[0]).get();
            // Both checks come before any pixel work; errorMsg is handed to imageCroppedFailed in
            // onPostExecute.
            if (xCropperWeakReference.getRotateBitmap2(xCropperWeakReference) == null) {
                errorMsg = "Loaded bitmap got crashed due to technical issues";
                return null;
            } else if (xCropperWeakReference.getHighlightedDraw(xCropperWeakReference) == null) {
                errorMsg = "CropView highlighting view got crashed";
                return null;
            } else {
                CroppedImageInfo croppedImageInfo = new CroppedImageInfo();
                List<Point2D_F32> cropPoints = xCropperWeakReference.getHighlightedDraw(xCropperWeakReference).getOriginalPoints();
                // The recorded ratio lets a caller scale the returned working-image points back to
                // source pixels.
                croppedImageInfo.setScaleRatio(xCropperWeakReference.getScaleRatioValue(xCropperWeakReference));

                Point2D_F64 p1 = new Point2D_F64(cropPoints.get(0).x, cropPoints.get(0).y);
                Point2D_F64 p2 = new Point2D_F64(cropPoints.get(1).x, cropPoints.get(1).y);
                Point2D_F64 p3 = new Point2D_F64(cropPoints.get(2).x, cropPoints.get(2).y);
                Point2D_F64 p4 = new Point2D_F64(cropPoints.get(3).x, cropPoints.get(3).y);
                // Output size comes from the top edge and the left edge, so the corners are read
                // as top-left, top-right, bottom-right, bottom-left. For example, p1 (10,20), p2
                // (410,25) and p4 (15,620) give 400 by 600.
                double wF = (p2.x - p1.x);
                double hF = (p4.y - p1.y);

                // A task built without a ratio crops at full working size.
                if (resOutMemoryRatio == -1) resOutMemoryRatio = 1;
                try {
                    getPlanarRemovePerspectiveDistortion(xCropperWeakReference, p1, p2, p3, p4, (int) wF, (int) hF, resOutMemoryRatio);
                } catch (OutOfMemoryError ex) {
                    memoryError = ex;
                    Log.d(TAG, "outOfMemory exception handled on crop ");
                    return null;
                }
                // The crop has just replaced the filter's image, so the filter currently in use is
                // applied again to the cropped pixels before saving.
                Bitmap cropBitmap = xCropperWeakReference.getImageFilter(xCropperWeakReference).setConvertImage(xCropperWeakReference.getImageFilter(xCropperWeakReference).getCurrentFiler());
                // The file is opened at the path set during loading, and try-with-resources closes
                // the stream; a write error logs and returns null, which onPostExecute reports
                // through imageCroppedFailed.
                try (BufferedOutputStream b = new BufferedOutputStream(new FileOutputStream(xCropperWeakReference.getImagePath(xCropperWeakReference)))) {
                    cropBitmap.compress(xCropperWeakReference.getOutputFormat(xCropperWeakReference), 100, b);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                    return null;
                }
                // The saved points are in working-image pixels, not divided by resOutMemoryRatio.
                croppedImageInfo.setCropPoints(new ArrayList<>(Arrays.asList(p1, p2, p3, p4)));
                croppedImageInfo.setRotatedDegree(xCropperWeakReference.getRotateBitmap2(xCropperWeakReference).getRotation());
                croppedImageInfo.setSavedPath(xCropperWeakReference.getImagePath(xCropperWeakReference));
                return croppedImageInfo;
            }
        }

        @Override
        protected void onPostExecute(CroppedImageInfo croppedImageInfo) {
            super.onPostExecute(croppedImageInfo);
            if (croppedImageInfo != null) {
                imageCroppedListener.imageCroppedSuccess(croppedImageInfo);
            } else if (memoryError != null) {
                // Starts again with one more divisor step. A 400x600 crop at ratio 1 becomes
                // 200x300 at ratio 2.
                new ImageCropBackGroundTask((resOutMemoryRatio + 1), imageCroppedListener).execute(xCropperWeakReference);
            } else {
                imageCroppedListener.imageCroppedFailed(errorMsg);
            }
        }


        /**
         * Warps the quadrilateral in standardPlanarImage to an upright rectangle, rotates it by
         * the current view rotation and puts the result into the image filter as its bitmap.
         */
        private void getPlanarRemovePerspectiveDistortion(XCropper zCropper, Point2D_F64 p1, Point2D_F64 p2, Point2D_F64 p3, Point2D_F64 p4, int wf, int hf, int resOutMemoryRatio) {
            // Integer division truncates, so 401/2 gives 200.
            RemovePerspectiveDistortion removePerspectiveDistortion = new RemovePerspectiveDistortion(wf / resOutMemoryRatio, hf / resOutMemoryRatio, ImageType.pl(3, GrayU8.class));
            if (removePerspectiveDistortion.apply(zCropper.standardPlanarImage, p1, p2, p3, p4)) {
                Planar output = (Planar) removePerspectiveDistortion.getOutput();
                Planar rotatedOutput = zCropper.getDetectorObject().rotateImage(output, zCropper.getRotateBitmap2(zCropper).getRotation());
                // The old filter image is cleared before the cropped bitmap takes its place.
                zCropper.getImageFilter(zCropper).clearImage();
                Bitmap cropBitmap = Bitmap.createBitmap(rotatedOutput.width, rotatedOutput.height, Bitmap.Config.ARGB_8888);
                ConvertBitmap.planarToBitmap(rotatedOutput, cropBitmap, null);
                zCropper.getImageFilter(zCropper).setBitmap(cropBitmap);

            } else {
                Errors.fail("Failed!?!?");
            }

        }
    }

    /**
     * Produces a preview bitmap of the area inside the outline, rotated like the view, without
     * filtering or saving it. It returns null through imageCroppedPartFailed when there is no
     * bitmap, no outline or an error.
     */
    private static class ImageCurrentPartCrop extends AsyncTask<XCropper, Void, Bitmap> {
        ZImageCropProgressListener.ImageCurrentCroppingPart imageCurrentCroppingPart;

        ImageCurrentPartCrop(ZImageCropProgressListener.ImageCurrentCroppingPart imageCurrentCroppingPart) {
            this.imageCurrentCroppingPart = imageCurrentCroppingPart;
        }

        @Override
        @SuppressLint("WrongThread")
        protected Bitmap doInBackground(XCropper... xCroppers) {
            WeakReference<XCropper> zCropperWeakReference = new WeakReference<>(xCroppers[0]);
            XCropper zCropper = zCropperWeakReference.get();
            // With no loaded bitmap or no outline there is nothing to crop, and onPostExecute
            // reports a failure.
            if (zCropper.getRotateBitmap2(zCropper) == null) {
                return null;
            } else if (zCropper.getHighlightedDraw(zCropper) == null) {
                return null;
            }
            Bitmap cropBitmap = null;
            try {
                List<Point2D_F32> cropPoints = zCropper.getHighlightedDraw(zCropper).getOriginalPoints();
                Point2D_F64 p1 = new Point2D_F64(cropPoints.get(0).x, cropPoints.get(0).y);
                Point2D_F64 p2 = new Point2D_F64(cropPoints.get(1).x, cropPoints.get(1).y);
                Point2D_F64 p3 = new Point2D_F64(cropPoints.get(2).x, cropPoints.get(2).y);
                Point2D_F64 p4 = new Point2D_F64(cropPoints.get(3).x, cropPoints.get(3).y);
                double wF = (p2.x - p1.x);
                double hF = (p4.y - p1.y);
                // Unlike ImageCropBackGroundTask, this preview divides by no ratio, so its size is
                // the full top-edge width by left-edge height.
                RemovePerspectiveDistortion removePerspectiveDistortion = new RemovePerspectiveDistortion((int) wF, (int) hF, ImageType.pl(3, GrayU8.class));
                List<Point2D_F32> newPoints = new ArrayList<>();
                newPoints.add(0, new Point2D_F32((float) p1.getX(), (float) p1.getY()));
                newPoints.add(1, new Point2D_F32((float) p2.getX(), (float) p2.getY()));
                newPoints.add(2, new Point2D_F32((float) p3.getX(), (float) p3.getY()));
                newPoints.add(3, new Point2D_F32((float) p4.getX(), (float) p4.getY()));
                // The previous points are stored in secondaryPoints before mCropPoints is
                // replaced, so that resetImage can restore them. The swap happens even if the warp
                // below fails.
                setSecondaryPoints(zCropper, getCropPoints(zCropper));
                setCropPoints(zCropper, newPoints);

                if (removePerspectiveDistortion.apply(zCropper.standardPlanarImage, p1, p2, p3, p4)) {
                    Planar output = (Planar) removePerspectiveDistortion.getOutput();
                    Planar rotatedOutput = zCropper.getDetectorObject().rotateImage(output, zCropper.getRotateBitmap2(zCropper).getRotation());

                    cropBitmap = Bitmap.createBitmap(rotatedOutput.width, rotatedOutput.height, Bitmap.Config.ARGB_8888);
                    ConvertBitmap.planarToBitmap(rotatedOutput, cropBitmap, null);
                } else {
                    throw new RuntimeException("Failed!?!?");
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
            return cropBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageCurrentCroppingPart.imageCroppedPartSuccess(bitmap);
            } else {
                imageCurrentCroppingPart.imageCroppedPartFailed();
            }

        }
    }

    /**
     * initLocal returns false when the native library cannot be loaded; the view still works apart
     * from OpenCV-based code.
     */
    private void initOpenCVLibrary(Context context) {
        boolean isInitSuccess = OpenCVLoader.initLocal();
        if (!isInitSuccess) {
            Log.v("ZCropper", "OpenCV initiated unsuccessful");

        } else {
            Log.v("ZCropper", "OpenCV successfully initiated");

        }
    }

    /**
     * A stand-alone perspective crop of any bitmap. It uses none of the view's state, and when the
     * bitmap has alpha it warps the alpha channel the same way. Corners are read as top-left,
     * top-right, bottom-right, bottom-left; wrong input or a failed warp gives null.
     */
    public static Bitmap crop(List<Point2D_F32> croppedPoints, Bitmap bitmap) {
        // Exactly four points and a bitmap are required, otherwise the method returns null at
        // once.
        if (croppedPoints == null || croppedPoints.size() != 4 || bitmap == null) {
            Log.e(TAG, "Invalid parameters: cropPoints must have 4 points and bitmap must not be null");
            return null;
        }

        try {
            // Check if original bitmap has alpha channel
            boolean hasAlpha = bitmap.hasAlpha();

            // Convert points to required format
            Point2D_F64 p1 = new Point2D_F64(croppedPoints.get(0).x, croppedPoints.get(0).y);
            Point2D_F64 p2 = new Point2D_F64(croppedPoints.get(1).x, croppedPoints.get(1).y);
            Point2D_F64 p3 = new Point2D_F64(croppedPoints.get(2).x, croppedPoints.get(2).y);
            Point2D_F64 p4 = new Point2D_F64(croppedPoints.get(3).x, croppedPoints.get(3).y);

            // Calculate output dimensions
            double wF = (p2.x - p1.x);
            double hF = (p4.y - p1.y);

            Planar<GrayU8> standardPlanarImage = null;
            Planar output = null;

            if (hasAlpha) {
                // For images with alpha, we need to process the alpha channel separately
                // First, convert the bitmap to a planar image
                Planar<GrayU8> processedImage = ConvertBitmap.bitmapToPlanar(bitmap, null, GrayU8.class, null);

                // Apply perspective distortion to the RGB channels
                RemovePerspectiveDistortion removePerspectiveDistortion =
                    new RemovePerspectiveDistortion((int) wF, (int) hF, ImageType.pl(3, GrayU8.class));

                if (removePerspectiveDistortion.apply(processedImage, p1, p2, p3, p4)) {
                    output = (Planar) removePerspectiveDistortion.getOutput();

                    // Now process the alpha channel
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Create a separate GrayU8 for the alpha channel
                    GrayU8 alphaChannel = new GrayU8(bitmap.getWidth(), bitmap.getHeight());

                    // Extract alpha values
                    for (int i = 0; i < pixels.length; i++) {
                        // The shift is signed, so the mask is needed. For 0x80FF0000 the shift
                        // gives 0xFFFFFF80, and masking gives 0x80, which is 128.
                        int alpha = (pixels[i] >> 24) & 0xFF;
                        alphaChannel.data[i] = (byte) alpha;
                    }

                    // Apply the same perspective distortion to the alpha channel
                    Planar<GrayU8> alphaPlanar = new Planar<>(GrayU8.class, bitmap.getWidth(), bitmap.getHeight(), 1);
                    alphaPlanar.bands[0] = alphaChannel;

                    // The same four corners and output size as the color warp keep the alpha
                    // aligned pixel for pixel with the color bands.
                    RemovePerspectiveDistortion alphaDistortion =
                        new RemovePerspectiveDistortion((int) wF, (int) hF, ImageType.pl(1, GrayU8.class));

                    if (alphaDistortion.apply(alphaPlanar, p1, p2, p3, p4)) {
                        Planar alphaOutput = (Planar) alphaDistortion.getOutput();

                        // Now merge the RGB channels with the alpha channel
                        Planar<GrayU8> combinedPlanar = new Planar<>(GrayU8.class, output.width, output.height, 4);
                        combinedPlanar.bands[0] = (GrayU8) output.bands[0]; // R
                        combinedPlanar.bands[1] = (GrayU8) output.bands[1]; // G
                        combinedPlanar.bands[2] = (GrayU8) output.bands[2]; // B
                        combinedPlanar.bands[3] = (GrayU8) alphaOutput.bands[0]; // A

                        // Convert to bitmap with alpha
                        Bitmap cropBitmap = Bitmap.createBitmap(combinedPlanar.width, combinedPlanar.height, Bitmap.Config.ARGB_8888);
                        // The output starts fully transparent, and planarToBitmap then overwrites
                        // it.
                        cropBitmap.eraseColor(Color.TRANSPARENT); // Start with transparent background
                        ConvertBitmap.planarToBitmap(combinedPlanar, cropBitmap, null);
                        return cropBitmap;
                    } else {
                        Log.e(TAG, "Failed to apply perspective transformation to alpha");
                        return null;
                    }
                } else {
                    Log.e(TAG, "Failed to apply perspective transformation to RGB");
                    return null;
                }
            } else {
                // For images without alpha, only the RGB channels are transformed
                standardPlanarImage = ConvertBitmap.bitmapToPlanar(bitmap, null, GrayU8.class, null);
                RemovePerspectiveDistortion removePerspectiveDistortion =
                    new RemovePerspectiveDistortion((int) wF, (int) hF, ImageType.pl(3, GrayU8.class));

                if (removePerspectiveDistortion.apply(standardPlanarImage, p1, p2, p3, p4)) {
                    output = (Planar) removePerspectiveDistortion.getOutput();
                } else {
                    Log.e(TAG, "Failed to apply perspective transformation");
                    return null;
                }

                // Convert output to bitmap
                Bitmap cropBitmap = Bitmap.createBitmap(output.width, output.height, Bitmap.Config.ARGB_8888);
                cropBitmap.eraseColor(Color.TRANSPARENT);
                ConvertBitmap.planarToBitmap(output, cropBitmap, null);
                return cropBitmap;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error cropping image: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Shrinks the current bitmap again using the current scaleRatio, then rebuilds the filter and
     * RotateBitmap on the UI thread and keeps the filter and rotation. The listener is called
     * after the new bitmap is in place.
     */
    public void generateBitmapForCurrentScaleRatio(BitmapRegenerationListener bitmapRegenerationListener) {
        try {
            // resizeMat(Bitmap) also refreshes standardPlanarImage, so the crop source and the
            // display stay the same size.
            final Bitmap bitmap = resizeMat(getRotateBitmap2(this).getBitmap());
            post(new Runnable() {
                @Override
                public void run() {
                    releaseRotateBitmap(XCropper.this);
                    // Thickness and filter id are read before clearImage, so the rebuilt filter
                    // can apply them to the new bitmap.
                    final int textThickness = getImageFilter(XCropper.this).getTextThickness();
                    final int currentFilter = getImageFilter(XCropper.this).getCurrentFiler();
                    getImageFilter(XCropper.this).clearImage();
                    getImageFilter(XCropper.this).setBitmap(bitmap);
                    getImageFilter(XCropper.this).setTextThickness(textThickness);
                    // As in the load task, ids above 1 show the filtered image and id 1 shows the
                    // plain one.
                    if (1 < currentFilter) {
                        setRotateBitmap2(XCropper.this, new RotateBitmap(getImageFilter(XCropper.this).setConvertImage(currentFilter)));
                    } else {
                        setRotateBitmap2(XCropper.this, new RotateBitmap(bitmap));
                    }
                    // The new RotateBitmap starts unrotated, so the user's rotation is set again.
                    getRotateBitmap2(XCropper.this).setRotation(userDegree);
                    setImageRotateBitmapResetBase(getRotateBitmap2(XCropper.this), true);
                    bitmapRegenerationListener.onBitmapRegenerated();
                }
            });
        } catch (OutOfMemoryError ex) {
            Log.d(TAG, "Changed SR-regeneration outOfMemory being handled.");
            // Below 2 the ratio is raised here. The retry calls resizeMat(Bitmap) again, which
            // raises the ratio by 1 itself when it is already 2 or more.
            if (scaleRatio < 2f) scaleRatio += 1.0f;
            generateBitmapForCurrentScaleRatio(bitmapRegenerationListener);
        } catch (NullPointerException ex) {
            Log.d(TAG, "NullPointerException being handled.");
            if (processingImagePath != null) {
                this.rotateBitmap = new RotateBitmap(resizeMat(processingImagePath));
                generateBitmapForCurrentScaleRatio(bitmapRegenerationListener);
            }
        }
    }

    /**
     * Variant without a listener: it swaps the bitmap inside the existing RotateBitmap, so
     * rotation is kept. Each OutOfMemoryError adds 1 to the ratio and retries; it returns true
     * once a resize succeeds.
     */
    public boolean generateBitmapForCurrentScaleRatio() {
        try {
            final Bitmap bitmap = resizeMat(getRotateBitmap2(this).getBitmap());
            post(new Runnable() {
                @Override
                public void run() {
                    // Both the display wrapper and the filter get the new bitmap, so a later
                    // filter change works on the smaller image.
                    getRotateBitmap2(XCropper.this).setBitmap(bitmap);
                    getImageFilter(XCropper.this).setBitmap(bitmap);
                    clear();
                    setImageBitmapResetBase(bitmap, true);
                }
            });
        } catch (OutOfMemoryError ex) {
            Log.d(TAG, "OutOfMemory being handled on regeneration of bitmap.");
            this.scaleRatio += 1.0f;
            return generateBitmapForCurrentScaleRatio();
        }
        return true;
    }

    /**
     * Places the outline on a newly loaded or reset image. It picks the corners (detection, the
     * given points or the full image) only when autoDetectionPoints is still null, and tells the
     * listener of success in that case.
     */
    private void makeDefault(ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
        // The old drawing cache is dropped so the cache built in the callback below shows the new
        // image.
        destroyDrawingCache();
        if (currentHighlightedDraw == null) {
            currentHighlightedDraw = new HighlightView(this);
        }
        setHighLightViewParams();
        if (autoDetectionPoints == null) {
            Log.d(TAG, "Setting crop points");
            Log.d(TAG, "Actual input image size: w : " + rotateBitmap.getBitmapWidth() + " h : " + rotateBitmap.getBitmapHeight());
            int width = rotateBitmap.getBitmapWidth();
            int height = rotateBitmap.getBitmapHeight();

            if (isNeedAutoEdge) {
                // Both fields point to the same list, so a change made through one shows through
                // the other.
                autoDetectionPoints = mCropPoints = toPointList(zLabsImageEnhancer.detectEdges(rotateBitmap.getBitmap()));
            } else if (mCropPoints == null) {
                // Without given points, the outline starts from the detector's full-image corners
                // for this width and height.
                mCropPoints = getDetectorObject().getFullCorners(width, height);
            }
            // The bounds are the bitmap's own pixel size, so the points are in working-image
            // coordinates and not view coordinates.
            Rect rect = new Rect(0, 0, width, height);
            currentHighlightedDraw.setTrapezoidPoints(rect, mCropPoints);
            // resetImage passes null, so a reset redraws the outline without any listener
            // callback.
            if (zImageCropProgressListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        getHighlightedDraw(XCropper.this).invalidate();
                    }
                });
                Log.d(TAG, "imageLoadedSuccess");
                zImageCropProgressListener.imageLoadedSuccess();
            }
        }

        // The callback runs when the canvas has been cleared. With touch enabled it captures the
        // view once for the magnifier and gives focus to the outline; with touch disabled it just
        // re-centers the image.
        add(currentHighlightedDraw, new CanvasListener() {
            @Override
            public void clearCanvasCallback() {
                buildDrawingCache();
                if (!getHighlightedDraw(XCropper.this).isDisableTouch()) {
                    // Captured only once; the trapezoid is set first, so the snapshot shows the
                    // outline at the current points.
                    if (defaultDrawingCache == null) {
                        int width = getRotateBitmap2(XCropper.this).getBitmapWidth();
                        int height = getRotateBitmap2(XCropper.this).getBitmapHeight();
                        Rect imageRect = new Rect(0, 0, width, height);
                        if (getCropPoints(XCropper.this) != null) {
                            getHighlightedDraw(XCropper.this).setTrapezoidPoints(imageRect, getCropPoints(XCropper.this));
                        }
                        // Copied because the view reuses and destroys its drawing-cache bitmap,
                        // while the magnifier needs a stable image.
                        defaultDrawingCache = getDrawingCache().copy(getDrawingCache().getConfig(), true);
                    }
                    getHighlightedDraw(XCropper.this).setMagnifierShader(defaultDrawingCache);
                    add(getHighlightedDraw(XCropper.this));
                    getHighlightedDraw(XCropper.this).setFocus(true);
                } else {
                    setmRotateStatus(CropImageView.doNothing);
                    center(true, true);
                }
            }
        });
    }

    /**
     * Re-fits the image and adds the outline again after a rotation, layout change or touch
     * toggle. Unlike makeDefault it does not touch the points and uses the fresh drawing cache
     * each time.
     */
    private void makeRotateDefault() {
        destroyDrawingCache();
        if (currentHighlightedDraw != null) {
            setImageRotateBitmapResetBase(rotateBitmap, true);
            setHighLightViewParams();
            add(currentHighlightedDraw, new CanvasListener() {
                @Override
                public void clearCanvasCallback() {
                    buildDrawingCache();
                    if (!getHighlightedDraw(XCropper.this).isDisableTouch()) {
                        getHighlightedDraw(XCropper.this).setMagnifierShader(getDrawingCache());
                        add(getHighlightedDraw(XCropper.this));
                        getHighlightedDraw(XCropper.this).setFocus(true);
                    } else {
                        setmRotateStatus(CropImageView.doNothing);
                        center(true, true);
                    }

                }
            });
        }
    }

    /**
     * Pushes the current colors, width, radius and flags to the outline; it does nothing until the
     * outline exists.
     */
    private void setHighLightViewParams() {
        if (currentHighlightedDraw != null) {
            currentHighlightedDraw.setParams(getCropEdgeColor(), getCropLineBorderColor(), getCropLineBorderWidth(), getMagnifierRadius(), isCropPointsMovable(), isClearRectPoint());
        }
    }

    /**
     * Called after a filter task has put a new bitmap into rotateBitmap, so the view shows and
     * fits it.
     */
    private void makeFilterDefault() {
        setImageRotateBitmapResetBase(rotateBitmap, true);

    }

    /**
     * Keeps list order, turning each (first, second) pair into (x, y).
     */
    private ArrayList<Point2D_F32> toPointList(ArrayList<Pair<Float, Float>> floatFloatArrayList) {
        ArrayList<Point2D_F32> point2DF32s = new ArrayList<>();
        for (int i = 0; i < floatFloatArrayList.size(); i++) {
            point2DF32s.add(i, new Point2D_F32(floatFloatArrayList.get(i).getFirst(), floatFloatArrayList.get(i).getSecond()));
        }
        return point2DF32s;
    }

    /**
     * Divides each point in place, so the caller's list changes. For example, (300,200) with
     * ratios 2 and 2 becomes (150,100); null is returned unchanged.
     */
    private List<Point2D_F32> getScaledPoints(List<Point2D_F32> croppedPoints, float wRatio, float hRatio) {
        if (croppedPoints == null) return croppedPoints;
        for (int i = 0; i < croppedPoints.size(); i++) {
            float x = croppedPoints.get(i).x;
            float y = croppedPoints.get(i).y;
            croppedPoints.get(i).setX(x / wRatio);
            croppedPoints.get(i).setY(y / hRatio);
        }
        return croppedPoints;
    }

    /**
     * Created lazily, so callers never get null even before any load.
     */
    public SourceImageMetaData getSrcMetaData() {
        if (srcMetaData == null) {
            srcMetaData = new SourceImageMetaData();
        }
        return srcMetaData;
    }

    /**
     * Only "jpg", "jpeg" and "png" map to a format; anything else gives null, which the load task
     * reports as unsupported.
     */
    private Bitmap.CompressFormat getValidFormat(String zImageType) {
        Bitmap.CompressFormat compressFormat = null;
        switch (zImageType) {
            case "jpg":
            case "jpeg":
                compressFormat = Bitmap.CompressFormat.JPEG;
                break;
            case "png":
                compressFormat = Bitmap.CompressFormat.PNG;
                break;
            default:
                compressFormat = null;
                break;
        }
        return compressFormat;
    }

    /**
     * Returns a new point and leaves the argument as it is, unlike getScaledPoints.
     */
    public Point2D_F32 getScaledPoint(Point2D_F32 point, float ratio) {
        return new Point2D_F32(point.x / ratio, point.y / ratio);
    }

    /**
     * The size of the working image after downscaling, or null before any load.
     */
    public Size getImageCompressedImageSize() {
        if (standardPlanarImage != null) {
            return new Size(standardPlanarImage.width, standardPlanarImage.height);
        }
        return null;
    }

    /**
     * Crops only once the superclass has an active highlight view, and runs as a non-manual crop.
     */
    public void saveCrop(@NonNull ZImageCropProgressListener.ImageCroppedListener imageCroppedListener) {
        if (mHighlightView != null) {
            EventsManager.logEvent(getContext(),"EDIT_ACTION","CROP");
            initiateImageCropper(false,imageCroppedListener);
        }
    }

    public void saveCrop(Boolean isManual, @NonNull ZImageCropProgressListener.ImageCroppedListener imageCroppedListener) {
        if (mHighlightView != null) {
            EventsManager.logEvent(getContext(),"EDIT_ACTION","CROP");
            initiateImageCropper(isManual,imageCroppedListener);
        }
    }

    /**
     * Runs ImageCurrentPartCrop; nothing happens, and no callback comes, when there is no active
     * highlight view.
     */
    public void getCurrentImagePart(@NonNull ZImageCropProgressListener.ImageCurrentCroppingPart imageCurrentCroppingPart) {
        if (mHighlightView != null) {
            new ImageCurrentPartCrop(imageCurrentCroppingPart).execute(this);
        }
    }

    /**
     * Steps back 90 degrees and wraps -360 to 0, so -270 becomes 0 on the next call. The edit flag
     * is set so that the next crop uses the outline's points.
     */
    public void rotate90AntiClockwise() {
        if (rotateBitmap != null) {
            requestLayout();
            userDegree -= 90;
            userDegree = userDegree <= -360 ? 0 : userDegree;
            isImageEditChanged = true;
            rotateBitmap.setRotation(userDegree);
            setImageRotateBitmapResetBase(rotateBitmap, true);
            makeRotateDefault();
            EventsManager.logEvent(getContext(),"EDIT_ACTION","ROTATE");
        }
    }

    /**
     * Steps forward 90 degrees and wraps 360 to 0, so 270 becomes 0 on the next call.
     */
    public void rotate90Clockwise() {
        if (rotateBitmap != null) {
            requestLayout();
            userDegree += 90;
            userDegree = userDegree >= 360 ? 0 : userDegree;
            isImageEditChanged = true;
            rotateBitmap.setRotation(userDegree);
            setImageRotateBitmapResetBase(rotateBitmap, true);
            makeRotateDefault();
            EventsManager.logEvent(getContext(),"EDIT_ACTION","ROTATE");
        }
    }

    /**
     * Only records the filter and thickness in the image filter; the display does not change until
     * something calls setConvertImage.
     */
    public void setFilter(int filter, int text_size) {
        if (imageFilter != null && rotateBitmap != null) {
            imageFilter.setCurrentFiler(filter);
            imageFilter.setTextThickness(text_size);
        }
    }

    /**
     * Applies the filter in a FilterTask. If no image is loaded, the listener's failure callback
     * runs at once.
     */
    public void setConvert(int filter, int text_size, ZImageCropProgressListener.ImageFilterListener imageFilterListener) {
        if (imageFilter != null && rotateBitmap != null) {
            logFilterClickEvent(filter);
            EventsManager.logEvent(getContext(),"EDIT_ACTION","FILTER");
            new FilterTask(XCropper.this, text_size, imageFilterListener).execute(filter);
        } else {
            imageFilterListener.imageFilterFailed();
        }
    }

    /**
     * Maps filter ids to analytics names; ids 5, 7 and 8 share one name, and any id not listed
     * logs nothing.
     */
    private void logFilterClickEvent(int filter) {
        String filterName;
        switch (filter){
            case 1:
                filterName="FILTER_ORIGINAL";
                break;
            case 3:
                filterName="FILTER_BLACK_WHITE";
                break;
            case 6:
                filterName="FILTER_BRIGHTEN";
                break;
            case 2:
                filterName="FILTER_GREY";
                break;
            case 5:
            case 7:
            case 8:
                filterName="FILTER_MAGIC";
                break;
            case 4:
                filterName="FILTER_TEXT_SMOOTHER";
                break;
            case 11:
                filterName="FILTER_AUTO_COLOR";
                break;
            default:
                return;
        }
        EventsManager.logEvent(getContext(),"FILTER_ACTION",filterName);
    }

    /**
     * Picks the four corners to crop with and passes them, with the current rotation, filter and
     * text thickness, to ImageCropper. The corners are copied, so later outline edits do not
     * change the request.
     */
    private void initiateImageCropper( Boolean isManualCrop,ZImageCropProgressListener.ImageCroppedListener imageCroppedListener) {
        Point2D_F32 p1 ,p2,p3,p4;
        // The outline's points are used when the image was changed, or for a manual crop with
        // auto-edge on. Otherwise the stored points are used, or the full image when auto-edge is
        // on or no points exist.
        if(!isImageChanged() && (!isManualCrop || !isNeedAutoEdge)){
            if (mCropPoints != null && !isNeedAutoEdge) {
                p1 = new Point2D_F32(mCropPoints.get(0).x, mCropPoints.get(0).y);
                p2 = new Point2D_F32(mCropPoints.get(1).x, mCropPoints.get(1).y);
                p3 = new Point2D_F32(mCropPoints.get(2).x, mCropPoints.get(2).y);
                p4 = new Point2D_F32(mCropPoints.get(3).x, mCropPoints.get(3).y);
            } else {
                // Full-image corners in the order top-left, top-right, bottom-right, bottom-left.
                p1 = new Point2D_F32(0, 0);
                p2 = new Point2D_F32(rotateBitmap.getBitmapWidth(), 0);
                p3 = new Point2D_F32(rotateBitmap.getBitmapWidth(), rotateBitmap.getBitmapHeight());
                p4 = new Point2D_F32(0, rotateBitmap.getBitmapHeight());
            }
        } else {
            List<Point2D_F32> saveCropPoints = currentHighlightedDraw.getOriginalPoints();
            p1 = new Point2D_F32(saveCropPoints.get(0).x, saveCropPoints.get(0).y);
            p2 = new Point2D_F32(saveCropPoints.get(1).x, saveCropPoints.get(1).y);
            p3 = new Point2D_F32(saveCropPoints.get(2).x, saveCropPoints.get(2).y);
            p4 = new Point2D_F32(saveCropPoints.get(3).x, saveCropPoints.get(3).y);
        }
        ImageCropper zImageCropper = new ImageCropper(getContext());
        zImageCropper.getCroppedImage(this, new ArrayList<>(Arrays.asList(p1, p2, p3, p4)),rotateBitmap.getRotation(),imageFilter.getCurrentFiler(),imageFilter.getTextThickness(),imageCroppedListener);
    }

    /**
     * Reports the outline's corners multiplied by scaleRatio, so they are in source-image pixels:
     * (150,100) at ratio 2 gives (300,200). It returns null before an image and an outline exist.
     */
    public CroppedImageInfo getCropAttr(){
        if (rotateBitmap == null) return null;
        if (currentHighlightedDraw == null) return null;
        CroppedImageInfo croppedImageInfo = new CroppedImageInfo();
        List<Point2D_F32> cropPoints = currentHighlightedDraw.getOriginalPoints();
        Point2D_F64 p1 = new Point2D_F64((cropPoints.get(0).x * scaleRatio), (cropPoints.get(0).y * scaleRatio));
        Point2D_F64 p2 = new Point2D_F64((cropPoints.get(1).x * scaleRatio), (cropPoints.get(1).y * scaleRatio));
        Point2D_F64 p3 = new Point2D_F64((cropPoints.get(2).x * scaleRatio), (cropPoints.get(2).y * scaleRatio));
        Point2D_F64 p4 = new Point2D_F64((cropPoints.get(3).x * scaleRatio), (cropPoints.get(3).y * scaleRatio));
        ArrayList<Point2D_F64> arrayList = new ArrayList<>(Arrays.asList(p1, p2, p3, p4));
        croppedImageInfo.setCropPoints(arrayList);
        croppedImageInfo.setRotatedDegree(rotateBitmap.getRotation());
        croppedImageInfo.setSavedPath(mImagePath);
        return croppedImageInfo;
    }

    /**
     * Applies a filter off the UI thread, then refreshes the view and marks the image as edited.
     */
    static class FilterTask extends AsyncTask<Integer, Bitmap, Void> {
        WeakReference zCropperReference;
        ZImageCropProgressListener.ImageFilterListener imageFilterListener;
        int text_size;

        FilterTask(XCropper zCropper, int text_size, ZImageCropProgressListener.ImageFilterListener imageFilterListener) {
            this.imageFilterListener = imageFilterListener;
            this.text_size = text_size;
            zCropperReference = new WeakReference<>(zCropper);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            XCropper zCropper = (XCropper) zCropperReference.get();
            zCropper.getImageFilter(zCropper).setTextThickness(text_size);
            // The filtered result replaces the bitmap inside the existing RotateBitmap, so the
            // rotation stays the same.
            zCropper.getRotateBitmap2(zCropper).setBitmap(zCropper.getImageFilter(zCropper).setConvertImage(integers[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            XCropper zCropper = (XCropper) zCropperReference.get();
            // Runs on the UI thread after the swap, so the view fits and draws the new bitmap
            // before the listener hears of success.
            zCropper.applyFilterDefault(zCropper);
            setImageEditChanged(zCropper, true);
            imageFilterListener.imageFilterSuccess();
        }
    }

    /**
     * Requires both the outline and mCropPoints to exist. Because == binds tighter than ||, the
     * right side is true when the auto-edge flag equals "outline points print the same as
     * mCropPoints". With auto-edge off, moved points give false == false, which is true.
     */
    public boolean isImageChanged(){
        return isImageEditChanged || isNeedAutoEdge == currentHighlightedDraw.getOriginalPoints().toString().equals(mCropPoints.toString());
    }

    /**
     * With clearing on, the outline is added again with an empty callback, so no magnifier or
     * focus is set up. Otherwise it goes through makeRotateDefault.
     */
    private void setClearCropRectPoint() {
        if (isClearRectPoint()) {
            destroyDrawingCache();
            if (currentHighlightedDraw != null) {
                add(currentHighlightedDraw, new CanvasListener() {
                    @Override
                    public void clearCanvasCallback() { }
                });
            }
        } else {
            makeRotateDefault();
        }
    }

    /**
     * Draws the outline on mCropPoints, creating the full-image corners when none exist. It needs
     * a loaded rotateBitmap.
     */
    public void resetPoints() {
        if (currentHighlightedDraw == null) {
            currentHighlightedDraw = new HighlightView(this);
        }
        int width = rotateBitmap.getBitmapWidth();
        int height = rotateBitmap.getBitmapHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        if (mCropPoints == null) {
            mCropPoints = new ArrayList<>();
            mCropPoints.add(new Point2D_F32(0, 0));
            mCropPoints.add(new Point2D_F32(width, 0));
            mCropPoints.add(new Point2D_F32(width, height));
            mCropPoints.add(new Point2D_F32(0, height));
        }
        currentHighlightedDraw.setTrapezoidPoints(imageRect, mCropPoints);
        currentHighlightedDraw.invalidate();
    }

    /**
     * Returns to the state given at load: the load rotation and the load filter, applied through
     * imageFilter. If a preview crop saved earlier points, those are restored. makeDefault(null)
     * then redraws the outline without a listener callback.
     */
    public void resetImage() {
        if (rotateBitmap != null) {
            if(secondaryPoints != null) {
                mCropPoints = secondaryPoints;
            }
            requestLayout();
            rotateBitmap.setRotation(constDegree);
            userDegree = constDegree;
            rotateBitmap.setBitmap(imageFilter.setConvertImage(cropFilterType));
            // Passing false here, unlike the rotate paths, leaves the second
            // setImageRotateBitmapResetBase flag off.
            setImageRotateBitmapResetBase(rotateBitmap, false);
            isImageEditChanged=false;
            makeDefault(null);
         }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = super.onTouchEvent(ev);

        // Only the finger lifting triggers the callback, so one drag reports once and not on every
        // move.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (currentHighlightedDraw != null && currentHighlightedDraw.isPointsChanged() && cropPointChangeListener != null) {
                List<Point2D_F32> croppedPoints = currentHighlightedDraw.getOriginalPoints();
                if (croppedPoints != null) {
                    // A copy is passed so the listener cannot change the outline's own list.
                    cropPointChangeListener.onCropPointsChanged(new ArrayList<>(croppedPoints));
                }
            }
        }

        return result;
    }

    /**
     * Re-fits the bitmap and adds the outline again after the host reports a size change.
     */
    public void onLayoutChanged() {
        setImageRotateBitmapResetBase(rotateBitmap, true);
        makeRotateDefault();
    }

    /**
     * The last argument turns on bilinear filtering; a non-right angle gives a larger bitmap that
     * holds the rotated corners.
     */
    public Bitmap rotateImage(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sorts the given list in place by y, splits it into the two smallest-y and two largest-y
     * points, and orders each pair by x. The result is top-left, bottom-left, bottom-right,
     * top-right; for (0,0), (100,0), (100,50), (0,50) it gives (0,0), (0,50), (100,50), (100,0).
     */
    @NonNull
    public List<Point2D_F32> getSortedPoints(List<Point2D_F32> points) {
        List<Point2D_F32> sortedList = new ArrayList<>();
        List<Point2D_F32> leftPoint = new ArrayList<>();
        List<Point2D_F32> rightPoint = new ArrayList<>();
        Collections.sort(points, new Comparator<Point2D_F32>() {
            @Override
            public int compare(Point2D_F32 point1, Point2D_F32 point2) {

                return Double
                        .compare(point1.y, point2.y);
            }
        });

        // leftPoint takes the two points with the smallest y, which are the top pair in screen
        // coordinates.
        leftPoint.add(points.get(0));
        leftPoint.add(points.get(1));
        Collections.sort(leftPoint, new Comparator<Point2D_F32>() {
            @Override
            public int compare(Point2D_F32 point1, Point2D_F32 point2) {

                return Double
                        .compare(point1.x, point2.x);
            }
        });

        // rightPoint takes the two points with the largest y; any points after the fourth are
        // ignored.
        rightPoint.add(points.get(2));
        rightPoint.add(points.get(3));
        Collections.sort(rightPoint, new Comparator<Point2D_F32>() {
            @Override
            public int compare(Point2D_F32 point1, Point2D_F32 point2) {

                return Double
                        .compare(point1.x, point2.x);
            }
        });

        sortedList.add(leftPoint.get(0));
        sortedList.add(rightPoint.get(0));
        sortedList.add(rightPoint.get(1));
        sortedList.add(leftPoint.get(1));
        return sortedList;
    }

    public void setNeedAutoEdge(boolean needAutoEdge) {
        isNeedAutoEdge = needAutoEdge;
    }

    /**
     * False when no outline exists yet.
     */
    public boolean isCroppedPointChanged() {
        if (currentHighlightedDraw != null) {
            return currentHighlightedDraw.isPointsChanged();
        }
        return false;
    }

    /**
     * Decodes the file at full size, then scales it down when the ratio is above 1; a 4000x3000
     * file at ratio 2.5 gives 1600x1200. The planar copy is made from the same bitmap that is
     * returned, so crops and display line up.
     */
    public Bitmap resizeMat(String imagePath) {
        this.processingImagePath = imagePath;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (this.scaleRatio > 1.0f) {
            Bitmap resizedImage = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() / this.scaleRatio), Math.round(bitmap.getHeight() / this.scaleRatio), false);
            this.standardPlanarImage = ConvertBitmap.bitmapToPlanar(resizedImage, null, GrayU8.class, null);
            return resizedImage;
        }
        this.standardPlanarImage = ConvertBitmap.bitmapToPlanar(bitmap, null, GrayU8.class, null);
        // At ratio 1 or below, a copy is returned, with the same config and mutability, while the
        // planar copy is made from the decoded original.
        return bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
    }

    /**
     * Shrinks a bitmap that is already on screen. Below ratio 2 it divides the current size by the
     * ratio. At 2 or more it treats the bitmap as already shrunk by the current ratio, rebuilds
     * the earlier size and adds 1 to the ratio. For example, 500x400 at ratio 2 gives 1000x800 at
     * ratio 3, which is 333x267.
     */
    public Bitmap resizeMat(Bitmap oldImage) {
        int w, h;
        if (scaleRatio < 2f) {
            w = oldImage.getWidth();
            h = oldImage.getHeight();
        } else {
            w = Math.round(oldImage.getWidth() * scaleRatio);
            h = Math.round(oldImage.getHeight() * scaleRatio);
            scaleRatio += 1.0f;
        }
        // Math.round picks the nearest pixel, so 1000 / 1.5 gives 667.
        Bitmap newImage = Bitmap.createScaledBitmap(oldImage, Math.round(w / scaleRatio), Math.round(h / scaleRatio), false);
        standardPlanarImage = ConvertBitmap.bitmapToPlanar(newImage, null, GrayU8.class, null);
        return newImage;
    }

    /**
     * Runs edge detection on the calling thread, stores the result as both the auto-detected and
     * the current points and turns auto-edge on. The redraw is posted to the UI thread.
     */
    public void setAutoDetectionPoint() {
        if (currentHighlightedDraw == null) {
            currentHighlightedDraw = new HighlightView(this);
        }
        if (rotateBitmap == null) {
            return;
        } else if (rotateBitmap.getBitmap() == null) {
            return;
        }

        autoDetectionPoints = mCropPoints = toPointList(zLabsImageEnhancer.detectEdges(rotateBitmap.getBitmap()));
        isNeedAutoEdge = true;
        post(new Runnable() {
            @Override
            public void run() {
                int width = getRotateBitmap2(XCropper.this).getBitmapWidth();
                int height = getRotateBitmap2(XCropper.this).getBitmapHeight();
                Rect imageRect = new Rect(0, 0, width, height);
                getHighlightedDraw(XCropper.this).setTrapezoidPoints(imageRect, getCropPoints(XCropper.this));

                getHighlightedDraw(XCropper.this).invalidate();
            }
        });
    }

    // Lazily creates the quadrilateral detector.
    public DetectQuadrilateral getDetectorObject() {
        if (detectQuadrilateral == null) {
            detectQuadrilateral = new DetectQuadrilateral();
        }
        return detectQuadrilateral;
    }

    /**
     * Checks that both files exist, scales the source through ImageScaler, then starts the
     * background load with the crop points divided by the scale ratios. A load rotation that is
     * not a multiple of 90 is rejected.
     */
    public void setImageToCrop(String imagePath, String outputPath, List<Point2D_F32> cropPoints, int imgRotateDegree, int filter, int text_thickness, @NonNull ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener, Boolean isNeedAutoEdge) {
        this.constDegree = imgRotateDegree;
        this.isNeedAutoEdge = isNeedAutoEdge;
        cropFilterType = filter;
        // A missing file is reported to the listener, and nothing further is loaded.
        if (!new File(imagePath).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Source File doesn't Exists");
            return;
        } else if (!new File(outputPath).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Destination File doesn't Exists");
            return;
        }
        // Everything that follows runs in the scaler's callback; the load uses the scaled image
        // path from the metadata.
        new ImageScaler(this.getContext()).scaleImageForProcessing(imagePath, new ImageScaler.ImageScaleListener() {
            @Override
            public void onScalingCompleted(SourceImageMetaData imageMetaData) {
                getSrcMetaData().setSourceImagePath(imagePath);
                getSrcMetaData().setWidthRatio(imageMetaData.getWidthRatio());
                getSrcMetaData().setHeightRatio(imageMetaData.getHeightRatio());
                // 0, 90, -90 and 270 pass; 45 fails. The check uses constDegree, which was set
                // from imgRotateDegree above.
                if (getConstDegree(XCropper.this) % 90 == 0) {
                    setUserDegree(XCropper.this, imgRotateDegree);
                    // scalePoints divides the caller's list in place, so cropPoints (300,200) with
                    // ratios 2 become (150,100) in working pixels.
                    imageBackGroundTask = new ImageBackGroundTask(imageMetaData.getSourceImagePath(), outputPath, scalePoints(XCropper.this, cropPoints, imageMetaData.getWidthRatio(), imageMetaData.getHeightRatio()), imgRotateDegree, filter, text_thickness, zImageCropProgressListener);
                    imageBackGroundTask.execute(XCropper.this);
                } else {
                    Log.d(TAG, "Please Enter valid degree");
                    zImageCropProgressListener.imageLoadedFailed("Please Enter valid degree");
                }
            }
        });
    }

    /**
     * Same as the previous overload, but scaleRatio is set first, so the decode in the load task
     * uses it.
     */
    public void setImageToCrop(String imagePath, String outputPath, List<Point2D_F32> cropPoints, int imgRotateDegree, int filter, int text_thickness, @NonNull ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener, Boolean isNeedAutoEdge, float scaleRatio) {
        this.constDegree = imgRotateDegree;
        this.isNeedAutoEdge = isNeedAutoEdge;
        cropFilterType = filter;
        this.scaleRatio = scaleRatio;
        if (!new File(imagePath).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Source File doesn't Exists");
            return;
        } else if (!new File(outputPath).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Destination File doesn't Exists");
            return;
        }
        new ImageScaler(this.getContext()).scaleImageForProcessing(imagePath, new ImageScaler.ImageScaleListener() {
            @Override
            public void onScalingCompleted(SourceImageMetaData imageMetaData) {
                getSrcMetaData().setSourceImagePath(imagePath);
                getSrcMetaData().setWidthRatio(imageMetaData.getWidthRatio());
                getSrcMetaData().setHeightRatio(imageMetaData.getHeightRatio());
                if (getConstDegree(XCropper.this) % 90 == 0) {
                    setUserDegree(XCropper.this, imgRotateDegree);
                    imageBackGroundTask = new ImageBackGroundTask(imageMetaData.getSourceImagePath(), outputPath, scalePoints(XCropper.this, cropPoints, imageMetaData.getWidthRatio(), imageMetaData.getHeightRatio()), imgRotateDegree, filter, text_thickness, zImageCropProgressListener);
                    imageBackGroundTask.execute(XCropper.this);
                } else {
                    Log.d(TAG, "Please Enter valid degree");
                    zImageCropProgressListener.imageLoadedFailed("Please Enter valid degree");
                }
            }
        });
    }

    /**
     * Only the output path is given: its scaled path from the metadata is decoded and is also
     * where the crop is saved, and it sets the output format.
     */
    public void setImageToCrop(String output, List<Point2D_F32> cropPoints, int imgRotateDegree, int filter, @NonNull ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener, int text_thickness, Boolean isNeedAutoEdge) {
        this.constDegree = imgRotateDegree;
        cropFilterType = filter;
        this.isNeedAutoEdge = isNeedAutoEdge;
        if (!new File(output).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Destination File doesn't Exists");
            return;
        }
        new ImageScaler(this.getContext()).scaleImageForProcessing(output, new ImageScaler.ImageScaleListener() {
            @Override
            public void onScalingCompleted(SourceImageMetaData imageMetaData) {
                getSrcMetaData().setSourceImagePath(output);
                getSrcMetaData().setWidthRatio(imageMetaData.getWidthRatio());
                getSrcMetaData().setHeightRatio(imageMetaData.getHeightRatio());
                if (getConstDegree(XCropper.this) % 90 == 0) {
                    setUserDegree(XCropper.this, imgRotateDegree);
                    ImageBackGroundTask imageBackGroundTask = new ImageBackGroundTask(imageMetaData.getSourceImagePath(), scalePoints(XCropper.this, cropPoints, imageMetaData.getWidthRatio(), imageMetaData.getHeightRatio()), imgRotateDegree, filter, text_thickness, zImageCropProgressListener);
                    imageBackGroundTask.execute(XCropper.this);
                } else {
                    zImageCropProgressListener.imageLoadedFailed("Please Enter valid degree");
                }
            }
        });
    }

    /**
     * Single-path variant that also sets scaleRatio before the scaler runs.
     */
    public void setImageToCrop(String output, List<Point2D_F32> cropPoints, int imgRotateDegree, @NonNull ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener, int text_thickness, Boolean isNeedAutoEdge, int filter, float scaleRatio) {
        this.constDegree = imgRotateDegree;
        cropFilterType = filter;
        this.isNeedAutoEdge = isNeedAutoEdge;
        this.scaleRatio = scaleRatio;
        if (!new File(output).exists()) {
            zImageCropProgressListener.imageLoadedFailed("Destination File doesn't Exists");
            return;
        }
        new ImageScaler(this.getContext()).scaleImageForProcessing(output, new ImageScaler.ImageScaleListener() {
            @Override
            public void onScalingCompleted(SourceImageMetaData imageMetaData) {
                getSrcMetaData().setSourceImagePath(output);
                getSrcMetaData().setWidthRatio(imageMetaData.getWidthRatio());
                getSrcMetaData().setHeightRatio(imageMetaData.getHeightRatio());
                if (getConstDegree(XCropper.this) % 90 == 0) {
                    setUserDegree(XCropper.this, imgRotateDegree);
                    ImageBackGroundTask imageBackGroundTask = new ImageBackGroundTask(imageMetaData.getSourceImagePath(), scalePoints(XCropper.this, cropPoints, imageMetaData.getWidthRatio(), imageMetaData.getHeightRatio()), imgRotateDegree, filter, text_thickness, zImageCropProgressListener);
                    imageBackGroundTask.execute(XCropper.this);
                } else {
                    zImageCropProgressListener.imageLoadedFailed("Please Enter valid degree");
                }
            }
        });
    }

    /**
     * These static helpers read and write the view's private fields for the nested task classes.
     */
    private static int getConstDegree(XCropper zCropper) {
        return zCropper.constDegree;
    }

    private static HighlightView getHighlightedDraw(XCropper zCropper) {
        return zCropper.currentHighlightedDraw;
    }

    public List<Point2D_F32> getAutoDetectionPoints() {
        return autoDetectionPoints;
    }

    private static XImageFilter getImageFilter(XCropper zCropper) {
        return zCropper.imageFilter;
    }

    private static Bitmap.CompressFormat getOutputFormat(XCropper zCropper) {
        return zCropper.outputFormat;
    }

    private static RotateBitmap getRotateBitmap2(XCropper zCropper) {
        return zCropper.rotateBitmap;
    }

    private static float getScaleRatioValue(XCropper zCropper) {
        return zCropper.scaleRatio;
    }

    private static ZLabsFilterListener getZLabsFilterListener(XCropper zCropper) {
        return zCropper.zLabsFilterListener;
    }

    private static Bitmap.CompressFormat parseFormat(XCropper zCropper, String format) {
        return zCropper.getValidFormat(format);
    }

    private static void makeDefaultWithListener(XCropper zCropper, ZImageCropProgressListener.ImageLoadedListener zImageCropProgressListener) {
        zCropper.makeDefault(zImageCropProgressListener);
    }

    private static void releaseRotateBitmap(XCropper zCropper) {
        zCropper.clearRotateBitmap();
    }

    private static void applyFilterDefault(XCropper zCropper) {
        zCropper.makeFilterDefault();
    }

    private static void setCropPoints(XCropper zCropper, List<Point2D_F32> newPoints) {
        zCropper.mCropPoints = newPoints;
    }

    private static void setImageFilter(XCropper zCropper, XImageFilter imageFilter) {
        zCropper.imageFilter = imageFilter;
    }

    private static void setImageEditChanged(XCropper zCropper, boolean changed) {
        zCropper.isImageEditChanged = changed;
    }

    private static void setImagePath(XCropper zCropper, String destinationPath) {
        zCropper.mImagePath = destinationPath;
    }

    private static void setOutputFormat(XCropper zCropper, Bitmap.CompressFormat format) {
        zCropper.outputFormat = format;
    }

    private static void setRotateBitmap2(XCropper zCropper, RotateBitmap rotateBitmap) {
        zCropper.rotateBitmap = rotateBitmap;
    }

    private static void setUserDegree(XCropper zCropper, int userDegree) {
        zCropper.userDegree = userDegree;
    }

    /**
     * Returns the shared list itself and not a copy, so changes made through it show in
     * mCropPoints.
     */
    private static List getCropPoints(XCropper zCropper) {
        return zCropper.mCropPoints;
    }

    private static String getImagePath(XCropper zCropper) {
        return zCropper.mImagePath;
    }

    /**
     * The points are divided in place; see getScaledPoints.
     */
    private static List scalePoints(XCropper zCropper, List<Point2D_F32> newPoints, float widthRatio, float heightRatio) {
        return zCropper.getScaledPoints(newPoints, widthRatio, heightRatio);
    }

    private static void setSecondaryPoints(XCropper zCropper, List<Point2D_F32> newPoints) {
        zCropper.secondaryPoints = newPoints;
    }

    public int getCropFilterType() {
        return cropFilterType;
    }

    public void setCropFilterType(int cropFilterType) {
        this.cropFilterType = cropFilterType;
    }

    public boolean isNeedAutoEdge() {
        return isNeedAutoEdge;
    }


    public int getMagnifierRadius() {
        return magnifierRadius;
    }

    public void setMagnifierRadius(@DimenRes int magnifierRadius) {
        // Each style setter here calls setHighLightViewParams so the outline shows the change at
        // once.
        this.magnifierRadius = magnifierRadius;
        setHighLightViewParams();
    }

    public int getCropLineBorderColor() {
        return cropLineBorderColor;
    }

    public void setCropLineBorderColor(@ColorRes int cropLineBorderColor) {
        this.cropLineBorderColor = cropLineBorderColor;
        setHighLightViewParams();
    }

    public float getCropLineBorderWidth() {
        return cropLineBorderWidth;
    }

    /**
     * Unlike the other style setters, this one does not push the value to the outline; the value
     * is sent at the next setHighLightViewParams call, such as from makeDefault.
     */
    public void setCropLineBorderWidth(float cropLineBorderWidth) {
        this.cropLineBorderWidth = cropLineBorderWidth;
    }

    public int getCropEdgeColor() {
        return cropEdgeColor;
    }

    public void setCropEdgeColor(@ColorRes int cropEdgeColor) {
        this.cropEdgeColor = cropEdgeColor;
        setHighLightViewParams();

    }

    public boolean isCropPointsMovable() {
        return cropPointsMovable;
    }

    public void setCropPointsMovable(boolean cropPointsMovable) {
        this.cropPointsMovable = cropPointsMovable;
        setHighLightViewParams();
    }

    public HighlightView getCurrentHighlightedDraw() {
        return currentHighlightedDraw;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public RotateBitmap getRotateBitmap() {
        return rotateBitmap;
    }

    public String getmImagePath() {
        return mImagePath;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setRotateBitmap(RotateBitmap rotateBitmap) {
        this.rotateBitmap = rotateBitmap;
    }

    /**
     * Drops the bitmap, snapshot, filter image and planar copy. After this, calls that check for a
     * loaded image, such as the rotate methods, do nothing until an image is loaded again.
     */
    public void onCropDestroy() {
        if (rotateBitmap != null) {
            rotateBitmap = null;
        }
        if (defaultDrawingCache != null && !defaultDrawingCache.isRecycled()) {
            defaultDrawingCache = null;
        }
        if (imageFilter != null) {
            imageFilter.clearImage();
            imageFilter = null;
        }
        if (standardPlanarImage != null) {
            standardPlanarImage = null;
        }
        // Asks the runtime to finalize and collect garbage so the dropped bitmaps can be
        // reclaimed; the runtime may ignore the request.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Removing the view from its window releases all image state through onCropDestroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onCropDestroy();
    }

    public void setAutoDetectionPoints(List<Point2D_F32> autoDetectionPoints) {
        this.autoDetectionPoints = autoDetectionPoints;
    }

    public boolean isClearRectPoint() {
        return clearRectPoint;
    }

    /**
     * Also turns the outline's touch handling on or off and redraws the outline, but only when an
     * outline exists.
     */
    public void setClearRectPoint(boolean clearRectPoint) {
        this.clearRectPoint = clearRectPoint;
        if (currentHighlightedDraw != null) {
            currentHighlightedDraw.setDisableTouch(clearRectPoint);
            setClearCropRectPoint();
        }
    }

}
