/*
 * Detects faces on one shared background thread with OpenCV's Haar cascade, largest box first. An
 * image without a bitmap fails with UNAVAILABLE, whereas ML Kit also accepts camera frames and
 * byte buffers.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for ML Kit's face detector (not served): finds frontal faces with OpenCV's Haar cascade
 * from Debian's opencv-data ({@value #CASCADE}), largest first, no smaller than the options' share
 * of the image width. Bitmap input only (what the app hands it).
 */
public class FaceDetector {
    static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        Bitmap bitmap = image.getBitmapInternal();
        EXECUTOR.execute(() -> {
            try {
                if (bitmap == null || !OpenCVLoader.initLocal() || !new File(CASCADE).exists()) {
                    throw new MlKitException("Face detection is not available", MlKitException.UNAVAILABLE);
                }
                Mat rgba = new Mat();
                Utils.bitmapToMat(bitmap, rgba);
                Mat grey = new Mat();
                Imgproc.cvtColor(rgba, grey, Imgproc.COLOR_RGBA2GRAY);
                Imgproc.equalizeHist(grey, grey);
                MatOfRect found = new MatOfRect();
                int min = Math.max(1, (int) (bitmap.getWidth() * options.minFaceSize));
                new CascadeClassifier(CASCADE).detectMultiScale(grey, found, 1.1, 4, 0, new Size(min, min), new Size());
                List<Face> faces = new ArrayList<>();
                for (org.opencv.core.Rect r : found.toArray()) {
                    faces.add(new Face(new Rect(r.x, r.y, r.x + r.width, r.y + r.height)));
                }
                faces.sort((a, b) -> b.getBoundingBox().width() * b.getBoundingBox().height()
                        - a.getBoundingBox().width() * a.getBoundingBox().height());
                source.setResult(faces);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Does nothing here, unlike ML Kit, whose close releases the detector.
     */
    public void close() {
    }
}
