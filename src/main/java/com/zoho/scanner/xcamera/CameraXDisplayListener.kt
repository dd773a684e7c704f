/*
 * Keeps CameraX still-capture rotation in step with the screen. When the display that the manager
 * tracks changes, its current rotation is copied to the manager's image capture use case. Events
 * for other displays, and all added and removed events, are ignored.
 */
package com.zoho.scanner.xcamera

import android.hardware.display.DisplayManager
import android.util.Log

internal class CameraXDisplayListener : DisplayManager.DisplayListener {

    constructor(manager: CameraXManager) {
        this.manager = manager
    }

    private val manager: CameraXManager

    override fun onDisplayAdded(displayId: Int) {
    }

    override fun onDisplayChanged(displayId: Int) {
        val autoFitTextureView = manager.autoFitTextureView

        if (displayId == this.manager.displayId) {
            Log.d("CameraXManager", "Rotation changed: " + autoFitTextureView.display.rotation)
            this.manager.imageCapture?.targetRotation = autoFitTextureView.display.rotation
        }
    }

    override fun onDisplayRemoved(displayId: Int) {
    }
}
