/*
 * Runs a Camera2 camera in a FrameLayout: a TextureView shows the preview, a DrawView above draws
 * the document outline and focus marker, and a caption icon and text sit on top.
 * startCamera2Source creates the background thread; openCamera, onOpened, startPreview and
 * applyRepeatingRequest then run in that order. Each preview update feeds the frame-ready
 * listener, a periodic blur score and the live frame callbacks of the shared camera manager. A
 * JPEG capture is decoded off the main thread and either sent to those callbacks for cropping or
 * turned and delivered, after which the document-change gate can hold auto capture.
 */
package com.zoho.scanner.cameratwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.scanner.camera.DrawView;
import com.zoho.scanner.listeners.CameraListener;
import com.zoho.scanner.listeners.FrameCallback;
import com.zoho.scanner.listeners.ZCameraCallback;
import com.zoho.scanner.model.ImageBitmapModel;
import com.zoho.scanner.model.PolygonBounds;
import com.zoho.scanner.ratio.AspectRatio;
import com.zoho.scanner.utils.CameraUtils;
import com.zoho.scanner.zocr.RecognitionIntent;
import com.zoho.scanner.zocr.ZohoOCRPreference;
import com.zoho.zlog.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Camera2 camera view: a preview on a TextureView with the edge overlay, live frames handed to
 * the registered frame callbacks (barcode reader, edge detector), a blur score of the preview, the
 * document-change gate of auto capture, and the JPEG capture delivered as ImageBitmapModel.
 */
@SuppressLint("MissingPermission")
public class ZCameraTwoView extends FrameLayout {

    private static final String TAG = "ZCameraTwoView";
    /**
     * A Laplacian variance below this marks the frame blurry: a score of 45 sets frameBlurry true,
     * a score of 120 false.
     */
    private static final double BLUR_THRESHOLD = 60;

    /** A downscaled preview frame and the view size its coordinates map onto. */
    public static class AnalysisFrame {
        public final Bitmap bitmap;
        /**
         * The bitmap is scaled down but these hold the full view size, so a bitmap x maps to the
         * view as x * viewWidth / bitmap width.
         */
        public final int viewWidth;
        public final int viewHeight;

        AnalysisFrame(Bitmap bitmap, int viewWidth, int viewHeight) {
            this.bitmap = bitmap;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }
    }

    private final TextureView textureView;
    private final DrawView drawView;
    private final TextView captionView;
    private final ImageView captionIcon;
    /**
     * Holds the camera mode and the flash setting in preferences; getCameraMode reads the mode
     * from there, not from scanMode.
     */
    private final ZohoOCRPreference prefUtils = new ZohoOCRPreference();
    /**
     * Listener calls posted through it run on the main thread, whichever thread produced the
     * result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created by startCamera2Source and cleared by destroyCamera2Source; openCamera does nothing
     * while backgroundHandler is null.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CaptureRequest.Builder previewRequest;
    private ImageReader jpegReader;
    /**
     * Read from the camera in openCamera; onPictureTaken adds it to the EXIF degrees to turn the
     * picture.
     */
    private int sensorOrientation = 90;
    /**
     * Holds a Camera2 LENS_FACING constant, not the 0 or 1 that setCameraFacing takes.
     */
    private int cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
    private boolean flashOn;
    private AspectRatio aspectRatio = AspectRatio.getDefaultRatio();
    /**
     * The size the picture-size listener chose; null lets openCamera pick one with chooseSize.
     */
    private Size chosenPictureSize;
    private CameraListener.PictureSizeListener pictureSizeListener;
    /**
     * Raised by each closeCamera. An onOpened that sees a different value than when its open began
     * closes that stale device. Volatile because onOpened runs on the background thread.
     */
    private volatile int openGeneration;

    private ZCameraCallback.CameraImageCallback imageCaptureCallback;
    private ZCameraCallback.CameraRawImageCallBack cameraRawImageCallBack;
    private ZCameraCallback.BarcodeDataCallback barcodeDataCallback;
    private CameraListener.CameraFlashListener flashListener;
    private CameraListener.CameraAutoFrameTrigger autoFrameTrigger;
    private CameraListener.CameraManualModeListener manualModeListener;
    private CameraListener.BlurScoreListener blurScoreListener;
    private CameraListener.CameraFrameReadyListener frameReadyListener;
    private CameraListener.DocumentChangeListener documentChangeListener;

