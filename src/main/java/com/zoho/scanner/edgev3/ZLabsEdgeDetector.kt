/*
 * Detects a document's four corners in camera preview frames, draws them on a ZCameraTwoView, and
 * takes a picture automatically once the corners hold still over a run of frames; it then
 * re-detects corners on the full captured image and crops it. Preview frames enter through
 * onPreviewFrame, which lets only one coroutine on the Default dispatcher work at a time through
 * isProcessingFrame and folds frames that arrive meanwhile into pendingFrame. Each processed frame
 * replaces chosenPoints, the latest corners in view coordinates, which cropTextureViewFrame and
 * getCameraCropPoints read from other threads. After a capture the busy flag stays set until
 * cropImage or getCameraCropPoints clears it, so no preview frame is analysed in between.
 * onDestroy cancels the timer and coroutines, and ensureScope rebuilds the scope on the next
 * launch.
 */
package com.zoho.scanner.edgev3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.Camera
import com.zoho.scanner.camera.CameraManager
import com.zoho.scanner.camera.ZCameraView
import com.zoho.scanner.cameratwo.ZCameraTwoView
import com.zoho.scanner.cropview.zlabs.ZLabsImageEnhancer
import com.zoho.scanner.edgev3.cropper.ImageCropper
import com.zoho.scanner.edgev3.orientation.TextOrientationCorrector
import com.zoho.scanner.listeners.FrameCallback
import com.zoho.scanner.model.ImageBitmapModel
import com.zoho.scanner.model.PolygonBounds
import com.zoho.zlog.Log
import com.zoho.scanner.xcamera.CameraXManager
import com.zoho.scanner.zocr.RecognitionIntent
import com.zoho.scanner.zocr.ZohoOCRPreference
import com.zoho.scanner.zocr.ZohoScanEngine
import georegression.struct.point.Point2D_F64
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.opencv.android.OpenCVLoader

/**
 * [FrameCallback] that detects document edges with [ZLabsImageEnhancer], crops with
 * [ImageCropper], feeds [ZCameraTwoView.setDrawPoints], and handles auto-capture once
 * the detected bounds are stable.
 */
class ZLabsEdgeDetector(private val mContext: Context) : FrameCallback {
    /**
     * Last view seen by onPreviewFrame; cropImage falls back to it when the weak callback is empty
     * or holds another type.
     */
    private var zCameraTwoView: ZCameraTwoView? = null
    /**
     * True while a detection or capture pass owns the worker; set with compareAndSet so only one
     * pass runs at a time.
     */
    private val isProcessingFrame = AtomicBoolean(false)
    /**
     * Records that a frame arrived while busy, so the running loop takes one more frame instead of
     * queuing every arrival.
     */
    private val pendingFrame = AtomicBoolean(false)
    /**
     * Recent corner bounds in arrival order, oldest first; compareFrame and trimFrameQueue
     * together decide when the document counts as stable.
     */
    private val mFrameBoundsList = ArrayList<PolygonBounds>()
    @Volatile
    private var chosenPoints: ArrayList<Pair<Float, Float>> = ArrayList()
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings; onDestroy
     * cancels the job, after which ensureScope must replace it.
     */
    private var detectorJob: Job = SupervisorJob()
    private var detectorScope = CoroutineScope(detectorJob + Dispatchers.Default)

    /**
     * Lazy, so OpenCV is loaded on the first crop rather than at construction.
     */
    private val imageCropper: ImageCropper by lazy {
        ensureOpenCvLoaded()
        ImageCropper()
    }
    private val ocrPrefs: ZohoOCRPreference by lazy { ZohoOCRPreference() }

    private lateinit var zLabsImageEnhancer: ZLabsImageEnhancer

    /**
     * Registers this detector with CameraManager and reports engine start as soon as it is
     * constructed.
     */
    init {
        zLabsImageEnhancer = ZLabsImageEnhancer.getInstance(mContext)
        CameraManager.getInstance().addZLabsCallback(this)
        ZohoScanEngine.getInstance().initListener.onInitSuccess("EdgeV3 initiated successfully")
    }

