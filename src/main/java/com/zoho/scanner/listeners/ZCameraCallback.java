package com.zoho.scanner.listeners;

import android.graphics.Bitmap;

import com.zoho.scanner.model.BarcodeDataModel;
import com.zoho.scanner.model.ImageBitmapModel;

/** Callbacks by which the camera views hand on what they capture. */
public interface ZCameraCallback {

    /** Receives the captured picture (and its quick preview) or the reason the capture failed. */
    interface CameraImageCallback {
        void onImageCaptured(ImageBitmapModel imageModel);

        void onImageFailed(String errorMessage);

        void onPreviewImageCaptured(ImageBitmapModel imageModel);
    }

    /** Receives the captured picture as decoded, before any crop. */
    interface CameraRawImageCallBack {
        void onRawImageCaptured(Bitmap bitmap);
    }

    /** Receives each barcode read from the live preview. */
    interface BarcodeDataCallback {
        void barcodeSuccess(BarcodeDataModel barcodeDataModel);
    }

    /** Receives the path of a recorded video. */
    interface CameraxVideoCallBack {
        void onVideoRecorded(String path);
    }
}
