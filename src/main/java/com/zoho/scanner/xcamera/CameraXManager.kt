package com.zoho.scanner.xcamera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.widget.Chronometer
import android.widget.FrameLayout

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer

import com.zoho.scanner.camera.CameraManager
import com.zoho.scanner.listeners.CameraListener
import com.zoho.scanner.listeners.FrameCallback
import com.zoho.scanner.listeners.ZCameraCallback
import com.zoho.scanner.model.ImageBitmapModel
import com.zoho.scanner.utils.StorageUtil
import com.zoho.scanner.zocr.RecognitionIntent

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Central CameraX controller that orchestrates preview, capture, autofocus, and scan callbacks.
 *
 * This class handles all camera lifecycle operations including:
 * - Binding preview and video capture use cases
 * - Auto-focus and capture triggering
 * - Edge detection processing
 * - Flash and camera facing control
 * - Video recording integration
 * - Display rotation tracking
 *
 * The class maintains a background HandlerThread that runs the edge detection callback
 * off the main thread.
 */
class CameraXManager : CameraxPreview {

    /**
     * CameraX Preview use case that displays the camera feed on the texture view.
     *
     * Bound to the PreviewView's surface provider when camera use cases are bound.
     * Null if camera provider is unavailable.
     */
    private var preview: Preview? = null

    /**
     * Active [Camera] instance returned from the CameraX binding.
     *
     * Provides access to [Camera.cameraControl] for torch and focus operations.
     * Null until [bindCameraUseCases] completes successfully.
     */
    private var camera: Camera? = null

    /**
     * Use case that captures still photos.
     *
     * A call to [ImageCapture.takePicture] initiates the capture workflow.
     */
    @JvmField
    var imageCapture: ImageCapture? = null

    /**
     * Selected camera lens identifier.
     *
     * Values: [CameraSelector.LENS_FACING_BACK] (default) or [CameraSelector.LENS_FACING_FRONT].
     * Falls back to the front lens if no back camera is available.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    /**
     * Desired flash state.
     *
     * Values: [ImageCapture.FLASH_MODE_ON] or [ImageCapture.FLASH_MODE_OFF].
     * Defaults to OFF; updated by [setFlashEnabled].
     */
    private var flashState = ImageCapture.FLASH_MODE_OFF

    /**
     * Callback pipeline for delivering captured scans and errors.
     *
     * Set via [setImageCaptureCallback] and invoked from the image capture workflow.
     * May be null if no callback has been registered.
     */
    private var imageCaptureCallback: ZCameraCallback.CameraImageCallback? = null

    /**
     * Indicates whether a capture request is currently in progress.
     *
     * Used to prevent duplicate capture requests while the camera is already processing
     * a capture workflow. Set by [takePicture] and released by [mRollbackState].
     */
    @JvmField
    var isPicProgress = false

    /**
     * Tracks whether an autofocus request is in progress.
     *
     * Released 300 ms after [onTouch] starts the focus request.
     */
    var focusProgress = false

    /**
     * Flag that indicates if the automatic capture has already been triggered.
     *
     * Reset when rollback delay expires.
     */
    @JvmField
    var hasAutoCaptureTriggered = false

    /**
     * Counter for processed frames.
     *
     * Reset when rollback delay expires.
     */
    @JvmField
    var mFrameCount = 0

