/*
 * Hosts a back-facing camera preview and turns a capture request into bitmaps handed to registered
 * callbacks. takePicture focuses first, and a successful focus fires the camera's picture
 * callback, onPictureTaken. That method hands out a quick preview bitmap, then starts ImageSaver
 * to decode the JPEG off the UI thread. From there the image is either rotated and delivered
 * directly or passed to the live frame callbacks for edge detection, whose results can return
 * through onImageCropped. The flags isPicProgress, focusProgress, hasAutoCaptureTriggered,
 * isAnimating and mFrameCount are shared across these steps and are cleared together by the
 * delayed runnable that mRollbackState posts.
 */
package com.zoho.scanner.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zoho.scanner.R;
import com.zoho.scanner.animation.ImageAnimation;
import com.zoho.scanner.listeners.CameraListener;
import com.zoho.scanner.listeners.FrameCallback;
import com.zoho.scanner.listeners.ZCameraCallback;
import com.zoho.scanner.model.ImageBitmapModel;
import com.zoho.scanner.ratio.AspectRatio;
import com.zoho.scanner.utils.CameraUtils;
import com.zoho.zlog.Log;
import com.zoho.scanner.utils.StorageUtil;
import com.zoho.scanner.zocr.RecognitionIntent;
import com.zoho.scanner.zocr.ZohoOCRPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ZCameraView is a Camera Viewer class, which will have all the required utils to scan a document and provide
 * it to the user. This Class will extend {@link CameraPreview}, and will hand back a {@link ImageBitmapModel} to
 * the registered {@link ZCameraCallback.CameraImageCallback}
 */
public class ZCameraView extends CameraPreview implements CameraSource.PictureCallback {
    public static final String TAG = "ZCameraView";
    /**
     * Starts at 5, but setEdgeFrameQueue stores a doubled value. For example, setEdgeFrameQueue(3)
     * leaves 6 here and setEdgeFrameQueue(0) leaves 10.
     */
    public int edgeFrameQueue = 5;
    private final static int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Zeroed by mRollbackState together with the capture flags, so each capture cycle starts
     * counting from 0.
     */
    public int mFrameCount = 0;
    public int suggestFrameCount = 0;
    /**
     * Set by focusOnTouch and cleared 200 ms after the focus result or by a rollback; while it is
     * true, further touch focus requests are ignored.
     */
    public boolean focusProgress;
    /**
     * Set by takePicture and cleared by a rollback or a failed focus; while it is true,
     * takePicture and focusOnTouch do nothing.
     */
    public boolean isPicProgress;
    /**
     * Set when a capture starts; cleared on stop, pause and every rollback.
     */
    public boolean hasAutoCaptureTriggered;
    ImageAnimation imageAnimation;
    /**
     * Set when a preview animation starts or when the live frame callbacks are asked for the mode
     * 2 preview. While it is true, the mode 1 path in ImageSaver and onImageCropped skip
     * delivering the final image.
     */
    boolean isAnimating;
    ImageSaver saver;
    /**
     * Capture time in milliseconds, used as the id of both the preview and the final image of one
     * capture; reset to 0 by stopCameraSource.
     */
    long mImageID;
    private boolean needAutoCapture = false;
    /**
     * Starts at 1, is changed by setScanMode, and is copied from the stored preference by
     * ImageSaver after each decode.
     */
    private int scanMode;
    private CameraSource mCameraSource;
    private Activity mActivity;
    /**
     * Read from the EXIF data of each captured JPEG before ImageSaver starts, then used for
     * rotation, edge detection and the delivered model.
     */
    private int pictureRotateDegree = 0;
    private boolean doAnimate;
    private CameraListener.CameraFlashListener cameraFlashListener;
    private CameraListener.CameraManualModeListener cameraManualModeListener;
    private CameraListener.CameraAutoFrameTrigger mAutoFrameTrigger;
    /**
     * Only stored and returned by this class, together with intervalSec and the two auto-switch
     * flags.
     */
    private int frame = 10;
    private int intervalSec = 5;
    private boolean autoSwitchManualInSec = false;
    private boolean autoSwitchManualInFrame = false;
    /**
     * Keeps the camera mode and flash state; getCameraMode reads the mode from here, so the stored
     * value, not the scanMode field, picks the branch in onPictureTaken and ImageSaver.
     */
    private ZohoOCRPreference prefUtils;
    private ZCameraCallback.CameraImageCallback imageCaptureCallback;
    private ZCameraCallback.CameraRawImageCallBack cameraRawImageCallBack;
    private ZCameraCallback.BarcodeDataCallback barcodeDataCallback;
    /**
     * Scan modes for which previewCallback animates the preview; it stays null until
     * setImagePreviewAnimate is called and is read only when doAnimate is true.
     */
    private ArrayList<Integer> animateMode;
    private boolean enableEdge = true;
    /**
     * Chooses between the RecognitionIntent path and the crop-points path in processEdgeDetection.
     */
    private Boolean enableCrop = true;
    boolean isEnablePreviewFreeze = false;
    /**
     * Bound to the looper of the thread that constructs the view; every rollback runnable is
     * posted here.
     */
    Handler resetProcess = new Handler();


