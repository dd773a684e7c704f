package com.zoho.scanner.listeners;

import android.util.Size;

import java.util.List;

/** Listeners the camera views call back as the preview and capture go on. */
public interface CameraListener {

    /** Told each blur score the camera2 preview computes. */
    interface BlurScoreListener {
        void onBlurScoreUpdated(boolean isBlurry, double score);
    }

    /** Told when the preview turns blurred or sharp. */
    interface BlurStateListener {
        void onBlurStateChanged(boolean isBlurry, double score);
    }

    /** Fired when the auto mode has framed a document and triggers the capture. */
    interface CameraAutoFrameTrigger {
        void OnFrameTrigger();
    }

    /** Asked to apply the flash state when the camera (re)opens. */
    interface CameraFlashListener {
        void onCameraFlashChanged(boolean flashOn);
    }

    /** Told that auto mode gave up and switched to manual capture. */
    interface CameraManualModeListener {
        void onManualModeChanged();
    }

    /** Told when a capture starts. */
    interface CaptureStateListener {
        void onCaptureStarted();
    }

    /** Told when the device turns steady or moving. */
    interface DeviceStabilityListener {
        void onStabilityChanged(boolean isStable);
    }

    /** Chooses the picture size from the sizes the camera offers. */
    interface PictureSizeListener {
        Size getPictureSize(List<Size> sizes);
    }

    /** Told when the camera2 preview has delivered its first frame. */
    interface CameraFrameReadyListener {
        void onFrameReady();
    }

    /** Told, with the document-change gate on, when the framed document changes or stays. */
    interface DocumentChangeListener {
        void onDocumentChanged(boolean changed);
    }
}
