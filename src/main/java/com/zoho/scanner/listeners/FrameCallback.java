package com.zoho.scanner.listeners;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.zoho.scanner.camera.ZCameraView;
import com.zoho.scanner.cameratwo.ZCameraTwoView;
import com.zoho.scanner.model.ImageBitmapModel;
import com.zoho.scanner.xcamera.CameraXManager;
import com.zoho.scanner.zocr.RecognitionIntent;

import java.lang.ref.WeakReference;

/**
 * A consumer of camera frames registered with CameraManager (barcode reader, edge detector): it is
 * given each preview frame of whichever camera view runs, and the captured picture to crop.
 */
public interface FrameCallback {

    void onPreviewFrame(byte[] data, Camera camera, ZCameraView zCameraView);

    void onPreviewFrame(ZCameraTwoView zCameraTwoView);

    void onPreviewCameraXFrame(CameraXManager cameraXManager);

    void getCameraOnePreviewCallback(ZCameraView zCameraView);

    void getCameraTwoPreviewCallback(ZCameraTwoView zCameraTwoView);

    void getCameraXPreviewCallback(CameraXManager cameraXManager);

    void cancellingTimer();

    ImageBitmapModel getCameraCropPoints(Long imageID, int rotatedAngle, Bitmap croppedBitmap);

    void getEdgeDataCallback(RecognitionIntent pointsData, WeakReference zCameraViewWeakReference, boolean cropBitmap);

    void onDestroy();
}