    /**
     * Reference to the display manager that surfaces rotation callbacks.
     *
     * Lazily initialized from the context's system services.
     */
    private val displayManager: DisplayManager by lazy {
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Identifier of the display currently hosting the preview.
     *
     * Initialized to -1 and set once the preview is laid out, before [setUpCamera].
     */
    @JvmField
    var displayId = -1

    /**
     * Whether the view was created for video recording.
     *
     * Null unless set through the video mode constructor.
     */
    private var isVideoModeOn: Boolean? = null

    /**
     * Dedicated worker thread for edge-detection operations.
     *
     * Started in [startCamera] and stopped in [pauseCamera] and [stopCamera] via [stopBackgroundThread].
     */
    private lateinit var mBackgroundThread: HandlerThread

    /**
     * Handler attached to [mBackgroundThread] for posting work.
     *
     * Initialized in [startBackgroundThread] after the thread is started.
     */
    lateinit var mBackgroundHandler: Handler

    /**
     * Scanner-level callback for barcode scan completion.
     */
    private var mBarcodeCallback: ZCameraCallback.BarcodeDataCallback? = null

    /**
     * Context used for permission checks, preferences and startup work.
     *
     * Initialized via [init] from the context passed to the constructors.
     */
    private lateinit var mContext: Context

    /**
     * Video capture use case for recording.
     *
     * Configured with [QualitySelector] for target quality and fallback behavior.
     */
    private var videoCapture: VideoCapture<Recorder>? = null

    /**
     * Device orientation listener for tracking sensor-based rotation hints.
     *
     * Initialized in [setupDeviceOrientationListener].
     */
    private var deviceOrientationListener: OrientationEventListener? = null

    /**
     * Active recording instance for video output.
     *
     * Null when not recording; cleared in [stopVideoRecording].
     */
    private var recording: Recording? = null

    /**
     * Android chronometer for recording timer display.
     */
    private var chronometer: Chronometer? = null

    /**
     * Offset in milliseconds for handling recording pause/resume.
     */
    private var pauseOffset: Long = 0

    /**
     * Flag indicating whether the chronometer is currently running.
     */
    private var running = false

    /**
     * Latest video recording event.
     *
     * [isVideoRecording] checks that it is not a [VideoRecordEvent.Finalize].
     */
    private var recordingState: VideoRecordEvent? = null

    /**
     * File path where video is stored during recording.
     *
     * Set when recording starts and used in [onVideoRecordEvent]
     * to deliver the path to [ZCameraCallback.CameraxVideoCallBack.onVideoRecorded].
     */
    private var setPathForVideoStore: String? = null

    /**
     * Callback for video recording completion.
     *
     * Invoked in [onVideoRecordEvent] when the recording is finalized.
     */
    private var videoCaptureCallBack: ZCameraCallback.CameraxVideoCallBack? = null

    fun getCameraXVideoCallBack(): ZCameraCallback.CameraxVideoCallBack? {
        return videoCaptureCallBack
    }

    fun setVideoCaptureCallBack(videoCaptureCallBack: ZCameraCallback.CameraxVideoCallBack) {
        this.videoCaptureCallBack = videoCaptureCallBack
    }

    fun getBarcodeDataCallback(): ZCameraCallback.BarcodeDataCallback? {
        return mBarcodeCallback
    }

    fun setBarcodeCallback(mBarcodeCallback: ZCameraCallback.BarcodeDataCallback) {
        this.mBarcodeCallback = mBarcodeCallback
    }

    /**
     * Triggers autofocus when a touch event happens on the preview.
     *
     * @param event - The raw touch event (not used).
     * @param tX - Touch point X coordinate.
     * @param tY - Touch point Y coordinate.
     */
    fun focusOnTouch(event: MotionEvent, tX: Float, tY: Float) {
        onTouch(tX, tY)
    }

    /**
     * Current camera mode stored in the scanner preferences.
     */
    var cameraMode: Int
        /**
         * Retrieves the current mode of the camera.
         *
         * @return - The current camera mode.
         */
        get() {
            return prefUtils.getCameraMode(mContext)
        }
        /**
         * Stores the camera mode and updates the overlay for it.
         *
         * @param mode - The desired camera mode.
         */
        set(mode) {
            // Persist the new camera mode.
            prefUtils.putCameraMode(mContext, mode)
            // Clear any pending autofocus overlay when the mode changes.
            mDrawView.focusDraw = false

            // Clears any detected outline from the previous mode before redrawing.
            setPath(null)
            invalidateDraw()
            configureModeCallbacks(mode)
        }

    private fun configureModeCallbacks(mode: Int) {
        stopAnimationDrawable()
        setCaptionInvisible()
        // Only mode 2 shows the animation and the caption. Every other mode leaves them hidden.
        if (mode == 2) {
            startAnimationDrawable()
            setCaptionVisible()
        }

        // Turn off the camera flash whenever switching modes to avoid an unexpected torch state.
        cameraFlashListener?.onCameraFlashChanged(false)
    }

    constructor(context: Context, videoMode: Boolean) : super(context) {
        init(context)
        isVideoModeOn = videoMode
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Wires up the camera pipeline once the view is ready.
     * We capture the [Context], register listeners, and wait inside [PreviewView.post] to read the display ID
     * after the layout pass. This ensures `display` is non-null before the camera is set up.
     */
    fun init(mContext: Context) {
        this.mContext = mContext
        cameraExecutor = Executors.newSingleThreadExecutor()
        // With a null handler, display callbacks arrive on the looper of the thread that calls
        // init.
        displayManager.registerDisplayListener(displayListener, null)

        setupDeviceOrientationListener()
        // post runs after the first layout pass, so display is attached and non-null when
        // onDisplayIdResolved reads it.
        getAutoFitTextureView().post { onDisplayIdResolved() }
    }

    private fun setupDeviceOrientationListener() {
        if (deviceOrientationListener == null) {
            deviceOrientationListener = object : OrientationEventListener(
                mContext, SensorManager.SENSOR_DELAY_UI
            ) {
                override fun onOrientationChanged(orientation: Int) {
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        return
                    }
                    // Sensor degrees turn clockwise while Surface rotations count the other way,
                    // so 90° maps to ROTATION_270 and 270° to ROTATION_90. Each band spans 90°
                    // around 0/90/180/270, so both 315..359 and 0..44 fall to ROTATION_0.
                    lastSensorSurfaceRotation = when (orientation) {
                        in 45..134 -> Surface.ROTATION_270
                        in 135..224 -> Surface.ROTATION_180
                        in 225..314 -> Surface.ROTATION_90
                        else -> Surface.ROTATION_0
                    }
                }
            }
            // If the sensor cannot report orientation, the listener is never enabled,
            // lastSensorSurfaceRotation stays -1, and captures use the display rotation.
            if (deviceOrientationListener!!.canDetectOrientation()) {
                deviceOrientationListener!!.enable()
            }
        }
    }

    /**
     * Opens the background HandlerThread and posts the edge detection callback onto [mBackgroundHandler].
     */
    private fun startBackgroundThread() {
        // A new HandlerThread is built on every call because a Java thread cannot be started again
        // after it quits. A freshly built thread is never alive, so the start branch runs each
        // time.
        mBackgroundThread = HandlerThread("CameraBackground")
        if (!mBackgroundThread.isAlive) {
            mBackgroundThread.start()
            mBackgroundHandler = Handler(mBackgroundThread.looper)
            mBackgroundHandler.post(edgeDetectionCallback)
        }
    }

    private var edgeDetectionCallback: Runnable = EdgeDetectionCallback(this)

    /**
     * Gracefully terminates the background thread.
     * [HandlerThread.quitSafely] lets pending work finish before the thread is joined.
     */
    private fun stopBackgroundThread() {
        // mBackgroundThread is lateinit, so calling pauseCamera or stopCamera before startCamera
        // throws UninitializedPropertyAccessException.
        if (mBackgroundThread.isAlive) {
            mBackgroundThread.quitSafely()
            try {
                // Blocks the calling thread until the looper has drained the messages already due,
                // including a running edge detection pass.
                mBackgroundThread.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts and resumes the CameraX lifecycle and launches the background thread.
     */
    fun startCamera() {
        cameraXLifeCycleOwner.onStart()
        cameraXLifeCycleOwner.onResumed()
        startBackgroundThread()
    }

    /**
     * Suspends camera work.
     * We stop the background thread, pause the lifecycle owner, stop any recording and turn the flash off.
     */
    fun pauseCamera() {
        // The edge detection thread is joined before the lifecycle pauses, so no detection pass is
        // still running when the camera stops delivering frames.
        stopBackgroundThread()
        cameraXLifeCycleOwner.onPause()
        stopVideoRecording()
        setFlashEnabled(false)
    }

    /**
     * Stops the camera pipeline.
     * This stops background processing, stops the CameraX lifecycle
     * and turns the flash off.
     */
    fun stopCamera() {
        stopBackgroundThread()
        cameraXLifeCycleOwner.onStop()
        setFlashEnabled(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cameraExecutor.isShutdown) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        displayManager.registerDisplayListener(displayListener, null)
        deviceOrientationListener?.let { if (it.canDetectOrientation()) it.enable() }
    }

    override fun onDetachedFromWindow() {
        cameraXLifeCycleOwner.onStop()
        cameraExecutor.shutdown()
        setFlashEnabled(false)
        displayManager.unregisterDisplayListener(displayListener)
        deviceOrientationListener?.disable()
        super.onDetachedFromWindow()
    }

    /**
     * Cached reference to [ProcessCameraProvider] so we can unbind/rebind use cases later.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Configures the CameraX pipeline using the lifecycle owner and the chosen lens.
     * - [ProcessCameraProvider.unbindAll] avoids leftovers from prior use cases.
     * - [CameraSelector] is built from the chosen lens facing.
     * - [Preview] and [VideoCapture] instances are created and bound to [cameraXLifeCycleOwner].
     */
    private fun bindCameraUseCases() {
        val metrics = metrics

        Log.d("Video", "Preview aspect ratio: ${aspectRatio(metrics.widthPixels, metrics.heightPixels)}")

        val resolution = Size(metrics.widthPixels, metrics.heightPixels)

        // The view must be attached here, because display is null on a detached view and this line
        // would throw.
        val rotation = getAutoFitTextureView().display.rotation
        // cameraProvider is set only inside the setUpCamera listener, so binding before that
        // listener runs throws.
        val currentCameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        preview = Preview.Builder().setTargetResolution(resolution)
            .setTargetRotation(rotation).build()

        val recorder = Recorder.Builder()
            .setQualitySelector(
                QualitySelector.from(
                    Quality.HIGHEST, FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
                )
            )
            .build()

        videoCapture = VideoCapture.withOutput(recorder)

        imageCapture = ImageCapture.Builder().setFlashMode(flashState)
            .setTargetRotation(rotation).build()

        try {
            // Clears every earlier binding so that switching lens in setCameraFacing can bind new
            // use cases. If binding fails, only a log entry is written and camera keeps its
            // earlier value.
            currentCameraProvider.unbindAll() // Unbind use cases before rebinding

            // COMPATIBLE makes the PreviewView render through a TextureView.
            getAutoFitTextureView().setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE)
            // Bind use cases to camera
            preview?.setSurfaceProvider(getAutoFitTextureView().surfaceProvider)
            camera = currentCameraProvider.bindToLifecycle(
                cameraXLifeCycleOwner, cameraSelector, preview, videoCapture, imageCapture
            )

        } catch (exc: Exception) {
            Log.e("Video", "Use case binding failed", exc)
        }
    }

    /**
     * Helper function to determine the aspect ratio based on the width and height.
     *
     * @param width - The width of the display.
     * @param height - The height of the display.
     * @return - The closest aspect ratio, which can be 4:3 or 16:9.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // The long side is divided by the short side, so portrait and landscape give the same
        // answer. For example, 1080x2400 gives 2.22, which is 0.44 from 16:9 and 0.89 from 4:3, so
        // 16:9 is chosen. A zero side gives Infinity, and the <= test then picks 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Lifecycle owner that hosts the CameraX bindings and is driven manually
     * through [startCamera], [pauseCamera] and [stopCamera].
     */
    private val cameraXLifeCycleOwner: CameraXLifecycle by lazy {
        CameraXLifecycle()
    }

    /**
     * Surface rotation derived from the orientation sensor, or -1 until the sensor reports one.
     */
    private var lastSensorSurfaceRotation: Int = -1

    /**
     * Extracts [DisplayMetrics] from the currently attached PreviewView display.
     */
    private val metrics: DisplayMetrics
        get() {
            return DisplayMetrics().also { getAutoFitTextureView().display.getRealMetrics(it) }
        }

    /**
     * Listener invoked when a display changes.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        override fun onDisplayChanged(changedDisplayId: Int) {
            val currentDisplayId = getAutoFitTextureView().display?.displayId ?: return
            // displayId is updated only when the changed display is the one hosting the preview
            // and its id differs from the stored one.
            if (currentDisplayId == changedDisplayId && currentDisplayId != this@CameraXManager.displayId) {
                this@CameraXManager.displayId = currentDisplayId
            }
        }
    }

    /**
     * Obtains the [ProcessCameraProvider], picks an available lens and binds the use cases.
     */
    fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(mContext)

        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            // The back lens is preferred. If neither lens exists, the exception is thrown inside
            // the listener on the main executor, not to the caller of setUpCamera.
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            bindCameraUseCases()
        }, getMainExecutor(mContext))
    }