    /**
     * Passed to RecognitionIntent with each capture; setManualModeFromListener sets it to 1.
     */
    private int scanMode = 1;
    private boolean enableEdge;
    private boolean needAutoCapture;
    private boolean enableCrop = true;
    private boolean previewFreeze;
    private boolean doAnimate;
    private ArrayList animateMode = new ArrayList();
    private int edgeFrameQueue = 3;
    private boolean autoSwitchInFrames;
    private int frameAfterSwitch;
    private boolean autoSwitchInSeconds;
    private int secondsAfterSwitch;

    /**
     * isPicProgress blocks a second takePicture and tap focus until onImageCropped, a failed
     * capture or stopCamera2Source clears it.
     */
    public boolean isPicProgress;
    public boolean hasAutoCaptureTriggered;
    /**
     * Nothing in this class assigns it; isAwaitingDocumentLeave reads it to decide that the
     * captured document has left.
     */
    public boolean documentDetected;
    private boolean documentChangeGateEnabled;
    /**
     * Set after a gated capture; isAwaitingDocumentLeave clears it once no document is detected.
     */
    private boolean awaitingDocumentLeave;
    private double lastBlurScore;
    private boolean frameBlurry;
    /**
     * Makes the frame-ready listener fire once per open camera; closeCamera clears it.
     */
    private boolean frameReadySent;
    private int frameCount;
    /**
     * Timestamp that tags the quick preview and the final model of one capture, so the app can
     * pair them.
     */
    private long mImageID;

