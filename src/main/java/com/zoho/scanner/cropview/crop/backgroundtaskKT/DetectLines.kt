/*
 * Resolves crop corner points for a cropper's rotated bitmap on a background IO coroutine and
 * returns them through listener callbacks. Each detectEdges launches a coroutine that runs
 * detectEdgeOnBackground, which keeps points passed in by the caller or else asks the cropper's
 * detector for image-based or full-frame corners. The result is stored in the cropper's
 * autoDetectionPoints and then reported. The overloads do the same work for XCropper and
 * XCropperBg. If detection runs out of memory, the cropper regenerates its bitmap and detection
 * runs again from the regeneration callback.
 */
package com.zoho.scanner.cropview.crop.backgroundtaskKT

import com.zoho.scanner.cropview.crop.BitmapRegenerationListener
import com.zoho.scanner.cropview.crop.XCropper
import com.zoho.zlog.Log
import georegression.struct.point.Point2D_F32
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DetectLinesKT {

    /**
     * For detect the corner points asynchronously.
     */
    fun detectEdges(
        xCropper: XCropper,
        src: List<Point2D_F32>?,
        isNeedAutoEdge: Boolean,
        listener: EdgeDetectionListener
    ) {
        // The scope is created per call and not kept, so nothing here can cancel the job, and the
        // listener is invoked on an IO worker thread rather than the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            detectEdgeOnBackground(xCropper, src, isNeedAutoEdge, object : DetectEdgeBackgroundListener {
                override fun onSourcePointsDetected(points: List<Point2D_F32>?) {
                    Log.d("XCropper", "OnSourcePointsDetected.")
                    listener.onEdgeDetected(points)
                }
            })
        }
    }

    /**
     * For detect the corner points asynchronously.
     */
    fun detectEdges(
        xCropModel: XCropperBg,
        src: List<Point2D_F32>?,
        isNeedAutoEdge: Boolean,
        listener: EdgeDetectionListener
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            detectEdgeOnBackground(xCropModel, src, isNeedAutoEdge, object : DetectEdgeBackgroundListener {
                override fun onSourcePointsDetected(points: List<Point2D_F32>?) {
                    Log.d("XCropper", "OnSourcePointsDetected.")
                    listener.onEdgeDetected(points)
                }
            })
        }
    }

    /**
     * Must run with rotateBitmap already set, since the double-bang reads throw when it is null.
     */
    suspend fun detectEdgeOnBackground(
        xCropModel: XCropperBg,
        element: List<Point2D_F32>?,
        isNeedAutoEdge: Boolean,
        backgoundListener: DetectEdgeBackgroundListener
    ) {
        var source = element
        val width = xCropModel.rotateBitmap!!.width
        val height = xCropModel.rotateBitmap!!.height
        // Null means no points were supplied; a non-null list skips detection and is stored and
        // reported unchanged.
        if (source == null) {
            if (isNeedAutoEdge) {
                try {
                    source = xCropModel.detectorObject.getImageCorners(xCropModel.rotateBitmap!!.bitmap, width, height)
                } catch (outOfMemoryError: OutOfMemoryError) {
                    Log.d("ZCropper", "OutMemory Exception is being handled on edge detection. ${outOfMemoryError.message}")
                    // source is still null here because the assignment failed, so the retry from
                    // the regeneration callback detects again on the new bitmap; runBlocking lets
                    // that non-suspending callback call this suspend function.
                    xCropModel.generateBitmapForCurrentScaleRatio(object :
                        BitmapRegenerationListener {
                        override fun onBitmapRegenerated() {
                            runBlocking {
                                detectEdgeOnBackground(
                                    xCropModel,
                                    source,
                                    isNeedAutoEdge,
                                    backgoundListener
                                )
                            }
                        }
                    })
                    // Returning skips the store and the notification below, so the listener hears
                    // only from the retried call.
                    return
                }
            } else {
                // Without auto edge, the corners come from the bitmap's width and height alone.
                source = xCropModel.detectorObject.getFullCorners(width, height)
            }
        }
        // Stored before notifying, so a listener that reads the cropper sees the same points it
        // receives.
        xCropModel.autoDetectionPoints = source
        backgoundListener.onSourcePointsDetected(xCropModel.autoDetectionPoints)
    }

    /**
     * Same flow as the XCropperBg version, but rotateBitmap is read without a null assertion.
     */
    suspend fun detectEdgeOnBackground(
        xCropper: XCropper,
        element: List<Point2D_F32>?,
        isNeedAutoEdge: Boolean,
        backgoundListener: DetectEdgeBackgroundListener
    ) {
        var source = element
        val width = xCropper.rotateBitmap.width
        val height = xCropper.rotateBitmap.height
        if (source == null) {
            if (isNeedAutoEdge) {
                try {
                    source = xCropper.detectorObject.getImageCorners(xCropper.rotateBitmap.bitmap, width, height)
                } catch (outOfMemoryError: OutOfMemoryError) {
                    Log.d("ZCropper", "OutMemory Exception is being handled on edge detection. ${outOfMemoryError.message}")
                    xCropper.generateBitmapForCurrentScaleRatio(object :
                        BitmapRegenerationListener {
                        override fun onBitmapRegenerated() {
                            runBlocking {
                                detectEdgeOnBackground(
                                    xCropper,
                                    source,
                                    isNeedAutoEdge,
                                    backgoundListener
                                )
                            }
                        }
                    })
                    return
                }
            } else {
                source = xCropper.detectorObject.getFullCorners(width, height)
            }
        }
        xCropper.autoDetectionPoints = source
        backgoundListener.onSourcePointsDetected(xCropper.autoDetectionPoints)
    }

    /**
     * An interface for notifying the corner points detected.
     */
    interface DetectEdgeBackgroundListener {
        /**
         * Receives the points that detectEdgeOnBackground has just stored on the cropper.
         */
        fun onSourcePointsDetected(points: List<Point2D_F32>?)
    }

    interface EdgeDetectionListener {
        /**
         * Called from the IO coroutine with the final points, which may be null when detection
         * yields none.
         */
        fun onEdgeDetected(points: List<Point2D_F32>?)
    }
}
