package com.zoho.scanner.xcamera

import com.zoho.scanner.camera.CameraManager

/**
 * Runs on CameraXManager's background thread: hands the current preview to every live frame
 * callback, then comes back after [FRAME_INTERVAL_MS] while the thread runs.
 */
class EdgeDetectionCallback(private val manager: CameraXManager) : Runnable {

    override fun run() {
        for (callback in CameraManager.getInstance().liveFrameCallbacks) {
            callback?.onPreviewCameraXFrame(manager)
        }
        manager.mBackgroundHandler.postDelayed(this, FRAME_INTERVAL_MS)
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 100L
    }
}