    /**
     * The context must be an Activity, because init casts it and creates the camera source at
     * once.
     */
    public ZCameraView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // A non-Activity context throws ClassCastException here.
        mActivity = ((Activity) context);
        prefUtils = new ZohoOCRPreference();
        createCameraSource();
    }

    /**
     * Creates Instance for {@link CameraSource} with required camera preferences
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource() {

        // Without the camera permission, a toast is shown and the activity is asked to finish, and
        // the method still goes on to build the source.
        int rc = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), getContext().getString(R.string.user_permission_error), Toast.LENGTH_LONG).show();
            mActivity.finish();
        }

        // A new source always begins in mode 1.
        scanMode = 1;
        prefUtils = new ZohoOCRPreference();

        getResources().getDisplayMetrics();

        // The preview size and fps are requests, not guarantees.
        mCameraSource = new CameraSource.Builder(mActivity)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setFocusMode((Build.MANUFACTURER.equalsIgnoreCase(getResources().getString(R.string.samsung_device))) ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f).build();

        // Without Camera2 support, the stored mode is set to the field's value (1) and the stored
        // flash state to off, so getCameraMode starts in step with scanMode.
        if (!CameraUtils.isCamera2ApiSupported(getContext())) {
            prefUtils.putCameraMode(getContext(), scanMode);
            prefUtils.putCameraFlashMode(getContext(), false);
        }

    }

    /**
     * Starts Executing the camera Pipes from here
     */
    public void startCameraSource() {
        if (mCameraSource != null) {
            try {
                // The live frame callback is installed only when the source has none, so repeated
                // starts keep the existing one.
                if (mCameraSource.mCallback == null) {
                    enableLiveFrameRecognition();
                }
                start(mCameraSource);
            } catch (Exception e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Use to start camera on resume
     */
    public void resumeCameraSource() {
        if (mCameraSource != null) {
            try {
                if (mCameraSource.mCallback == null) {
                    enableLiveFrameRecognition();
                }
                // Resume differs from start only by setting safePicture on the source before
                // starting it.
                mCameraSource.safePicture = true;
                start(mCameraSource);
            } catch (Exception e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Stops Camera and Release Camera resources
     */
    public void stopCameraSource() {
        // Cancels the live-frame timers before releasing the camera. It then clears the trigger
        // flag and image id, and schedules a rollback 10 ms later to clear isPicProgress,
        // focusProgress and mFrameCount.
        cancelTimer();
        release();
        hasAutoCaptureTriggered = false;
        mImageID = 0;
        mRollbackState(10);
    }

    private void cancelTimer() {
        // The callbacks come from the CameraManager singleton's list; null entries are skipped.
        List<FrameCallback> mFrameCallbacks = CameraManager.getInstance().getLiveFrameCallbacks();
        for (FrameCallback frameCallback : mFrameCallbacks) {
            if (frameCallback != null) {
                frameCallback.cancellingTimer();
            }
        }
    }

    /**
     * Use to stop camera on pause
     */
    public void pauseCameraSource() {
        // Unlike stopCameraSource, this keeps mImageID and schedules no rollback, so isPicProgress
        // and focusProgress stay as they were.
        cancelTimer();
        release();
        hasAutoCaptureTriggered = false;
    }

    /**
     * Stops the camera and Release with all the resources of the ZCamera
     */
    public void destroyCameraSource() {
        stopCameraSource();
    }

    /**
     * Switches the Camera Preview to the given camera facing
     *
     * @param mFacing camera facing
     */
    public void setCameraFacing(int mFacing) {
        // Needs a non-null camera source. The camera restarts only when the facing actually
        // changes: stop, write the new facing straight into the source, then start through
        // startCameraSource.
        if (mCameraSource.getCameraFacing() != mFacing) {
            stop();
            mCameraSource.mFacing = mFacing;
            startCameraSource();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change fully stops and restarts the camera, which also schedules the 10
        // ms rollback.
        super.onConfigurationChanged(newConfig);
        stopCameraSource();
        startCameraSource();
    }

    /**
     * Decides overlay viewer based on the scan mode
     * Such as Overlay grid an all
     *
     * @param state Camera Current Action State state
     */
    private void configureModeCallbacks(int state) {
        // The animation and caption are always cleared first, so any mode other than 2 leaves them
        // hidden.
        stopAnimationDrawable();
        setCaptionInvisible();
        switch (state) {
            // Modes 2 and 3 force facing 0, the value of Camera.CameraInfo.CAMERA_FACING_BACK.
            case 3:
                setCameraFacing(0);
                break;
            case 2:
                setCameraFacing(0);
                startAnimationDrawable();
                setCaptionVisible();
                break;
            default:
                break;
        }
        // Every mode change reports the flash as off, matching setScanMode turning flash and torch
        // off.
        if (cameraFlashListener != null) {
            cameraFlashListener.onCameraFlashChanged(false);
        }

    }

    /**
     * Decides Action on Camera based on the current scan mode
     *
     * @param scanMode Camera Current Action State state
     */
    public void setScanMode(int scanMode) {

        // Nothing happens without a camera source. The overlay is configured before the field and
        // the stored mode change, and both the flash and the torch are written off, so the stored
        // flash state ends up false.
        if (mCameraSource != null) {
            cancelTimer();
            configureModeCallbacks(scanMode);
            this.scanMode = scanMode;
            setCameraMode(scanMode);
            setFlashMode(false);
            setTorchMode(false);
            mDrawView.focusDraw = false;
            setPath(null);
            invalidateDraw();
            if (cameraFlashListener != null) {
                cameraFlashListener.onCameraFlashChanged(false);
            }
        }
    }

    /**
     * Reads the persisted mode rather than the scanMode field; ImageSaver relies on this after
     * each decode.
     */
    public int getCameraMode() {
        return prefUtils.getCameraMode(getContext());
    }

    private void setCameraMode(int scanMode) {
        prefUtils.putCameraMode(getContext(), scanMode);
    }

    /**
     * Sets the status of {@link ZCameraCallback.CameraImageCallback}
     *
     * @param imageCaptureCallback Camera callBack
     */
    public void setImageCaptureCallback(ZCameraCallback.CameraImageCallback imageCaptureCallback) {
        this.imageCaptureCallback = imageCaptureCallback;
    }

    /**
     * @return {@link #imageCaptureCallback}
     */
    public ZCameraCallback.CameraImageCallback getImageCaptureCallback() {
        return imageCaptureCallback;
    }

    /**
     * Turns the flash on or off; outside capture mode the torch is used instead.
     *
     * @param flashMode true to turn the light on
     */
    public void setCameraFlash(boolean flashMode) {
        // Returns early only when flash is unsupported and no capture is running, so during a
        // capture the request always goes through.
        if (!getFlashSupported() && !isPicProgress) {
            return;
        }
        // Mode 1 uses FLASH_MODE_ON, which fires with the shot; every other mode uses the torch,
        // which stays lit in the preview.
        if (scanMode != 1) {
            setTorchMode(flashMode);
        } else {
            setFlashMode(flashMode);
        }

    }

    public boolean getFlashSupported() {

        // Reports false when no camera is open, when the current flash mode is null, when the
        // supported list is null or empty or holds only FLASH_MODE_OFF, or when reading the
        // parameters throws.
        try {
            Camera cam = mCameraSource.mCamera;

            if (cam == null) {
                return false;
            }

            Camera.Parameters parameters = cam.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Auto Capture image once Edge Detected is matched for {@link #mFrameCount} under {@link #edgeFrameQueue}
     *
     * @param needAutoCapture boolean if true will capture automatically
     * @see #getEdgeFrameQueue()
     * @see #takePicture()
     */
    public void setAutoCapture(boolean needAutoCapture) {
        this.needAutoCapture = needAutoCapture;
    }


    /**
     * Setting Mode will switch to Manual Mode if completes in
     * given frame count.
     *
     * @param frame     count to switch to Manual mode
     * @param autoStart enabling auto manual mode switch
     */
    public void autoSwitchToManualModeInFrame(boolean autoStart, int frame, CameraListener.CameraManualModeListener cameraManualModeListener) {
        autoSwitchManualInFrame = autoStart;
        this.frame = frame;
        this.cameraManualModeListener = cameraManualModeListener;
    }

    /**
     * Setting Mode will switch to Manual Mode if completes in
     * given timeline.
     *
     * @param autoTimer enable a timer for executing Auto Capture
     * @param seconds   time for executing Auto Capture
     */
    public void autoSwitchToManualModeInSec(boolean autoTimer, int seconds, CameraListener.CameraManualModeListener cameraManualModeListener) {
        this.autoSwitchManualInSec = autoTimer;
        this.intervalSec = seconds;
        this.cameraManualModeListener = cameraManualModeListener;
    }

    /**
     * Sets the listener notified when a picture capture is triggered
     *
     * @param listener Interface for call back
     */
    public void setAutoFrameListener(CameraListener.CameraAutoFrameTrigger listener) {
        mAutoFrameTrigger = listener;
    }

    /**
     *
     * @return whether captured images are cropped
     */
    public Boolean getEnableCrop() {
        return enableCrop;
    }

    /**
     * Number of Edge Frame Match to be satisfied.
     * Satisfying this threshold is mandatory for triggering Auto Capture
     *
     * @return Edge threshold
     */
    public int getEdgeFrameQueue() {
        return edgeFrameQueue;
    }

    /**
     * Update Edge Frame Match such that Camera can take picture automatically
     *
     * @param edgeFrameQueue frame match value, 0 selects the default
     */
    public void setEdgeFrameQueue(int edgeFrameQueue) {
        // Zero selects 5 before doubling; for example, 4 stores 8.
        this.edgeFrameQueue = (edgeFrameQueue == 0 ? 5 : edgeFrameQueue) * 2;
    }

    /**
     * @return current frame number set for Auto Manual Mode transition
     */
    public int getFrameAfterSwitch() {
        return frame;
    }

    /**
     * @return current second set for Auto Manual Mode transition
     */
    public int getSecondsAfterSwitch() {
        return intervalSec;
    }

    /**
     * @return current state of auto Capture enable mode in frames
     */
    public boolean isAutoSwitchManualEnabledInFrames() {
        return autoSwitchManualInFrame;
    }

    /**
     * @return current state of auto Capture enable mode in seconds
     */
    public boolean isAutoSwitchManualEnabledInSeconds() {
        return autoSwitchManualInSec;
    }

    /**
     * @return current state of auto Capture enable
     */
    public boolean isNeedAutoCapture() {
        return needAutoCapture;
    }

    private void setFlashMode(boolean onMode) {
        if (mCameraSource != null) {
            // Both this and setTorchMode persist the boolean, and both write FLASH_MODE_OFF when
            // false, so either one can turn the other's light off.
            mCameraSource.setFlashMode(onMode ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            prefUtils.putCameraFlashMode(getContext(), onMode);
        }
    }

    private void setTorchMode(boolean isOn) {
        if (mCameraSource != null) {
            mCameraSource.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            prefUtils.putCameraFlashMode(getContext(), isOn);
        }
    }

    /**
     * Trigger a Focus and takes Picture whenever after Focus is completed
     */
    public void takePicture() {
        // A capture needs at least one of the two image callbacks and no capture in progress. It
        // clears any focus indicator, locks the flags, notifies the trigger listener, then focuses
        // with capture requested.
        if ((getImageCaptureCallback() != null || cameraRawImageCallBack != null) && !isPicProgress) {
            mDrawView.focusDraw = false;
            setPath(null);
            invalidateDraw();
            hasAutoCaptureTriggered = true;
            isPicProgress = true;
            if (mAutoFrameTrigger != null) {
                mAutoFrameTrigger.OnFrameTrigger();
            }
            Log.d("ScanTracker", "Focus init");
            cameraFocus(true);
        }
    }

    /**
     * Focus Camera based on the event occurred and draw a focus Image
     *
     * @param e MotionEvent for getting positions
     * @param x position of ImageView
     * @param y position of the ImageView
     */
    public boolean focusOnTouch(MotionEvent e, float x, float y) {
        // Only ACTION_DOWN or a null event can start a focus; every other action returns false.
        if (e != null && e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Touch focus is ignored while a capture or another focus is running; on success the
        // indicator is drawn at the touch point.
        if (!isPicProgress && !focusProgress) {
            focusProgress = true;
            mDrawView.focusDraw = true;
            mDrawView.setFocusView((int) x, (int) y);
            cameraFocus(false);
            return true;
        }

        return false;
    }

    /**
     * CallBack for holding different {@link FocusListener.AutoFocusListener} call backs
     *
     * @param needCapture whether to take a picture after {@link FocusListener} completed
     */
    private void cameraFocus(boolean needCapture) {
        // A new FocusListener is created for each request. With needCapture, a successful focus
        // calls takePicture with this view as the PictureCallback, which leads to onPictureTaken.
        new FocusListener(getContext(), mCameraSource, new FocusListener.AutoFocusListener() {
            @Override
            public void onAutoFocus(boolean success) {
                if (needCapture) {
                    if (success) {
                        Log.d("ScanTracker", "capture init after focus");
                        mCameraSource.takePicture(null, ZCameraView.this);
                    } else {
                        // On a failed capture focus, isPicProgress is cleared at once, and
                        // setCameraErrorCall reports onImageFailed and rolls back after 100 ms.
                        Toast.makeText(getContext(), R.string.not_clear, Toast.LENGTH_SHORT).show();
                        isPicProgress = false;
                        setCameraErrorCall(getResources().getString(R.string.not_clear));
                    }
                } else {
                    // A plain touch focus only colours the indicator; the colour is cleared by
                    // setIndicatorSuccessorFailure.
                    if (success) {
                        setIndicatorSuccessorFailure(ContextCompat.getColor(getContext(), R.color.indicator_success_color));
                    } else {
                        setIndicatorSuccessorFailure(ContextCompat.getColor(getContext(), R.color.indicator_failure_color));
                    }
                }
            }
        });

    }

    /**
     * Updates the {@link FocusListener} indicator color
     *
     * @param color color respective color value of XML
     */
    public void setIndicatorSuccessorFailure(int color) {
        // The colour is shown for 200 ms. The posted runnable then hides the indicator and clears
        // focusProgress, which lets the next touch focus through.
        mDrawView.updateIndicatorColor(color);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawView.focusDraw = false;
                focusProgress = false;
                setPath(null);
                invalidateDraw();
            }
        }, 200);

    }

    /**
     * Requesting Camera Permission
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The permission is requested only when no rationale should be shown; in the other case
        // the method returns without requesting.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(mActivity, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }
    }


    /**
     * Handles the captured picture: hands a preview to the callbacks and
     * decodes the image in the background
     *
     * @param image picture taken from the camera
     */
    @Override
    public void onPictureTaken(byte[] image) {
        // This timestamp becomes the id of both the preview and the final image of this capture.
        mImageID = System.currentTimeMillis();
        Log.d("ScanTracker", "takePicture:" + mImageID);
        if (getImageCaptureCallback() != null) {
            // Manual (1) and badge (3) modes take their preview straight from the TextureView. The
            // auto-edge mode asks the live frame callbacks for it and marks an animation as running first.
            if (prefUtils.getCameraMode(getContext()) != 2) {
                ImageBitmapModel mBitmapModel = new ImageBitmapModel();
                TextureView view = getTextureView();
                // A snapshot of what the TextureView currently shows, used as an instant preview
                // before the JPEG is decoded.
                Bitmap unCropBitmap = view.getBitmap();
                mBitmapModel.setUnCroppedBitmap(unCropBitmap);
                previewCallback(mBitmapModel);
            } else {
                List<FrameCallback> mFrameCallbacks = CameraManager.getInstance().getLiveFrameCallbacks();
                for (FrameCallback mFrameCallback : mFrameCallbacks) {
                    if (mFrameCallback != null) {
                        // isAnimating is set before each non-null callback is asked, so a final
                        // image arriving through onImageCropped is held back while it is true.
                        isAnimating = true;
                        mFrameCallback.getCameraOnePreviewCallback(ZCameraView.this);
                    }
                }
            }
        }

        // Read before ImageSaver starts, because the task reads the rotation back from the view
        // field.
        pictureRotateDegree = CameraUtils.getCamera1ExifRotationDegree(image);
        saver = new ImageSaver(image, ZCameraView.this);
        // Runs on the shared thread pool, so decoding can overlap other AsyncTasks; the capture id
        // is the only parameter.
        saver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImageID);

    }

    public void previewCallback(ImageBitmapModel mBitmapModel) {
        // Stamps the model with the id of the current capture.
        mBitmapModel.setImageID(mImageID);
        if (isAnimationEnable()) {
            // animateMode holds boxed Integers, so the int scanMode is autoboxed for contains.
            if (animateMode.contains(scanMode)) {
                isAnimating = true;
                Bitmap unCropBitmap;
                // The cropped bitmap is preferred; the uncropped one is used only when no crop
                // exists.
                if (mBitmapModel.getCroppedBitmap() == null) {
                    unCropBitmap = mBitmapModel.getUnCroppedBitmap();
                } else {
                    unCropBitmap = mBitmapModel.getCroppedBitmap();

                }
                // A mutable copy is animated and later recycled by animateImage, so the bitmaps in
                // the model sent to the callback are left untouched.
                animateImage(unCropBitmap.copy(unCropBitmap.getConfig(), true));
            }
            sendToPreviewCaptureCallback(mBitmapModel);
        } else {
            sendToPreviewCaptureCallback(mBitmapModel);
        }
    }

    public void animateImage(final Bitmap imageBitmap) {
        // Created on first use and reused for later captures.
        if (imageAnimation == null) {
            imageAnimation = new ImageAnimation(getContext(), imageView);
        }
        imageAnimation.startImageAnimation(imageBitmap, new ImageAnimation.AnimationDoneListener() {
            @Override
            public void animationDone() {
                // The copy made in previewCallback is recycled and isAnimating is cleared only
                // when the animation finishes.
                clearBitmap(imageBitmap);

                Log.d("ScanTracker", "animationDone");
                isAnimating = false;
            }
        });
    }

    /**
     * Once processing is Completed waits the given milliseconds before resetting the capture state
     * In order to capture further
     */
    private void mRollbackState(int delayMillis) {
        // The four fields are cleared together after the delay. The callers use 0 ms after
        // decoding, 10 ms on stop, 100 ms on errors and raw-only captures, and 500 ms after a
        // final delivery.
        resetProcess.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("ScanTracker", "postDelayed:resetting");
                isPicProgress = false;
                hasAutoCaptureTriggered = false;
                focusProgress = false;
                mFrameCount = 0;
            }
        }, delayMillis);
    }

    /**
     * Reports a failure to the image callback and resets the capture state
     */
    private void setCameraErrorCall(String message) {
        // The failure is reported first, then capture is unlocked 100 ms later.
        if (imageCaptureCallback != null) {
            imageCaptureCallback.onImageFailed(message);
        }
        mRollbackState(100);
    }

    /**
     * Recycles the bitmap if it is not recycled yet
     *
     * @param mBitmapData bitmap object of interest
     */
    private void clearBitmap(Bitmap mBitmapData) {
        // Null and already-recycled bitmaps are skipped, so this can be called twice on the same
        // bitmap.
        if (mBitmapData != null && !mBitmapData.isRecycled()) {
            mBitmapData.recycle();
        }
    }

    /**
     * Cancels the timers of the live frame callbacks before the view is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        // Timers are cancelled before the superclass detaches.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Sending Image to the given {@link ZCameraCallback.CameraImageCallback}
     *
     * @param bitmapModel bitmap Object
     */
    private void sendToImageCaptureCallback(ImageBitmapModel bitmapModel) {
        // The rotation is written only when a callback exists and the model is non-null, but the
        // 500 ms rollback is always scheduled.
        if (getImageCaptureCallback() != null) {
            if (bitmapModel != null) {
                bitmapModel.setRotationDegrees(pictureRotateDegree);
                Log.d("ScanTracker", "onImageCaptured:" + bitmapModel.getImageID());
                getImageCaptureCallback().onImageCaptured(bitmapModel);
            }
        }
        mRollbackState(500);
    }

    private void sendToPreviewCaptureCallback(ImageBitmapModel bitmapModel) {
        // With no callback, nobody else will take the preview bitmaps, so both are recycled here.
        // isAnimating is cleared in either case.
        if (getImageCaptureCallback() != null) {
            Log.d("ScanTracker", "onPreviewImageCaptured:" + mImageID);
            getImageCaptureCallback().onPreviewImageCaptured(bitmapModel);
        } else {
            clearBitmap(bitmapModel.getUnCroppedBitmap());
            clearBitmap(bitmapModel.getCroppedBitmap());
        }
        isAnimating = false;
    }

    /**
     * Post Background processing on {@link #takePicture()} output
     */
    private static class ImageSaver extends AsyncTask<Long, Void, Bitmap> {
        WeakReference<ZCameraView> zCameraViewWeakReference;

        long imgId = 0;
        private final byte[] mImage;

        ImageSaver(byte[] image, ZCameraView zCameraView) {
            mImage = image;
            zCameraViewWeakReference = new WeakReference<>(zCameraView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("WrongThread")
        @RequiresApi
        protected Bitmap doInBackground(final Long... imageId) {
            // Only the first id passed to executeOnExecutor is used.
            imgId = imageId[0];

            if (mImage != null) {
                // Decodes the full-size JPEG off the UI thread. decodeByteArray returns null on
                // bad data, and the resulting exception in the try below is reported through
                // setCameraErrorCall.
                final Bitmap mBitmapData = BitmapFactory.decodeByteArray(mImage, 0, mImage.length);
                final ZCameraView cameraView = zCameraViewWeakReference.get();
                // If the view has been collected, the task ends without any rollback or callback.
                if (cameraView == null) {
                    return null;
                }

                try {

                    // Unlocks capture as soon as the image is decoded, so a new picture can be
                    // taken while this one is still being processed.
                    getActivity(cameraView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rollbackState(cameraView, 0);
                        }
                    });

                    // Runs on the background thread and copies the stored mode into the scanMode
                    // field, which processEdgeDetection then reads.
                    setScanModeFor(cameraView, cameraView.getCameraMode());

                    if (getCameraRawImageCallBack(cameraView) != null) {
                        // The raw callback gets its own mutable copy, so recycling mBitmapData
                        // later cannot affect it.
                        getCameraRawImageCallBack(cameraView).onRawImageCaptured(mBitmapData.copy(mBitmapData.getConfig(), true));
                        // With only a raw callback, nothing else will roll back, so capture is
                        // unlocked after 100 ms.
                        if (getImageCaptureCallbackFor(cameraView) == null) {
                            rollbackState(cameraView, 100);
                        }
                    }

                    if (getImageCaptureCallbackFor(cameraView) == null) {
                        return null;
                    }
                    Log.d("ScanTracker", "onPostExecute:" + imgId);

                    int mode = cameraView.getCameraMode();
                    // Mode 1 skips edge detection. The bitmap is rotated and cached by
                    // StorageUtil, and the result is delivered only when no animation is running.
                    if (mode == 1) {
                        final ImageBitmapModel bitmapModel = new ImageBitmapModel();
                        StorageUtil.storeRotatedCameraImageInCache(mBitmapData, new StorageUtil.ImageBitmapRotatedCallBack() {
                            @Override
                            public void onImageRotated(Bitmap rotatedBitmap, Long imageId, int rotationDegree) {
                                try {
                                    bitmapModel.setUnCroppedBitmap(rotatedBitmap);
                                    bitmapModel.setImageID(imageId);
                                    bitmapModel.setCropped(false);
                                    if (!cameraView.isAnimating) {
                                        sendToImageCaptureCallbackFor(cameraView, bitmapModel);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                    // Any exception while filling or delivering the model is
                                    // reported with a fixed message, which also schedules the 100
                                    // ms rollback.
                                    setCameraErrorCallFor(cameraView, "Camera already closed");
                                } finally {
                                    // the decoded original is no longer needed once a rotated copy exists
                                    if (getPictureRotateDegree(cameraView) != 0) {
                                        recycleBitmap(cameraView, mBitmapData);
                                    }
                                }

                            }
                        }, imgId, getPictureRotateDegree(cameraView));
                    } else {
                        // Every mode other than 1 goes through processEdgeDetection with the
                        // unrotated decoded bitmap and the capture id.
                        processEdgeDetectionFor(cameraView, mBitmapData, imgId);
                    }

                } catch (Exception e) {
                    // On any failure the decoded bitmap is recycled and the exception message is
                    // sent to onImageFailed.
                    recycleBitmap(cameraView, mBitmapData);
                    setCameraErrorCallFor(cameraView, e.getMessage());
                }

                return null;
            } else {
                // A null image cancels the task, so AsyncTask calls onCancelled instead of
                // onPostExecute.
                cancel(true);
                return null;
            }
        }


        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);

        }
    }

    /**
     * These static helpers let the static ImageSaver reach the view's private members through the
     * strong reference it took from the weak one.
     */
    private static void recycleBitmap(ZCameraView cameraView, Bitmap mBitmapData) {
        cameraView.clearBitmap(mBitmapData);
    }

    private static void processEdgeDetectionFor(final ZCameraView cameraView, Bitmap mBitmapData, Long imageId) {
        cameraView.processEdgeDetection(mBitmapData, imageId);
    }

    private static void setCameraErrorCallFor(ZCameraView cameraView, String message) {
        cameraView.setCameraErrorCall(message);
    }

    private static void rollbackState(ZCameraView cameraView, int delayMillis) {
        cameraView.mRollbackState(delayMillis);
    }

    /**
     * Called from the background thread; it writes the field with no synchronization.
     */
    private static void setScanModeFor(ZCameraView cameraView, int cameraMode) {
        cameraView.scanMode = cameraMode;
    }


    private static void sendToImageCaptureCallbackFor(ZCameraView cameraView, ImageBitmapModel bitmapData) {
        cameraView.sendToImageCaptureCallback(bitmapData);
    }


    /**
     * Called on the ImageSaver thread, so the redraw after clearing the path is posted to the UI
     * thread.
     */
    private void processEdgeDetection(final Bitmap mBitmapData, final Long imgId) {
        setPath(null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateDraw();
            }
        });
        // With crop enabled, each non-null live callback gets a RecognitionIntent carrying the id,
        // application context, scan mode, EXIF rotation and animation flag, plus a weak reference
        // to this view.
        if (getEnableCrop()) {
            RecognitionIntent<Bitmap> mIntent = new RecognitionIntent<Bitmap>(mBitmapData);
            mIntent.setImageID(imgId);
            mIntent.setContext(mActivity.getApplicationContext());
            mIntent.setScanMode(scanMode);
            mIntent.setCameraTwoDegree(pictureRotateDegree);
            mIntent.setNeedPreviewAnimation(isAnimationEnable());
            List<FrameCallback> mFrameCallbacks = CameraManager.getInstance().getLiveFrameCallbacks();
            for (FrameCallback mFrameCallback : mFrameCallbacks) {
                if (mFrameCallback != null) {
                    mFrameCallback.getEdgeDataCallback(mIntent, new WeakReference<CameraPreview>(ZCameraView.this), false);
                }
            }
        } else {
            // With crop disabled, each callback is asked synchronously for crop points. Every
            // non-null result is delivered, and each delivery schedules its own 500 ms rollback.
            List<FrameCallback> mFrameCallbacks = CameraManager.getInstance().getLiveFrameCallbacks();
            for (FrameCallback mFrameCallback : mFrameCallbacks) {
                if (mFrameCallback != null) {
                    ImageBitmapModel cropPointsModel = mFrameCallback.getCameraCropPoints(imgId, pictureRotateDegree, mBitmapData);
                    if (cropPointsModel != null) {
                        sendToImageCaptureCallback(cropPointsModel);
                    }
                }
            }
        }
    }

    private static int getPictureRotateDegree(ZCameraView cameraView) {
        return cameraView.pictureRotateDegree;
    }

    private static ZCameraCallback.CameraRawImageCallBack getCameraRawImageCallBack(ZCameraView cameraView) {
        return cameraView.cameraRawImageCallBack;
    }

    private static ZCameraCallback.CameraImageCallback getImageCaptureCallbackFor(ZCameraView cameraView) {
        return cameraView.imageCaptureCallback;
    }

    private static Activity getActivity(ZCameraView cameraView) {
        return cameraView.mActivity;
    }

    public boolean isAnimationEnable() {
        return doAnimate;
    }

    /**
     * The raw list is stored without a copy, and its elements are compared with the boxed scanMode
     * in previewCallback.
     */
    public void setImagePreviewAnimate(boolean doAnimate, ArrayList animateMode) {
        this.animateMode = animateMode;
        this.doAnimate = doAnimate;
    }

    public void enableLiveFrameRecognition() {
        // Every preview frame's bytes and camera are forwarded, with this view, to every non-null
        // registered live callback.
        mCameraSource.setCallback(new Camera.PreviewCallback() {
                                      @Override
                                      public void onPreviewFrame(byte[] bytes, Camera camera) {
                                          List<FrameCallback> mFrameCallbacks = CameraManager.getInstance().getLiveFrameCallbacks();

                                          for (FrameCallback mFrameCallback : mFrameCallbacks) {
                                              if (mFrameCallback != null) {
                                                  mFrameCallback.onPreviewFrame(bytes, camera, ZCameraView.this);
                                              }
                                          }
                                      }
                                  }
        );
    }

    public void isEdgeEnabled(boolean value) {
        enableEdge = value;
    }

    public Boolean isEdgeEnable() {
        return enableEdge;
    }

    public void setBarcodeCallback(ZCameraCallback.BarcodeDataCallback barcodeDataCallback) {
        this.barcodeDataCallback = barcodeDataCallback;
    }

    public ZCameraCallback.BarcodeDataCallback getBarcodeDataCallback() {
        return barcodeDataCallback;
    }

    public void setCameraRawImageCallBack(ZCameraCallback.CameraRawImageCallBack cameraRawImageCallBack){
        this.cameraRawImageCallBack = cameraRawImageCallBack;
    }

    public void setFlashListener(CameraListener.CameraFlashListener cameraFlashListener) {
        this.cameraFlashListener = cameraFlashListener;
    }

    public void setManualModeFromListener() {
        // Notifies the manual-mode listener only when both the listener and the camera source
        // exist; otherwise the live-frame timers are cancelled instead.
        if (cameraManualModeListener != null && mCameraSource != null) {
            cameraManualModeListener.onManualModeChanged();
        } else {
            cancelTimer();
        }
    }

    private void stopDetectRectangle() {
        // Clearing the callback makes the next startCameraSource or resumeCameraSource install a
        // fresh one, because both check for a null callback.
        mCameraSource.setCallback(null);
    }


    public void setCaptionTitle(String captionText) {
        setMainCaption_text(captionText);
    }

    public void setCameraRatio(AspectRatio aspectRatio) {
        // Writes the aspect ratio field inherited from CameraPreview.
        defaultAspectRatio = aspectRatio;
    }

    public void enableCameraCropImage(Boolean enableCamCrop) {
        enableCrop = enableCamCrop;
    }

    public void setPreviewFreezeWhileCapture(boolean isEnable) {
        isEnablePreviewFreeze = isEnable;
    }

    private void freezeCamera() {
        // The camera is released only when preview freeze is enabled; unFreezeCamera resumes it
        // under the same condition.
        if (isEnablePreviewFreeze) {
            release();
        }
    }

    private void unFreezeCamera() {
        if (isEnablePreviewFreeze) {
            resumeCameraSource();
        }
    }

    /**
     * Synchronized so results from several callbacks arrive one at a time. A result that arrives
     * while isAnimating is true is dropped with no rollback here, and with no callback, capture is
     * unlocked after 100 ms.
     */
    public synchronized void onImageCropped(ImageBitmapModel bitmapData) {
        if (imageCaptureCallback != null) {
            Log.d("ScanTracker", "isAnimating:" + isAnimating + ",ID:" + bitmapData.getImageID());
            if (!isAnimating) {
                sendToImageCaptureCallback(bitmapData);
            }
        } else {
            mRollbackState(100);
        }
    }

}