    /**
     * Triggered once the PreviewView is laid out and has a display.
     */
    private fun onDisplayIdResolved() {
        displayId = getAutoFitTextureView().display.displayId
        setUpCamera()
    }

    /** Checks if the device has a back-facing camera. */
    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /** Checks if the device has a front-facing camera. */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    /** Checks if the active camera has a flash */
    private fun hasFlash(): Boolean {
        return camera?.cameraInfo?.hasFlashUnit() ?: false
    }

    /** Our custom camera executor which is used by the ImageCapture use case. */
    private lateinit var cameraExecutor: ExecutorService

    @JvmField
    var suggestFrameCount = 0

    /**
     * Handler() binds to the looper of the thread that constructs this view, so the rollback runs
     * on that thread.
     */
    private var resetProcess = Handler()
    private var mImageID: Long = 0
    var enableCrop = true
        private set

    fun enableCameraCropImage(enableCrop: Boolean) {
        this.enableCrop = enableCrop
    }

    private var enableEdge = true

    fun isEdgeEnable(): Boolean {
        return enableEdge
    }

    fun isEdgeEnabled(enableEdge: Boolean) {
        this.enableEdge = enableEdge
    }

    /**
     * Scan mode passed to edge detection for auto crop.
     */
    private val scanMode = 1