    private var timer: Timer? = null

    companion object {
        private const val DETECT_MAX_SIDE = 360
        private const val DEFAULT_EDGE_FRAME_QUEUE = 5
        /**
         * Largest difference, in view pixels, any single corner coordinate may move between frames
         * and still count as stable.
         */
        private const val BETA36_STABILITY_PX = 5f
    }

    /**
     * Called right after the new bound was appended, so the element at size - 2 is the previous
     * frame. With three or fewer entries it reports unstable. A jump larger than the threshold
     * clears the history and restarts it with this bound alone, so stability needs an unbroken run
     * of close frames.
     */
    private fun compareFrame(bound: PolygonBounds): Boolean {
        if (mFrameBoundsList.size <= 2) return false
        val prevBoundFrame = mFrameBoundsList[mFrameBoundsList.size - 2]
        return if (cornersClose(prevBoundFrame, bound, BETA36_STABILITY_PX)) {
            true
        } else {
            mFrameBoundsList.clear()
            mFrameBoundsList.add(bound)
            false
        }
    }

    /**
     * Uses strict less-than on all eight coordinates: with threshold 5, a shift of 4.9 passes but
     * 5.0 fails.
     */
    private fun cornersClose(a: PolygonBounds, b: PolygonBounds, threshold: Float): Boolean {
        return abs(a.topLeftX - b.topLeftX) < threshold &&
            abs(a.topLeftY - b.topLeftY) < threshold &&
            abs(a.topRightX - b.topRightX) < threshold &&
            abs(a.topRightY - b.topRightY) < threshold &&
            abs(a.bottomRightX - b.bottomRightX) < threshold &&
            abs(a.bottomRightY - b.bottomRightY) < threshold &&
            abs(a.bottomLeftX - b.bottomLeftX) < threshold &&
            abs(a.bottomLeftY - b.bottomLeftY) < threshold
    }

    /**
     * Runs on the detector scope. It copies the captured bitmap, rotates the copy, applies
     * text-orientation correction, finds corners on that final image and crops it, then hands the
     * model to the view. Each intermediate bitmap is recycled as soon as a new one replaces it.
     */
    private fun cropImage(response: RecognitionIntent<*>?, callback: WeakReference<*>?, cropBitmap: Boolean) {
        try {
            val recognitionIntent = response ?: return
            val imageID = recognitionIntent.imageID
            val rotationDegree = recognitionIntent.cameraTwoDegree
            val capturedBitmap = recognitionIntent.objectToRecognize
            if (capturedBitmap !is Bitmap || capturedBitmap.isRecycled) {
                Log.d("ScanTracker", "cropImage bitmap condition false")
                return
            }
            // Works on a copy so the captured bitmap can be recycled at the end regardless of
            // which intermediate becomes final.
            val sourceBitmap = capturedBitmap.copy(capturedBitmap.config ?: Bitmap.Config.ARGB_8888, capturedBitmap.isMutable)

            val rotated = if (rotationDegree != 0) {
                val rotatedBitmap = rotateBitmap(sourceBitmap, rotationDegree)
                if (rotatedBitmap != null && rotatedBitmap != sourceBitmap) {
                    recycleQuietly(sourceBitmap)
                    rotatedBitmap
                } else {
                    sourceBitmap
                }
            } else {
                sourceBitmap
            }

            val orientedForStorage = TextOrientationCorrector.correctOrientation(rotated)
            val finalBitmap = if (orientedForStorage != rotated) {
                recycleQuietly(rotated)
                orientedForStorage
            } else {
                rotated
            }

            val imageBitmapModel = ImageBitmapModel()
            imageBitmapModel.imageID = imageID
            imageBitmapModel.setUnCroppedBitmap(finalBitmap)
            imageBitmapModel.setRotated(true)
            imageBitmapModel.setRotationDegrees(rotationDegree)
            // Corners come from the full-resolution final bitmap, not from the preview points, so
            // they match the rotated and oriented image. When nothing is detected the model stays
            // uncropped.
            detectLinesFromZLabsWithBitmap(finalBitmap)?.let {
                imageBitmapModel.setCropped(true)
                imageBitmapModel.croppedBitmap = imageCropper.cropImageWithPerceptiveTransformation(finalBitmap, it)
                imageBitmapModel.pointList = toPointList(it)
            }
            capturedBitmap.recycle()
            // The weak reference may be cleared or hold an unexpected type; in either case the
            // last preview view receives the result.
            when (val view = callback?.get()) {
                is ZCameraView -> view.onImageCropped(imageBitmapModel)
                is ZCameraTwoView -> view.onImageCropped(imageBitmapModel)
                else -> zCameraTwoView?.onImageCropped(imageBitmapModel)
            }
        } finally {
            // Releases the worker that processOnePreviewFrame left held after triggering a
            // capture.
            isProcessingFrame.set(false)
        }
    }

