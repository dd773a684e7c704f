package com.google.mlkit.vision.face;

/** STAND-IN for ML Kit's face detection entry (not served): gives the OpenCV-backed detector. */
public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