    /** Releases the capture, autofocus and frame counters after the given delay. */
    private fun mRollbackState(delayTime: Int) {

        // All four flags are released together after the delay. Until then, takePicture ignores
        // new requests because isPicProgress is still set.
        resetProcess.postDelayed({
            com.zoho.zlog.Log.d("ScanTracker", "postDelayed:resetting")
            isPicProgress = false
            hasAutoCaptureTriggered = false
            focusProgress = false
            mFrameCount = 0
        }, delayTime.toLong())
    }

    /**
     * Without a registered callback the request is dropped, and no capture state is taken.
     */
    fun takePicture() {
        if (imageCaptureCallback == null) return
        if (!isPicProgress) {
            mDrawView.focusDraw = false
            setPath(null)
            invalidateDraw()
            isPicProgress = true
            mAutoFrameTrigger?.OnFrameTrigger()
            captureImage()
        }
    }


    /** onImageCropped: Callback received after the image has gone through crop operations and processing*/
    @Synchronized
    fun onImageCropped(imageBitmapModel: ImageBitmapModel) {
        // Synchronized with processEdgeDetection, so a cropped image is not delivered while a
        // detection request is being dispatched.
        if (imageCaptureCallback != null) {
            sendToImageCaptureCallback(imageBitmapModel)
        }
    }