    /**
     * Detects the normalized quad and scales it to [fullBitmap] pixel dimensions for [ImageCropper].
     */
    private fun detectLinesFromZLabsWithBitmap(fullBitmap: Bitmap): ArrayList<Pair<Float, Float>>? {
        // Normalised corners are multiplied by the bitmap size; for example (0.5, 0.25) on a
        // 2000x1000 bitmap becomes (1000, 250).
        val normalized = zLabsImageEnhancer.detectNormalizedCorners(fullBitmap) ?: return null
        val corners = zLabsImageEnhancer.tightenCorners(normalized)
        val w = fullBitmap.width.toFloat()
        val h = fullBitmap.height.toFloat()
        return ArrayList(corners.map { (nx, ny) -> Pair(nx * w, ny * h) })
    }

    /**
     * On failure it still tries to load the native library by name directly.
     */
    private fun ensureOpenCvLoaded() {
        if (OpenCVLoader.initLocal()) {
            Log.v("EdgeV3Detector", "OpenCV initiated successful")
        } else {
            System.loadLibrary("opencv_java4")
            Log.v("EdgeV3Detector", "OpenCV initiated unsuccessful")
        }
    }

    /**
     * Recreates the job and scope after cancellation, so launches after onDestroy are not silently
     * dropped by a dead scope.
     */
    private fun ensureScope() {
        if (!detectorJob.isActive) {
            detectorJob = SupervisorJob()
            detectorScope = CoroutineScope(detectorJob + Dispatchers.Default)
        }
    }

