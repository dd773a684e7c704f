/*
 * Declares the callback that receives the saved path of a cropped face.
 */
package com.zoho.bcr.facedetection;

public interface FaceDetectionListener {
    void onfaceDetected(String path);
}