    /**Send the captured image data to the callback and release the capture state*/
    private fun sendToImageCaptureCallback(imageBitmapModel: ImageBitmapModel?) {
        if (imageCaptureCallback == null || imageBitmapModel == null) return
        // Carry the camera sensor's capture rotation forward via the model itself
        imageBitmapModel.setRotationDegrees(lastCaptureRotationDegrees)
        com.zoho.zlog.Log.d("ScanTracker", "onImageCaptured:" + imageBitmapModel.getImageID())
        imageCaptureCallback?.onImageCaptured(imageBitmapModel)
        // The capture state is released 100 ms after the image is delivered. Failures use the same
        // delay through setCameraErrorCall.
        mRollbackState(100)
    }

    fun previewCallback(imageBitmapModel: ImageBitmapModel) {
        // Stamps the id of the capture in progress so the preview matches the final image.
        imageBitmapModel.setImageID(mImageID)
        sendToPreviewCaptureCallback(imageBitmapModel)
    }

    private fun sendToPreviewCaptureCallback(imageBitmapModel: ImageBitmapModel) {
        if (imageCaptureCallback != null) {
            com.zoho.zlog.Log.d("ScanTracker", "onPreviewImageCaptured:" + mImageID)
            imageCaptureCallback?.onPreviewImageCaptured(imageBitmapModel)
        } else {
            // With no callback to receive them, these bitmaps have no other owner and are recycled
            // here.
            clearBitmap(imageBitmapModel.getUnCroppedBitmap())
            clearBitmap(imageBitmapModel.getCroppedBitmap())
        }
    }