    /**
     * One-shot timer, started at most once until cancellingTimer nulls it. The delay is
     * secondsAfterSwitch times 1000, so 3 gives 3000 ms. run executes on the Timer's own thread.
     */
    private fun maybeStartAutoSwitchTimer(view: ZCameraTwoView) {
        if (timer == null && view.isAutoSwitchManualEnabledInSeconds) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    view.setManualModeFromListener()
                }
            }, (view.secondsAfterSwitch * 1000).toLong())
        }
    }

    /**
     * Analyses one preview frame and returns true only when it started a capture. View calls run
     * on Main and detection runs on the caller's Default thread. The snapshot is owned here and
     * recycled in finally on every path.
     */
    private suspend fun processOnePreviewFrame(view: ZCameraTwoView): Boolean {
        val frame = withContext(Dispatchers.Main) {
            view.takeAnalysisFrame(DETECT_MAX_SIDE)
        } ?: return false

        val snapshot = frame.bitmap
        try {
            if (snapshot.isRecycled) return false
            val normalized = zLabsImageEnhancer.detectNormalizedCorners(snapshot)
            // No document: clear the corners, history and overlay, and re-arm auto-capture so the
            // next document can trigger it.
            if (normalized == null) {
                chosenPoints = ArrayList()
                mFrameBoundsList.clear()
                withContext(Dispatchers.Main) {
                    view.setDrawPoints(null, false)
                    view.hasAutoCaptureTriggered = false
                }
                view.documentDetected = false
                return false
            }
            val refined = zLabsImageEnhancer.tightenCorners(normalized)
            val viewPoints = toViewPoints(refined, frame.viewWidth, frame.viewHeight)
            val bounds = toPolygonBounds(viewPoints)
            chosenPoints = ArrayList(viewPoints)
            // While waiting for the current document to leave, the corners are still recorded and
            // the document is marked detected, but the overlay stays hidden and no capture is
            // considered.
            if (view.isAwaitingDocumentLeave) {
                withContext(Dispatchers.Main) { view.setDrawPoints(null, false) }
                view.documentDetected = true
                return false
            }
            withContext(Dispatchers.Main) { view.setDrawPoints(bounds, true) }
            maybeStartAutoSwitchTimer(view)

            mFrameBoundsList.add(bounds)
            trimFrameQueue(view.edgeFrameQueue)
            view.documentDetected = true
            // Stable means compareFrame passed and the history is full; with edgeFrameQueue 5 that
            // takes five frames in a row, each within the threshold of the one before.
            val stabilized = compareFrame(bounds) &&
                mFrameBoundsList.size == view.edgeFrameQueue
            val documentChanged = view.canAutoCaptureWithDocumentChangeGate()
            var autoCapture = view.isNeedAutoCapture() &&
                stabilized && !view.isPicProgress && !view.hasAutoCaptureTriggered &&
                documentChanged
            // The same conditions minus the document-change gate: the document is steady but
            // unchanged, so the view is told instead of capturing.
            if (view.isNeedAutoCapture() && stabilized && !view.isPicProgress &&
                !view.hasAutoCaptureTriggered && !documentChanged
            ) {
                view.notifyDocumentUnchanged()
            }
            if (!autoCapture) return false

            // Clears the history and sets hasAutoCaptureTriggered before the picture is taken, so
            // no second capture starts from the same run.
            mFrameBoundsList.clear()
            view.hasAutoCaptureTriggered = true
            var captured = false
            withContext(Dispatchers.Main) {
                view.takePicture()
                captured = view.isPicProgress
                // isPicProgress after takePicture tells whether a capture actually began; if not,
                // the trigger is re-armed so later stable frames can retry.
                if (!captured) view.hasAutoCaptureTriggered = false
            }
            return captured
        } finally {
            recycleQuietly(snapshot)
        }
    }

    private fun recycleQuietly(bitmap: Bitmap?) {
        try {
            if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns a new bitmap rotated about its origin, with filtering; the caller keeps ownership of
     * source.
     */
    private fun rotateBitmap(source: Bitmap, degree: Int): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Needs at least four points in TL, TR, BR, BL order; fewer throws IndexOutOfBoundsException.
     */
    private fun toPolygonBounds(points: ArrayList<Pair<Float, Float>>): PolygonBounds {
        val bounds = PolygonBounds()
        bounds.setTopLeftX(points[0].first)
        bounds.setTopLeftY(points[0].second)
        bounds.setTopRightX(points[1].first)
        bounds.setTopRightY(points[1].second)
        bounds.setBottomRightX(points[2].first)
        bounds.setBottomRightY(points[2].second)
        bounds.setBottomLeftX(points[3].first)
        bounds.setBottomLeftY(points[3].second)
        return bounds
    }

    private fun toViewPoints(
        normalized: ArrayList<Pair<Float, Float>>,
        viewWidth: Int,
        viewHeight: Int,
    ): ArrayList<Pair<Float, Float>> {
        val w = viewWidth.toFloat()
        val h = viewHeight.toFloat()
        return ArrayList(normalized.map { (nx, ny) -> Pair(nx * w, ny * h) })
    }

    /**
     * Drops the oldest bounds until the size fits; a queue size of zero or less falls back to
     * DEFAULT_EDGE_FRAME_QUEUE.
     */
    private fun trimFrameQueue(queueSize: Int) {
        val queue = if (queueSize > 0) queueSize else DEFAULT_EDGE_FRAME_QUEUE
        while (mFrameBoundsList.size > queue) {
            mFrameBoundsList.removeAt(0)
        }
    }

    override fun cancellingTimer() {
        Log.d("ScanTracker", "cancellingTimer")
        timer?.let {
            Log.d("ScanTracker", "timer cancelled")
            it.cancel()
        }
        // Nulling lets maybeStartAutoSwitchTimer schedule a fresh timer later.
        timer = null
    }

    /**
     * Crops the given preview bitmap with the last detected perspective corners.
     */
    fun cropTextureViewFrame(bitmap: Bitmap): ImageBitmapModel {
        val model = ImageBitmapModel()
        model.setUnCroppedBitmap(bitmap)
        // Read once into a local so a concurrent replacement cannot change the list between the
        // empty check and the crop. The points are in preview-view coordinates, so they line up
        // only with a bitmap of the view's size.
        val points = chosenPoints
        if (points.isNotEmpty()) {
            model.setCropped(true)
            model.croppedBitmap = imageCropper.cropImageWithPerceptiveTransformation(bitmap, points)
            model.pointList = toPointList(points)
        }
        return model
    }

    /**
     * Attaches the latest preview corners without cropping, after rotating and
     * orientation-correcting the capture; it always marks the model rotated and clears the busy
     * flag when done.
     */
    override fun getCameraCropPoints(imageID: Long?, rotation: Int, capturedBitmap: Bitmap?): ImageBitmapModel? {
        try {
            if (capturedBitmap == null || capturedBitmap.isRecycled) return null
            val imageBitmapModel = ImageBitmapModel()
            imageBitmapModel.imageID = imageID
            // Rotation yields a new bitmap, so the original is recycled and only the rotated one
            // is kept.
            val rotatedBitmap = if (rotation != 0) rotateBitmap(capturedBitmap, rotation) else capturedBitmap
            val bitmap = if (rotatedBitmap != null && rotatedBitmap != capturedBitmap) {
                capturedBitmap.recycle()
                rotatedBitmap
            } else {
                rotatedBitmap
            }
            val orientedBitmap = bitmap?.takeIf { !it.isRecycled }?.let { oriented ->
                val corrected = TextOrientationCorrector.correctOrientation(oriented)
                if (corrected != oriented) {
                    if (oriented != capturedBitmap) recycleQuietly(oriented)
                    corrected
                } else {
                    oriented
                }
            } ?: bitmap
            val points = chosenPoints
            if (points.isNotEmpty()) {
                imageBitmapModel.setCropped(true)
                imageBitmapModel.setRotated(true)
                imageBitmapModel.setUnCroppedBitmap(orientedBitmap)
                imageBitmapModel.pointList = toPointList(points)
            } else {
                imageBitmapModel.setCropped(false)
                imageBitmapModel.setRotated(true)
                imageBitmapModel.setUnCroppedBitmap(orientedBitmap)
            }
            return imageBitmapModel
        } finally {
            isProcessingFrame.set(false)
        }
    }

    override fun getCameraXPreviewCallback(manager: CameraXManager?) = Unit

    override fun getCameraOnePreviewCallback(view: ZCameraView?) {
        view ?: return
        // Only camera mode 2 is handled; other modes return without building a preview model.
        if (ocrPrefs.getCameraMode(view.context) != 2) return
        val texture = view.textureView.bitmap ?: return
        view.previewCallback(cropTextureViewFrame(texture))
    }

    override fun getCameraTwoPreviewCallback(twoView: ZCameraTwoView?) {
        twoView ?: return
        if (ocrPrefs.getCameraMode(twoView.context) != 2) return
        val texture = twoView.transformImage ?: return
        twoView.previewCallback(cropTextureViewFrame(texture))
    }

    override fun getEdgeDataCallback(
        response: RecognitionIntent<*>?,
        callback: WeakReference<Any>?,
        cropBitmap: Boolean,
    ) {
        // Cropping runs off the caller's thread; the scope is rebuilt first in case onDestroy
        // cancelled it.
        ensureScope()
        detectorScope.launch { cropImage(response, callback, cropBitmap) }
    }

    /**
     * Cancelling the job stops running coroutines at their next suspension point; the flags are
     * reset so a later frame can start a new pass.
     */
    override fun onDestroy() {
        cancellingTimer()
        detectorJob.cancel()
        mFrameBoundsList.clear()
        chosenPoints = ArrayList()
        pendingFrame.set(false)
        isProcessingFrame.set(false)
        TextOrientationCorrector.close()
    }

    override fun onPreviewCameraXFrame(manager: CameraXManager?) = Unit

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?, cameraView: ZCameraView?) = Unit

    override fun onPreviewFrame(cameraView: ZCameraTwoView?) {
        cameraView ?: return
        zCameraTwoView = cameraView
        if (ocrPrefs.getCameraMode(cameraView.context) != 2) return
        val awaitingDocumentLeave = cameraView.isAwaitingDocumentLeave
        // Skips when a picture is in progress, or when not waiting for the document to leave and
        // either auto-capture already fired or edge detection is off. While waiting for the
        // document to leave, frames run even after a trigger.
        if (cameraView.isPicProgress || (!awaitingDocumentLeave &&
                (cameraView.hasAutoCaptureTriggered || !cameraView.isEdgeEnable()))
        ) {
            return
        }

        // Busy: remember that a newer frame exists and let the running loop pick it up.
        if (!isProcessingFrame.compareAndSet(false, true)) {
            pendingFrame.set(true)
            return
        }

        ensureScope()
        detectorScope.launch {
            try {
                pendingFrame.set(false)
                var captured = processOnePreviewFrame(cameraView)
                // Keeps taking the newest pending frame while the same gating as above still
                // allows it.
                while (!captured) {
                    val canTakeFollowUp = pendingFrame.get() && !cameraView.isPicProgress &&
                        (cameraView.isAwaitingDocumentLeave ||
                            (!cameraView.hasAutoCaptureTriggered && cameraView.isEdgeEnable()))
                    if (!canTakeFollowUp) {
                        break
                    }
                    pendingFrame.set(false)
                    captured = processOnePreviewFrame(cameraView)
                }
                // After releasing the flag, rechecks pendingFrame to catch a frame that set it
                // between the last check and the release; compareAndSet stops a new onPreviewFrame
                // pass from running alongside.
                if (!captured) {
                    isProcessingFrame.set(false)
                    val canTakeFollowUp = pendingFrame.get() && !cameraView.isPicProgress &&
                        (cameraView.isAwaitingDocumentLeave ||
                            (!cameraView.hasAutoCaptureTriggered && cameraView.isEdgeEnable()))
                    if (canTakeFollowUp && isProcessingFrame.compareAndSet(false, true)) {
                        pendingFrame.set(false)
                        captured = processOnePreviewFrame(cameraView)
                        if (!captured) {
                            isProcessingFrame.set(false)
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure releases the worker so preview detection does not stall.
                Log.w("EdgeV3Detector", android.util.Log.getStackTraceString(ex))
                isProcessingFrame.set(false)
            }
        }
    }

    /** Converts corner pairs in TL, TR, BR, BL order to points, as used by [ImageCropper]. */
    fun toPointList(pairPoints: ArrayList<Pair<Float, Float>>): ArrayList<Point2D_F64> {
        // Keeps the input order and converts each coordinate to double.
        val pointList = ArrayList<Point2D_F64>()
        for (i in pairPoints.indices) {
            pointList.add(i, Point2D_F64(
                pairPoints[i].first.toDouble(),
                pairPoints[i].second.toDouble(),
            ))
        }
        return pointList
    }
}