    public ZCameraTwoView(Context context) {
        super(context);
        textureView = new TextureView(context);
        // Views added later draw on top: the preview, then the outline overlay, then the caption
        // icon and text.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawView = new DrawView(context);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        captionView = new TextView(context);
        captionView.setTextColor(Color.WHITE);
        captionIcon = new ImageView(context);
        addView(captionIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(captionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Opening here only works after startCamera2Source created the background handler.
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // Returning true lets the TextureView release its SurfaceTexture; the camera is not
            // closed here.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            // Called for every new preview frame, which drives all live-frame analysis.
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                onPreviewFrame();
            }
        });
    }

    // ---- camera lifecycle -------------------------------------------------------------------

    public void startCamera2Source() {
        // The thread is created once and reused; a pause does not quit it, only
        // destroyCamera2Source does.
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("ZCameraTwo");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        // If the texture is not ready yet, onSurfaceTextureAvailable opens the camera later.
        if (textureView.isAvailable()) {
            openCamera();
        }
    }

    public void pauseCamera2Source() {
        // Pausing keeps isPicProgress and mImageID, unlike stopCamera2Source.
        cancelTimers();
        closeCamera();
        hasAutoCaptureTriggered = false;
    }

    public void stopCamera2Source() {
        // Also clears the capture flag and the image id, so a capture cut off by the stop cannot
        // block the next takePicture.
        cancelTimers();
        closeCamera();
        hasAutoCaptureTriggered = false;
        isPicProgress = false;
        mImageID = 0;
    }

    public void destroyCamera2Source() {
        stopCamera2Source();
        // quitSafely lets messages already queued on the thread run before it ends.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        // The live frame callbacks come from the scanner's own CameraManager singleton; the full
        // name avoids a clash with the imported Camera2 CameraManager.
        for (FrameCallback callback : com.zoho.scanner.camera.CameraManager.getInstance().getLiveFrameCallbacks()) {
            if (callback != null) {
                callback.onDestroy();
            }
        }
    }

    /**
     * Tells each live frame callback to cancel its timers before the camera closes.
     */
    private void cancelTimers() {
        for (FrameCallback callback : com.zoho.scanner.camera.CameraManager.getInstance().getLiveFrameCallbacks()) {
            if (callback != null) {
                callback.cancellingTimer();
            }
        }
    }

    /**
     * Returns the first camera with the wanted facing, else the first camera listed, else null
     * when the device has none.
     */
    private String chooseCamera(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == cameraFacing) {
                return id;
            }
        }
        String[] ids = manager.getCameraIdList();
        return ids.length > 0 ? ids[0] : null;
    }

    /**
     * Keeps sizes within 0.05 of the ratio and no wider than maxWidth, and takes the widest of
     * them. For a ratio of 1.333 and a cap of 4000, 4032x3024 is too wide, 1920x1080 (1.78) is off
     * ratio, and 3264x2448 wins. With no match, the first listed size is used.
     */
    private Size chooseSize(Size[] sizes, float ratio, int maxWidth) {
        Size best = null;
        if (sizes != null) {
            for (Size s : sizes) {
                if (Math.abs((float) s.getWidth() / s.getHeight() - ratio) < 0.05f && s.getWidth() <= maxWidth
                        && (best == null || s.getWidth() > best.getWidth())) {
                    best = s;
                }
            }
            if (best == null && sizes.length > 0) {
                best = sizes[0];
            }
        }
        return best;
    }

    private void openCamera() {
        // Returns early when a device is already open or the background thread is missing.
        if (cameraDevice != null || backgroundHandler == null) {
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = chooseCamera(manager);
            if (id == null) {
                sendFailure("No camera available");
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 90 : orientation;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Caps the JPEG picture at 4000 wide and the preview at 1920, both at the view's
            // aspect ratio, unless the listener already chose a picture size.
            Size picture = chosenPictureSize != null ? chosenPictureSize
                    : chooseSize(map == null ? null : map.getOutputSizes(ImageFormat.JPEG), aspectRatio.toFloat(), 4000);
            Size preview = chooseSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), aspectRatio.toFloat(), 1920);
            if (picture != null) {
                // The reader buffers up to two images; onJpegAvailable runs on the background
                // thread.
                jpegReader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 2);
                jpegReader.setOnImageAvailableListener(this::onJpegAvailable, backgroundHandler);
            }
            if (preview != null) {
                // The preview stream renders at this size into the texture.
                textureView.getSurfaceTexture().setDefaultBufferSize(preview.getWidth(), preview.getHeight());
            }
            // Captured now so that a closeCamera before onOpened is detected.
            final int generation = openGeneration;
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    if (generation != openGeneration) {
                        camera.close();
                        return;
                    }
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect only drops the device; unlike onError it sends no failure to
                    // the app.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    sendFailure("Camera error " + error);
                }
            }, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Could not open the camera", e);
            sendFailure(String.valueOf(e.getMessage()));
        }
    }

    private void startPreview() {
        try {
            // The JPEG reader surface must be one of the session outputs, or takePicture could not
            // target it later.
            Surface surface = new Surface(textureView.getSurfaceTexture());
            previewRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequest.addTarget(surface);
            List<Surface> outputs = jpegReader == null ? Arrays.asList(surface) : Arrays.asList(surface, jpegReader.getSurface());
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    // The first repeating request starts only once the session exists, so a flash
                    // set earlier takes effect here.
                    applyRepeatingRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    sendFailure("Camera preview could not start");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Could not start the preview", e);
        }
    }

    /**
     * Rebuilds the preview request with continuous autofocus and the current torch state; does
     * nothing before the session is configured.
     */
    private void applyRepeatingRequest() {
        if (session == null || previewRequest == null) {
            return;
        }
        try {
            previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequest.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            session.setRepeatingRequest(previewRequest.build(), null, backgroundHandler);
            if (flashListener != null) {
                // The flash listener hears the state on every call, including the first preview
                // start and each restart after a frozen capture.
                mainHandler.post(() -> flashListener.onCameraFlashChanged(flashOn));
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Could not update the preview", e);
        }
    }

    private void closeCamera() {
        // The generation is raised first, so a pending onOpened closes its device instead of using
        // it.
        openGeneration++;
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }
        // Lets the frame-ready listener fire again for the next open camera.
        frameReadySent = false;
    }

    // ---- live frames ------------------------------------------------------------------------

    private void onPreviewFrame() {
        if (!frameReadySent) {
            frameReadySent = true;
            if (frameReadyListener != null) {
                frameReadyListener.onFrameReady();
            }
        }
        // frameCount is never reset, so the blur score is computed on every fifth update: frames
        // 5, 10, 15 and so on.
        if (++frameCount % 5 == 0) {
            updateBlurScore();
        }
        for (FrameCallback callback : com.zoho.scanner.camera.CameraManager.getInstance().getLiveFrameCallbacks()) {
            if (callback != null) {
                callback.onPreviewFrame(this);
            }
        }
    }

    /** Variance of the Laplacian of a small grey preview frame: low values mean a blurred picture. */
    private void updateBlurScore() {
        // A 160x120 copy of the preview keeps the per-pixel loop cheap.
        Bitmap small = textureView.getBitmap(160, 120);
        if (small == null) {
            return;
        }
        int w = small.getWidth(), h = small.getHeight();
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        // The pixels are already copied into px, so the bitmap can be freed at once.
        small.recycle();
        double sum = 0, sumSq = 0;
        int n = 0;
        // Border pixels are skipped because their neighbours would fall outside the image: 158 x
        // 118 = 18644 pixels are measured.
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                // Four times the pixel minus its four neighbours: a flat area gives 0, an edge a
                // large value.
                int lap = 4 * grey(px[y * w + x]) - grey(px[y * w + x - 1]) - grey(px[y * w + x + 1])
                        - grey(px[(y - 1) * w + x]) - grey(px[(y + 1) * w + x]);
                sum += lap;
                sumSq += (double) lap * lap;
                n++;
            }
        }
        double mean = sum / n;
        // Variance as the mean of the squares minus the square of the mean: an even grey frame
        // gives every lap 0, a score of 0 and a blurry frame.
        lastBlurScore = sumSq / n - mean * mean;
        frameBlurry = lastBlurScore < BLUR_THRESHOLD;
        if (blurScoreListener != null) {
            blurScoreListener.onBlurScoreUpdated(frameBlurry, lastBlurScore);
        }
    }

    private static int grey(int c) {
        // Weighted luma with weights 299, 587 and 114 per thousand: white (255, 255, 255) gives
        // 255, and pure red gives 76.
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    /** The preview as shown, or null when the preview has no frame yet. */
    public Bitmap getTransformImage() {
        // A full-size bitmap at the view size, used as the quick preview in manual mode.
        return textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    /**
     * Both getters return the same TextureView.
     */
    public TextureView getAutoFitTextureView() {
        return textureView;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** A preview frame whose longer side is at most maxSide, with the view size it maps onto. */
    public AnalysisFrame takeAnalysisFrame(int maxSide) {
        if (!textureView.isAvailable() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The scale never rises above 1: for a 1080x1920 view and maxSide 480 it is 0.25, giving a
        // 270x480 bitmap.
        float scale = Math.min(1f, (float) maxSide / Math.max(getWidth(), getHeight()));
        Bitmap bitmap = textureView.getBitmap(Math.max(1, (int) (getWidth() * scale)), Math.max(1, (int) (getHeight() * scale)));
        return bitmap == null ? null : new AnalysisFrame(bitmap, getWidth(), getHeight());
    }

    public void setDrawPoints(PolygonBounds polygonBounds, boolean animate) {
        drawView.setDrawPoints(polygonBounds, animate);
    }

    public void setEdgeBorderPaint(Paint paint) {
        drawView.setEdgeBorderPaint(paint);
    }

    // ---- capture ----------------------------------------------------------------------------

    public void takePicture() {
        // Does nothing without an image callback or while a capture is in progress.
        if ((imageCaptureCallback == null && cameraRawImageCallBack == null) || isPicProgress) {
            return;
        }
        // The app gets a failure when the session, device or JPEG reader is missing.
        if (session == null || cameraDevice == null || jpegReader == null) {
            sendFailure("Camera is not ready");
            return;
        }
        // Flags are set before the request is sent, so a second tap or auto trigger is blocked
        // right away.
        hasAutoCaptureTriggered = true;
        isPicProgress = true;
        if (autoFrameTrigger != null) {
            autoFrameTrigger.OnFrameTrigger();
        }
        try {
            CaptureRequest.Builder capture = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            capture.addTarget(jpegReader.getSurface());
            // Orientation 0 asks for an unturned JPEG; onPictureTaken turns it later by the sensor
            // and EXIF degrees.
            capture.set(CaptureRequest.JPEG_ORIENTATION, 0);
            capture.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_SINGLE : CaptureRequest.FLASH_MODE_OFF);
            // With previewFreeze the preview stops while the picture is taken; onPictureTaken
            // starts it again.
            if (previewFreeze) {
                session.stopRepeating();
            }
            session.capture(capture.build(), null, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // A failed request clears both flags so capturing can be tried again.
            isPicProgress = false;
            hasAutoCaptureTriggered = false;
            sendFailure(String.valueOf(e.getMessage()));
        }
    }

    private void onJpegAvailable(ImageReader reader) {
        // acquireLatestImage drops older images, and null means nothing is pending. The bytes are
        // copied before close, because the plane buffer is invalid after the image is closed.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        byte[] jpeg;
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        } finally {
            image.close();
        }
        mainHandler.post(() -> onPictureTaken(jpeg));
    }

    /** Hands the preview on, then decodes, turns and (auto mode) crops the picture in the background. */
    public void onPictureTaken(byte[] jpeg) {
        // Runs on the main thread through the post in onJpegAvailable; the new timestamp becomes
        // this capture's id.
        mImageID = System.currentTimeMillis();
        if (previewFreeze) {
            applyRepeatingRequest();
        }
        if (imageCaptureCallback != null) {
            // Mode 1 shows the current preview at once; other modes leave the quick preview to the
            // live frame callbacks.
            if (prefUtils.getCameraMode(getContext()) == 1) {
                ImageBitmapModel model = new ImageBitmapModel();
                model.setUnCroppedBitmap(getTransformImage());
                previewCallback(model);
            } else {
                for (FrameCallback callback : com.zoho.scanner.camera.CameraManager.getInstance().getLiveFrameCallbacks()) {
                    if (callback != null) {
                        callback.getCameraTwoPreviewCallback(this);
                    }
                }
            }
        }
        final long imageID = mImageID;
        // A sensor at 90 with EXIF degrees of 0 gives 90, and 270 plus 180 gives 90 after the
        // modulo.
        final int rotation = (sensorOrientation + CameraUtils.getCamera1ExifRotationDegree(jpeg)) % 360;
        // Decoding and turning a full JPEG runs on the shared thread pool, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // Undecodable bytes end the capture, clear the progress flag and report a failure.
            if (bitmap == null) {
                mainHandler.post(() -> {
                    isPicProgress = false;
                    sendFailure("The picture could not be read");
                });
                return;
            }
            if (cameraRawImageCallBack != null) {
                // The raw callback gets its own mutable copy, apart from the bitmap that is
                // cropped or turned next.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                mainHandler.post(() -> cameraRawImageCallBack.onRawImageCaptured(copy));
            }
            // Outside mode 1 with cropping on, the decoded bitmap goes to every live frame
            // callback with the id and rotation.
            if (prefUtils.getCameraMode(getContext()) != 1 && enableCrop) {
                RecognitionIntent<Bitmap> intent = new RecognitionIntent<>(bitmap, scanMode, getContext());
                intent.setImageID(imageID);
                intent.setCameraTwoDegree(rotation);
                boolean sent = false;
                for (FrameCallback callback : com.zoho.scanner.camera.CameraManager.getInstance().getLiveFrameCallbacks()) {
                    if (callback != null) {
                        callback.getEdgeDataCallback(intent, new WeakReference<>(this), true);
                        sent = true;
                    }
                }
                // Once any callback took the intent, this task delivers nothing further itself.
                if (sent) {
                    return;
                }
            }
            // No cropping: the picture is turned here and delivered uncropped with its rotation
            // recorded.
            Bitmap turned = CameraUtils.getCameraRotateBitmap(bitmap, rotation);
            ImageBitmapModel model = new ImageBitmapModel();
            model.setImageID(imageID);
            model.setUnCroppedBitmap(turned);
            model.setRotated(rotation != 0);
            model.setRotationDegrees(rotation);
            mainHandler.post(() -> onImageCropped(model));
        });
    }

    /** Hands the quick preview of a capture to the app. */
    public void previewCallback(ImageBitmapModel model) {
        // Stamps the current capture id so the quick preview matches the final model.
        model.setImageID(mImageID);
        if (imageCaptureCallback != null) {
            mainHandler.post(() -> imageCaptureCallback.onPreviewImageCaptured(model));
        }
    }

    /** Hands the finished capture (cropped when a document was found) to the app. */
    public void onImageCropped(ImageBitmapModel model) {
        // Posted to the main thread, where the progress flag is cleared before the app hears of
        // the capture; with the gate on, auto capture then waits for the document to leave.
        mainHandler.post(() -> {
            isPicProgress = false;
            if (imageCaptureCallback != null) {
                imageCaptureCallback.onImageCaptured(model);
            }
            if (documentChangeGateEnabled) {
                awaitingDocumentLeave = true;
            }
        });
    }

    /**
     * Failures are delivered on the main thread and dropped when no image callback is set.
     */
    private void sendFailure(String message) {
        mainHandler.post(() -> {
            if (imageCaptureCallback != null) {
                imageCaptureCallback.onImageFailed(message);
            }
        });
    }

    public boolean focusOnTouch(MotionEvent event, float x, float y) {
        // A null event counts as a programmatic tap; only ACTION_DOWN of a real touch triggers
        // focus.
        if (event != null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (isPicProgress || session == null || previewRequest == null) {
            return false;
        }
        try {
            // Sends one capture with the autofocus trigger, then resets the builder to idle so
            // later repeating requests do not trigger again. x and y only place the focus marker.
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(previewRequest.build(), null, backgroundHandler);
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            drawView.setFocusView((int) x, (int) y);
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    // ---- document change gate ---------------------------------------------------------------

    public void setDocumentChangeGateEnabled(boolean enabled) {
        documentChangeGateEnabled = enabled;
        // Turning the gate off also drops a pending wait, so auto capture is free at once.
        if (!enabled) {
            awaitingDocumentLeave = false;
        }
    }

    public boolean isDocumentChangeGateEnabled() {
        return documentChangeGateEnabled;
    }

    /** True after a gated capture until the captured document has left the frame. */
    public boolean isAwaitingDocumentLeave() {
        // Has a side effect: once no document is detected while waiting, the wait ends and the
        // listener hears true.
        if (awaitingDocumentLeave && !documentDetected) {
            awaitingDocumentLeave = false;
            if (documentChangeListener != null) {
                documentChangeListener.onDocumentChanged(true);
            }
        }
        return awaitingDocumentLeave;
    }

    /** True when auto capture may fire: the gate is off or a new document came into the frame. */
    public boolean canAutoCaptureWithDocumentChangeGate() {
        // With the gate off this is true without calling isAwaitingDocumentLeave, so no change
        // event is sent.
        return !documentChangeGateEnabled || !isAwaitingDocumentLeave();
    }

    /**
     * Reports false, the counterpart of the true that isAwaitingDocumentLeave sends when the
     * document leaves.
     */
    public void notifyDocumentUnchanged() {
        if (documentChangeListener != null) {
            documentChangeListener.onDocumentChanged(false);
        }
    }

    public void setDocumentChangeListener(CameraListener.DocumentChangeListener listener) {
        documentChangeListener = listener;
    }

    // ---- settings ---------------------------------------------------------------------------

    public double getLastBlurScore() {
        return lastBlurScore;
    }

    public boolean isFrameBlurry() {
        return frameBlurry;
    }

    public void setBlurScoreListener(CameraListener.BlurScoreListener listener) {
        blurScoreListener = listener;
    }

    public void setFrameReadyListener(CameraListener.CameraFrameReadyListener listener) {
        frameReadyListener = listener;
    }

    public void setCamera2FlashEnable(boolean enable) {
        // The setting is saved in preferences and applied at once when a session exists, otherwise
        // at the next preview start.
        flashOn = enable;
        prefUtils.putCameraFlashMode(getContext(), enable);
        applyRepeatingRequest();
    }

    public void setFlashListener(CameraListener.CameraFlashListener listener) {
        flashListener = listener;
    }

    public void setCameraFacing(int facing) {
        // 1 selects the front camera and any other value the back camera; an unchanged facing does
        // nothing.
        int lensFacing = facing == 1 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        if (lensFacing != cameraFacing) {
            cameraFacing = lensFacing;
            // The old picture size belongs to the other camera, so the listener is asked again for
            // the new one before reopening.
            chosenPictureSize = null;
            if (pictureSizeListener != null) getAvailableSize(pictureSizeListener);
            closeCamera();
            startCamera2Source();
        }
    }

    public void setCameraRatio(AspectRatio ratio) {
        // Only read by openCamera, so the new ratio applies at the next open.
        aspectRatio = ratio;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
        // The mode is saved in preferences, which getCameraMode and onPictureTaken read, and the
        // old outline is cleared.
        prefUtils.putCameraMode(getContext(), scanMode);
        drawView.setDrawPoints(null);
    }

    public int getCameraMode() {
        return prefUtils.getCameraMode(getContext());
    }

    public void setImageCaptureCallback(ZCameraCallback.CameraImageCallback callback) {
        imageCaptureCallback = callback;
    }

    public void setCameraRawImageCallBack(ZCameraCallback.CameraRawImageCallBack callback) {
        cameraRawImageCallBack = callback;
    }

    public void setBarcodeCallback(ZCameraCallback.BarcodeDataCallback callback) {
        barcodeDataCallback = callback;
    }

    public ZCameraCallback.BarcodeDataCallback getBarcodeDataCallback() {
        return barcodeDataCallback;
    }

    public void setAutoCapture(boolean needAutoCapture) {
        this.needAutoCapture = needAutoCapture;
    }

    public boolean isNeedAutoCapture() {
        return needAutoCapture;
    }

    public void setAutoFrameListener(CameraListener.CameraAutoFrameTrigger listener) {
        autoFrameTrigger = listener;
    }

    public void autoSwitchToManualModeInFrame(boolean autoStart, int frame, CameraListener.CameraManualModeListener listener) {
        autoSwitchInFrames = autoStart;
        frameAfterSwitch = frame;
        manualModeListener = listener;
    }

    public void autoSwitchToManualModeInSec(boolean autoTimer, int seconds, CameraListener.CameraManualModeListener listener) {
        autoSwitchInSeconds = autoTimer;
        secondsAfterSwitch = seconds;
        manualModeListener = listener;
    }

    public boolean isAutoSwitchManualEnabledInSeconds() {
        return autoSwitchInSeconds;
    }

    public int getSecondsAfterSwitch() {
        return secondsAfterSwitch;
    }

    /** Auto mode gave up: the camera switches to manual capture and tells the listener. */
    public void setManualModeFromListener() {
        // Mode 1 is the manual mode that onPictureTaken checks; the listener hears of it after the
        // switch.
        setScanMode(1);
        if (manualModeListener != null) {
            manualModeListener.onManualModeChanged();
        }
    }

    public int getEdgeFrameQueue() {
        return edgeFrameQueue;
    }

    public void setEdgeFrameQueue(int edgeFrameQueue) {
        this.edgeFrameQueue = edgeFrameQueue;
    }

    public void isEdgeEnabled(boolean value) {
        enableEdge = value;
    }

    public Boolean isEdgeEnable() {
        return enableEdge;
    }

    public void enableCameraCropImage(Boolean enable) {
        enableCrop = enable;
    }

    public void setPreviewFreezeWhileCapture(boolean enable) {
        previewFreeze = enable;
    }

    public void setImagePreviewAnimate(boolean doAnimate, ArrayList animateMode) {
        this.doAnimate = doAnimate;
        this.animateMode = animateMode;
    }

    public void setCaptionTitle(String title) {
        captionView.setText(title);
    }

    public void setCaptionLayout(boolean visible) {
        captionView.setVisibility(visible ? VISIBLE : GONE);
        captionIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCaptionIcon(Drawable icon, boolean animate) {
        captionIcon.setImageDrawable(icon);
    }

    /** The listener picks the picture size from the camera's JPEG sizes; the capture uses it. */
    public void getAvailableSize(CameraListener.PictureSizeListener listener) {
        // Asks the listener to choose among the JPEG sizes of the camera with the current facing.
        // The choice is used at the next openCamera, not by a session already running.
        pictureSizeListener = listener;
        try {
            CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            String id = chooseCamera(manager);
            if (id == null) {
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                chosenPictureSize = listener.getPictureSize(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)));
            }
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Could not read the picture sizes", e);
        }
    }

    public Activity getActivity() {
        // Null when the view was created with a context that is not an Activity.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }
}