    private fun captureImage() {
        // The millisecond timestamp tags both the preview image and the final capture, so a
        // receiver can pair the two.
        mImageID = System.currentTimeMillis()
        com.zoho.zlog.Log.d("ScanTracker", "takePicture:" + mImageID)
        if (getImageCaptureCallback() != null) {
            // In mode 1 the current preview frame is handed over at once as a preview image. Other
            // modes let the live frame callbacks pull the preview themselves.
            if (prefUtils.getCameraMode(mContext) == 1) {
                val model = ImageBitmapModel()
                model.setUnCroppedBitmap(getAutoFitTextureView().getBitmap())
                previewCallback(model)
            } else {
                val frameCallbackList = CameraManager.getInstance().getLiveFrameCallbacks()
                for (frameCallback in frameCallbackList) {
                    if (frameCallback != null) {
                        frameCallback.getCameraXPreviewCallback(this)
                    }
                }
            }
        }

        imageCapture?.let { it ->

            if (lastSensorSurfaceRotation >= 0 && deviceOrientationListener?.canDetectOrientation() == true) {
                it.targetRotation = lastSensorSurfaceRotation
            } else {
                getAutoFitTextureView().display?.let { display ->
                    it.targetRotation = display.rotation
                }
            }
            ImageCapture.Metadata().apply {

                isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT

            }

            it.takePicture(cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    try {
                        // Persist the physical sensor rotation so it travels with the captured model
                        lastCaptureRotationDegrees = image.imageInfo.rotationDegrees
                        if (getImageCaptureCallback() != null) {
                            val bitmap = imageProxyToBitmap(image)
                            com.zoho.zlog.Log.d("ScanTracker", "onPostExecute:" + mImageID)
                            if (cameraMode == 1) {
                                val imageBitmapModel = ImageBitmapModel()
                                // Store the rotated capture in the cache before handing it over
                                StorageUtil.storeRotatedCameraImageInCache(
                                    bitmap,
                                    { unCroppedBitmap, imageId, rotationDegrees ->

                                        try {
                                            imageBitmapModel.setUnCroppedBitmap(unCroppedBitmap)
                                            imageBitmapModel.setImageID(imageId)
                                            imageBitmapModel.setCropped(false)
                                            sendToImageCaptureCallback(imageBitmapModel)
                                        } catch (e: Exception) {
                                            Log.e(TAG, e.message ?: "")
                                            setCameraErrorCall("Camera already closed")
                                        } finally {
                                            // The source bitmap is recycled only for a non-zero
                                            // rotation. At zero rotation it is left untouched.
                                            if (rotationDegrees != 0) {
                                                clearBitmap(bitmap)
                                            }
                                        }
                                    },
                                    mImageID,
                                    image.imageInfo.rotationDegrees
                                )
                            } else {
                                // Other modes go through edge detection
                                processEdgeDetection(bitmap, mImageID, image.imageInfo.rotationDegrees)
                            }
                        }
                    } catch (e: Exception) {
                        // A null exception message is sent as an empty string.
                        setCameraErrorCall(e.message ?: "")
                    } finally {
                        // Closing the ImageProxy frees its buffer so CameraX can deliver further
                        // captures. The bytes were already copied into the bitmap.
                        image.close()
                    }
                    super.onCaptureSuccess(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    setCameraErrorCall(exception.message ?: "")
                    super.onError(exception)

                }
            })
        }
    }

    // Physical rotation (0/90/180/270) of the most recent sensor capture, in degrees
    private var lastCaptureRotationDegrees = 0

    @Synchronized
    fun processEdgeDetection(bitmap: Bitmap, mImageID: Long?, rotationDegree: Int) {
        setPath(null)
        invalidatePostDraw() // Ensure our postDraw overlay is also cleared
        // With crop enabled, edge data is requested asynchronously through getEdgeDataCallback,
        // with only a weak reference to this view. Otherwise crop points are computed
        // synchronously, and every non-null model is delivered at once.
        if (enableCrop) {

            val recognitionIntent = RecognitionIntent(
                bitmap
            )
            recognitionIntent.setImageID(mImageID)
            recognitionIntent.setContext(this@CameraXManager.mActivity.getApplicationContext())
            recognitionIntent.setScanMode(scanMode)
            recognitionIntent.setCameraTwoDegree(rotationDegree)
            val frameCallbackList: List<FrameCallback?> =
                CameraManager.getInstance().getLiveFrameCallbacks()

            for (frameCallback in frameCallbackList) {

                if (frameCallback != null) {
                    frameCallback.getEdgeDataCallback(
                        recognitionIntent,
                        WeakReference(this),
                        true
                    )
                }
            }

        } else {
            val frameCallbackList: List<FrameCallback?> =
                CameraManager.getInstance().getLiveFrameCallbacks()
            for (frameCallback in frameCallbackList) {
                if (frameCallback != null) {
                    val imageBitmapModel = frameCallback.getCameraCropPoints(
                        mImageID,
                        rotationDegree,
                        bitmap
                    )
                    if (imageBitmapModel != null) {
                        this@CameraXManager.sendToImageCaptureCallback(imageBitmapModel)
                    }
                }
            }
        }

    }


    fun setImageCaptureCallback(imageCaptureCallback: ZCameraCallback.CameraImageCallback?) {
        this.imageCaptureCallback = imageCaptureCallback
    }

    /**
     * Callback transmission: If any error occurs, it informs the image capture callback
     * and releases the capture state.
     */
    private fun setCameraErrorCall(message: String) {
        imageCaptureCallback?.onImageFailed(message)
        mRollbackState(100)
    }

    /**
     * Decodes the first plane of the Image Proxy into a Bitmap
     */
    private fun imageProxyToBitmap(image: ImageProxy): Bitmap {
        // Plane 0 holds the encoded capture bytes. If decoding fails, decodeByteArray returns
        // null, the non-null return type turns that into an exception, and onCaptureSuccess
        // reports it through setCameraErrorCall.
        val buffer: ByteBuffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Switches the lens when both back and front cameras exist.
     *
     * @param facing - 0 selects the back camera, any other value the front camera.
     */
    fun setCameraFacing(facing: Int) {
        try {
            // The lens changes only when both cameras exist. Otherwise the request is ignored and
            // the current binding stays.
            if (hasBackCamera() && hasFrontCamera()) {
                lensFacing = if (facing == 0) CameraSelector.LENS_FACING_BACK
                else CameraSelector.LENS_FACING_FRONT
                bindCameraUseCases()
            }
        } catch (cameraException: CameraInfoUnavailableException) {
            Log.d("CameraXManager", cameraException.message!!)
        }
    }

    fun setCaptionTitle(text: String?) {
        setMainCaption_text(text)
    }

    var edgeFrameQueue = 5
    fun getImageCaptureCallback(): ZCameraCallback.CameraImageCallback? {
        return imageCaptureCallback
    }

    fun setFlashListener(cameraFlashListener: CameraListener.CameraFlashListener) {
        this.cameraFlashListener = cameraFlashListener
    }

    private var cameraFlashListener: CameraListener.CameraFlashListener? = null


    /** Flash enabling. Setting true will enable flash and vice versa. */

    fun setFlashEnabled(flag: Boolean) {
        try {
            if (hasFlash()) {
                // In mode 2 the torch is driven directly. Other modes record flashState and drive
                // the torch of the video capture camera.
                if (cameraMode == 2) {
                    camera?.cameraControl?.enableTorch(flag)
                } else {
                    flashState = if (flag) ImageCapture.FLASH_MODE_ON
                    else ImageCapture.FLASH_MODE_OFF

                    if (isVideoModeOn == true && flag) {
                        videoCapture?.camera?.cameraControl?.enableTorch(flag)
                    } else {
                        videoCapture?.camera?.cameraControl?.enableTorch(flag)
                    }
                }
                // The preference is written only when the camera has a flash unit.
                prefUtils.putCameraFlashMode(mContext, flag)
            }
        } catch (cameraException: CameraInfoUnavailableException) {
            Log.d("CameraXManager", cameraException.message!!)
        }

    }

    /**
     * True once a recording event has arrived and until the Finalize event arrives, including
     * while the recording is paused.
     */
    val isVideoRecording: Boolean
        get() = recordingState != null && recordingState !is VideoRecordEvent.Finalize

    private fun onVideoRecordEvent(event: VideoRecordEvent) {

        this.recordingState = event
        if (event is VideoRecordEvent.Finalize) {
            event.outputResults.outputUri
            Log.d("event ", "event uri")
            setPathForVideoStore?.let {
                // The callback fires only when a path was stored, meaning a recording was started.
                videoCaptureCallBack?.onVideoRecorded(it)
                Log.d("event", "after stop")

            }
        }
    }

    private val captureListener = Consumer<VideoRecordEvent> { event ->
        onVideoRecordEvent(event)
    }

    @Throws(IOException::class)
    fun startVideoRecording(output_directory: String) {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Stops a second recording from starting while one is active.
            if (isVideoRecording) return
            val uuid = "${UUID.randomUUID()}.mp4"
            val mediaDir = File(output_directory)
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
            val file = File(output_directory, uuid)
            if (!file.exists()) file.createNewFile()
            val outputOptions = FileOutputOptions.Builder(file)
                .build()

            outputOptions.file.absolutePath.substring(
                outputOptions.file.absolutePath.lastIndexOf(".")
            )
            recording = videoCapture?.output?.prepareRecording(mContext, outputOptions)?.apply {
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    withAudioEnabled()
                }
            }?.start(getMainExecutor(mContext), captureListener)
            // The path is kept so the Finalize event can report it to videoCaptureCallBack.
            setPathForVideoStore = outputOptions.file.absolutePath
            startChronometer()
            Log.i("CameraX", "Recording started")
        } else {
            permissionException()
        }
    }

    private fun permissionException() {
        throw SecurityException(
            "Permission Not Granted",
            Throwable("Permission Not Granted for Camera , microphone , write External file")
        )
    }

    fun pauseVideoRecording() {

        recording?.pause()
        pauseChronometer()
    }

    fun resumeVideoRecording() {

        recording?.resume()
        startChronometer()
    }

    fun stopVideoRecording() {
        if (isVideoRecording) {
            // stop is skipped once the recording has finalized. The chronometer is reset in either
            // case.
            if (recordingState !is VideoRecordEvent.Finalize) {
                recording?.stop()
                recording = null
            }
            // Resetting also zeroes pauseOffset, so the next recording starts its timer from
            // 00:00.
            resetChronometer()

        }
    }


    private fun startChronometer() {
        if (!running) {
            // Moving the base back by pauseOffset continues the count. For example, pausing at 12
            // s sets the base 12 s before now, so the display resumes at 00:12.
            chronometer?.base = SystemClock.elapsedRealtime() - pauseOffset
            chronometer?.start()
            running = true
        }
    }

    private fun stopFrameLayout() {
        stopAnimationDrawable()
        setCaptionInvisible()
    }

    private fun startFrameLayout() {
        startAnimationDrawable()
        setCaptionVisible()
    }

    fun setupChronoMeter(params: FrameLayout.LayoutParams): Chronometer? {
        chronometer = Chronometer(mContext).apply {
            layoutParams = params
        }
        return chronometer
    }

    fun resetChronometer() {
        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.stop()
        pauseOffset = 0
        running = false
    }

    private fun pauseChronometer() {
        if (running) {
            chronometer?.stop()
            // Stores the elapsed time at pause. With no chronometer the offset is 0.
            pauseOffset = chronometer?.let { SystemClock.elapsedRealtime() - it.base } ?: 0L
            running = false
        }
    }

    private fun getMainExecutor(context: Context): Executor {
        // Context.getMainExecutor exists only from API 28. Older versions post to the main looper
        // through a Handler instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) context.mainExecutor
        else MainHandlerExecutor(Handler(context.mainLooper))
    }

    // Executor that posts tasks to the main thread's Handler
    private class MainHandlerExecutor constructor(private val mHandler: Handler) : Executor {
        override fun execute(command: Runnable) {
            // Handler.post returns false while the looper is quitting. The Executor contract
            // signals this with RejectedExecutionException.
            if (!mHandler.post(command)) {
                throw RejectedExecutionException(mHandler.toString() + " is shutting down")
            }
        }
    }

    companion object {

        private const val TAG = "CameraXManager"

        private const val RATIO_4_3_VALUE = 4.0 / 3.0

        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        private fun clearBitmap(bitmap: Bitmap?) {
            // Checks isRecycled first, so clearing the same bitmap twice does nothing the second
            // time.
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }
    private var mAutoFrameTrigger: CameraListener.CameraAutoFrameTrigger? = null
    private var needAutoCapture: Boolean = false

    fun setAutoFrameListener(mAutoFrameTrigger: CameraListener.CameraAutoFrameTrigger) {
        this.mAutoFrameTrigger = mAutoFrameTrigger
    }

    fun isNeedAutoCapture(): Boolean {
        return needAutoCapture
    }

    fun setAutoCapture(needAutoCapture: Boolean) {
        this.needAutoCapture = needAutoCapture
    }

    private fun onTouch(tX: Float, tY: Float) {

        // Set the focus circle visible and move it to the tap coordinates
        mDrawView.focusDraw = true
        mDrawView.setFocusView(tX.toInt(), tY.toInt())

        // Create a MeteringPoint at the tapped coordinates.
        val focusPoint = getAutoFitTextureView().meteringPointFactory.createPoint(tX, tY)
        // Focus on the tapped point and meter (expose) it to the same point
        val action =
            FocusMeteringAction.Builder(focusPoint, FocusMeteringAction.FLAG_AF).addPoint(
                    focusPoint, FocusMeteringAction.FLAG_AE)
                // Auto-cancel the focus/metering after 1 second to avoid stuck focus
                .setAutoCancelDuration(1, TimeUnit.SECONDS).build()

        // Trigger focus and metering on the camera
        camera?.cameraControl?.startFocusAndMetering(action)

        // Briefly show the focus indicator so the user sees feedback
        Handler().postDelayed({ focusProgress = false
            mDrawView.focusDraw = false
            mDrawView.invalidate()
                              }, 300)
    }
}
