/*
 * Finds a face in a card image on disk with ML Kit and reports either a saved crop of it or its
 * four corner points. Each public entry turns the path into a content URI through the app's
 * FileProvider, loads it as an InputImage and starts an asynchronous detection. Results arrive
 * later through the listener, not as a return value. Both paths take only the first face in the
 * returned list, widen its box by a 50 pixel margin, and do nothing when no face is found. Each
 * detection builds its own detector and closes it when the task completes.
 */
package com.zoho.bcr.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.zlog.Log;

import georegression.struct.point.Point2D_F32;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class GMLkitFaceDetection {

    /**
     * Used to resolve the FileProvider URI, to read the image and to construct StorageUtils for
     * saving the crop.
     */
    private final Context mContext;

    public GMLkitFaceDetection(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The path must lie under a directory the provider authority is configured for, or
     * getUriForFile throws IllegalArgumentException. fromFilePath throws IOException if the image
     * can't be read. Returns as soon as detection is queued.
     */
    public final void detectFaceInFrontCard(String imageUri, FaceDetectionListener listener) throws IOException {

        File file = new File(imageUri);
        Uri photoURI = FileProvider.getUriForFile(mContext,
                "com.zoho.android.cardscanner.provider", file);

        InputImage image;
        image = InputImage.fromFilePath(mContext, photoURI);

        this.detectImages(image, listener);
    }

    private final void detectImages(InputImage image, final FaceDetectionListener listener) {
        // Accurate mode with a minimum face size of 0.10, meaning head width as a share of image
        // width, so smaller faces are not reported.
        FaceDetectorOptions options = (new FaceDetectorOptions.Builder())
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(0.10f)
                .enableTracking()
                .build();
        FaceDetector detector = FaceDetection.getClient(options);


        Task<List<Face>> result = detector.process(image);
        // Success and failure callbacks run on the main thread. The complete listener closes the
        // detector after either outcome.
        result.addOnSuccessListener(faces -> cropAndNotifyFace(image, listener, GMLkitFaceDetection.this, faces))
                .addOnFailureListener(e -> Log.d("FaceDetection", String.valueOf(e.getMessage())))
                .addOnCompleteListener(t -> detector.close());

    }

    /**
     * Clamps the box height to fit the image: first to maxHeight, then so that top plus height
     * doesn't pass the bottom edge. For top 900, bottom 1300 and maxHeight 1000, height starts at
     * 400, then 400 minus 300 gives 100. If top lies beyond maxHeight the result is zero or
     * negative, which the caller treats as nothing to crop.
     */
    private final int calculatedHeight(Rect boundingBox, int maxHeight) {
        int height = boundingBox.bottom - boundingBox.top;
        if (height > maxHeight) {
            height = maxHeight;
        }

        if (boundingBox.top + height > maxHeight) {
            height -= boundingBox.top + height - maxHeight;
        }
        return height;
    }

    /**
     * Same clamping as calculatedHeight along the x axis, using left and maxWidth.
     */
    private final int calculatedWidth(Rect boundingBox, int maxWidth) {
        int width = boundingBox.right - boundingBox.left;
        if (width > maxWidth) {
            width = maxWidth;
        }

        if (boundingBox.left + width > maxWidth) {
            width -= boundingBox.left + width - maxWidth;
        }
        return width;
    }

    /**
     * Same URI loading as detectFaceInFrontCard, but reports corner points instead of a saved
     * crop.
     */
    public final void detectBoundsForFaceInFrontCard(String imageUri, FaceBoundDetectionListener listener) throws IOException {

        File file = new File(imageUri);
        Uri photoURI = FileProvider.getUriForFile(mContext,
                "com.zoho.android.cardscanner.provider", file);

        InputImage image;
        image = InputImage.fromFilePath(mContext, photoURI);

        this.detectBounds(image, listener);
    }

    private final void detectBounds(final InputImage image, final FaceBoundDetectionListener listener) {
        // A fresh list per call, filled only in the success callback and then handed to the
        // listener.
        final ArrayList boudingCorners = new ArrayList();
        FaceDetectorOptions options = (new FaceDetectorOptions.Builder())
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(0.10f)
                .enableTracking()
                .build();
        FaceDetector detector = FaceDetection.getClient(options);


        Task<List<Face>> result = detector.process(image);
        result.addOnSuccessListener(faces -> emitBoundingCorners(boudingCorners, listener, faces))
                .addOnFailureListener(e -> Log.d("FaceDetection", String.valueOf(e.getMessage())))
                .addOnCompleteListener(t -> detector.close());

    }


    /**
     * Static so the success lambda can call it with the instance passed as self. Right and bottom
     * always grow by 50. Left and top shrink by 50 only if the result stays above zero, so left 60
     * becomes 10 while left 50 stays 50. The widened right and bottom may pass the image edges,
     * which calculatedWidth and calculatedHeight clamp.
     */
    public static Unit cropAndNotifyFace(InputImage image, FaceDetectionListener listener, GMLkitFaceDetection self, List faces) {
        Log.d("FaceDetection", "Detection success");
        if (!faces.isEmpty()) {
            // take the first detected face
            Rect boundingBox = ((Face) faces.get(0)).getBoundingBox();

            //add margin on the rectangle
            boundingBox.bottom += 50;
            boundingBox.right += 50;

            if ((boundingBox.left - 50) > 0) {
                boundingBox.left -= 50;
            }
            if ((boundingBox.top - 50) > 0) {
                boundingBox.top -= 50;
            }
            // crop the detected rectangle
            Bitmap fullBitmap = image.getBitmapInternal();
            // Stays null when the bitmap is unavailable or the clamped size or origin fails the
            // checks below. saveDetectedFace is still called with it, and the listener still gets
            // the path it returns.
            Bitmap crrop = null;
            if (fullBitmap != null) {
                int detectedWidth = self.calculatedWidth(boundingBox, fullBitmap.getWidth());
                int detectedHeight = self.calculatedHeight(boundingBox, fullBitmap.getHeight());

                // Bitmap.createBitmap throws IllegalArgumentException for a non-positive size or a
                // negative origin, so cropping is skipped in those cases.
                if (detectedWidth > 0 && detectedHeight > 0) {
                    if (boundingBox.left >= 0 && boundingBox.top >= 0)
                        crrop = Bitmap.createBitmap(fullBitmap, boundingBox.left, boundingBox.top, detectedWidth, detectedHeight);

                }
            }
            // save cropped face
            String saveImageFile = (new StorageUtils(self.mContext)).saveDetectedFace(crrop);

            listener.onfaceDetected(saveImageFile);
        } else {
            // With no face the listener is not called; only a log line is written.
            Log.d("FaceDetection", "no face detected");
        }

        // Kotlin's Unit singleton; the success lambda discards it.
        return Unit.INSTANCE;
    }


    /**
     * Applies the same 50 pixel margin as cropAndNotifyFace but does not clamp to the image size.
     * For a box with left 100, top 200, right 300 and bottom 400, the list becomes (50,150),
     * (350,150), (350,450), (50,450).
     */
    public static Unit emitBoundingCorners(ArrayList boudingCorners, FaceBoundDetectionListener listener, List faces) {
        if (!faces.isEmpty()) {
            Rect boundingBox = ((Face) faces.get(0)).getBoundingBox();
            //add margin on the rectangle
            boundingBox.bottom += 50;
            boundingBox.right += 50;

            if ((boundingBox.left - 50) > 0) {
                boundingBox.left -= 50;
            }
            if ((boundingBox.top - 50) > 0) {
                boundingBox.top -= 50;
            }
            // One corner per pass, going clockwise from top-left in image coordinates; the default
            // branch handles i equal to 3.
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0: {
                        Point2D_F32 pt1 = new Point2D_F32();
                        pt1.x = boundingBox.left;
                        pt1.y = boundingBox.top;
                        boudingCorners.add(pt1);
                        break;
                    }
                    case 1: {
                        Point2D_F32 pt2 = new Point2D_F32();
                        pt2.x = boundingBox.right;
                        pt2.y = boundingBox.top;
                        boudingCorners.add(pt2);
                        break;
                    }
                    case 2: {
                        Point2D_F32 pt3 = new Point2D_F32();
                        pt3.x = boundingBox.right;
                        pt3.y = boundingBox.bottom;
                        boudingCorners.add(pt3);
                        break;
                    }
                    default:
                        Point2D_F32 pt4 = new Point2D_F32();
                        pt4.x = boundingBox.left;
                        pt4.y = boundingBox.bottom;
                        boudingCorners.add(pt4);
                }
            }
            // Reached only when a face was found, so the list always holds exactly four points
            // here.
            listener.onBoundsDetected(boudingCorners);

        }

        return Unit.INSTANCE;
    }
}
