/*
 * Hosts a single camera backend as the only child of this FrameLayout: a CameraX manager in video
 * mode, otherwise the camera2 view when the device supports it, else the legacy camera view.
 * Nearly every public method checks the type of child 0 and forwards to the matching lazily
 * created view, caching some settings in fields for the getters at the end. start() also builds a
 * StabilityDetector once, if the context is an Activity, and wires it to blur scores from the
 * camera2 view and to edge detection back in this class. Listeners given before that are held in
 * pending fields and applied when it is built. Manual and auto captures mark the detector as
 * capturing, and only the callback wrapped by setImageCaptureCallback clears that mark.
 */
package com.zoho.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zoho.scanner.camera.ZCameraView;
import com.zoho.scanner.cameratwo.ZCameraTwoView;
import com.zoho.scanner.listeners.CameraListener;
import com.zoho.scanner.listeners.ZCameraCallback;
import com.zoho.scanner.model.ImageBitmapModel;
import com.zoho.scanner.ratio.AspectRatio;
import com.zoho.scanner.utils.CameraUtils;
import com.zoho.zlog.Log;
import com.zoho.scanner.utils.StabilityDetector;
import com.zoho.scanner.xcamera.CameraXManager;
import com.zoho.scanner.zocr.ZohoOCRPreference;

import java.io.IOException;
import java.util.ArrayList;

@RequiresApi
public class ZCameraViewManager extends FrameLayout {
	private static final String TAG = ZCameraViewManager.class.getSimpleName();
	/**
	 * Last facing accepted by setCameraFacing; a front request is rejected here if the device has
	 * no front camera.
	 */
	private int mCameraFacing;
	private ZohoOCRPreference prefUtils;
	private boolean mDoIconAnimate, mCaptionLayoutVisible;
	private String mCaptionText;
	private int mEdgeFrameQueueCountAutoMode;
	private boolean doImagePreviewAnimation;
	private ZCameraView zCameraView;
	private boolean needAutoCapture;
	private ZCameraTwoView zCameraTwoView;
	private CameraListener.CameraFlashListener mCameraFlashListener;
	private CameraListener.CameraAutoFrameTrigger mAutoFrameTrigger;
	private ZCameraCallback.CameraImageCallback mImageCaptureCallback;
	private ZCameraCallback.CameraRawImageCallBack mRawImageCallback;
	private ZCameraCallback.BarcodeDataCallback mBarcodeCallback;
	private CameraXManager cameraXManager;
	private Paint edgeBorderPaint;
	/**
	 * Chooses the backend in init(); only the video-mode constructor sets it, before init() runs,
	 * so it is fixed for the life of the view.
	 */
	private Boolean isVideoModeOn = false;
	private CameraListener.CaptureStateListener captureStateListener;
	/**
	 * Held so listeners set before start() can be handed to the detector once
	 * initStabilityDetector builds it.
	 */
	private CameraListener.DeviceStabilityListener pendingStabilityListener;
	private CameraListener.BlurStateListener pendingBlurStateListener;
	/**
	 * The caller's own blur listener, kept so the forwarder from connectBlurScoreForwarding can
	 * keep passing scores to it.
	 */
	private CameraListener.BlurScoreListener mBlurScoreListener;
	/**
	 * Stays null until start() runs with an Activity context; every use checks for null first.
	 */
	private StabilityDetector stabilityDetector;
	/**
	 * Set by the wrapped auto-frame trigger and cleared by the wrapped image callback; volatile so
	 * that a write from any thread is visible to readers on other threads.
	 */
	private volatile boolean isAutoCaptureInFlight = false;
	/**
	 * Defaults of 5 seconds and 10 frames, overwritten by the autoSwitchToManualMode methods;
	 * getFrame returns frame.
	 */
	private int intervalSeconds = 5, frame = 10;
	private boolean autoSwitchManual = false;


	public ZCameraViewManager(@NonNull Context context) {
		super(context);

		init();
	}

	public ZCameraViewManager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ZCameraViewManager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	@RequiresApi
	public ZCameraViewManager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	/**
	 * Video mode is set before init() so that init() attaches the CameraX manager instead of a
	 * photo view.
	 */
	public ZCameraViewManager(@NonNull Context context, @NonNull Boolean isVideoMode) {
		super(context);

		setIsVideoModeOn(isVideoMode);

		init();
	}

	/**
	 * Returns the boxed flag, which the if statements below unbox.
	 */
	private Boolean getIsVideoModeOn() {
		return isVideoModeOn;
	}

	private void setIsVideoModeOn(Boolean isVideoModeOn) {
		this.isVideoModeOn = isVideoModeOn;
	}

	/**
	 * Always goes through getCameraXManager, which creates the manager even when video mode is
	 * off.
	 */
	public Chronometer setUpChronometer(FrameLayout.LayoutParams params) {
		return getCameraXManager().setupChronoMeter(params);
	}

	public boolean isVideoRecording() {
		return getCameraXManager().isVideoRecording();
	}

	/**
	 * Each recording method below does nothing at all unless video mode is on.
	 */
	public void startVideoRecording(String imagePath) throws IOException {
		if (getIsVideoModeOn()) {

			Log.e(TAG, "CameraX Capture Video");
			getCameraXManager().startVideoRecording(imagePath);
		}
	}

	public void stopVideoRecording() {
		if (getIsVideoModeOn()) {

			Log.e(TAG, "CameraX stop Video");
			getCameraXManager().stopVideoRecording();
		}
	}

	public void pauseVideoRecording() {
		if (getIsVideoModeOn())
			getCameraXManager().pauseVideoRecording();
	}

	public void resumeVideoRecording() {
		if (getIsVideoModeOn())
			getCameraXManager().resumeVideoRecording();
	}

	public void setVideoRecordCallBack(ZCameraCallback.CameraxVideoCallBack callBack) {
		if (getIsVideoModeOn())
			getCameraXManager().setVideoCaptureCallBack(callBack);
	}

	/**
	 * In video mode flash goes to CameraX; otherwise the attached child's type picks camera2 or
	 * the legacy view.
	 */
	public void setFlashEnable(boolean enable) {
		if (getIsVideoModeOn())
			getCameraXManager().setFlashEnabled(enable);
		else {
			if (getCurrentAttachedView() instanceof ZCameraTwoView)
				getzCameraTwoView().setCamera2FlashEnable(enable);
			else getzCameraView().setCameraFlash(enable);
		}
	}

	/**
	 * Only affects CameraX; the photo backends take their facing through setCameraFacing.
	 */
	public void setLenceFacing(int lensFacing) {
		if (getIsVideoModeOn())
			getCameraXManager().setCameraFacing(lensFacing);
	}

	/**
	 * If the device reports no camera, no child is added, so getCurrentAttachedView returns null
	 * and every instanceof check below sends calls to a legacy view that is created but never
	 * attached.
	 */
	private void init() {
		if (hasCamera()) {
			initObject();

			if (getIsVideoModeOn()) {
				Log.d(TAG, "ZCameraX  initiated");
				addView(getCameraXManager());
			} else if (CameraUtils.isCamera2ApiSupported(getContext())) {
				Log.d(TAG, "ZCamera v2 initiated");
				addView(getzCameraTwoView());
			} else {
				Log.d(TAG, "ZCamera v1 initiated");
				addView(getzCameraView());
			}
			// Asks for a new layout pass so the newly added child is measured and placed.
			requestLayout();
		} else {
			Log.e(TAG, "Camera feature not found in your device");
		}
	}

	/**
	 * Runs on every construction, resetting the stored camera mode to 1 and flash to off;
	 * getCurrentCameraMode reads this stored mode back.
	 */
	private void initObject() {
		prefUtils = new ZohoOCRPreference();
		prefUtils.putCameraMode(getContext(), 1);
		prefUtils.putCameraFlashMode(getContext(), false);
	}

	/**
	 * Created once and passed the video flag; later calls return the same instance.
	 */
	private CameraXManager getCameraXManager() {

		if (cameraXManager == null) {
			cameraXManager = new CameraXManager(getContext(), getIsVideoModeOn());
		}
		return cameraXManager;
	}

	public boolean hasCamera() {
		return (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
	}

	public boolean hasFrontCamera() {
		return (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
	}

	/**
	 * Only the camera2 view reports blur, so the legacy view gives 0.0 here and false from
	 * isFrameBlurry.
	 */
	public double getLastBlurScore() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().getLastBlurScore();
		}
		return 0.0;
	}

	public boolean isFrameBlurry() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().isFrameBlurry();
		}
		return false;
	}

	/**
	 * Stored as well as forwarded, so a forwarder installed later by connectBlurScoreForwarding
	 * still reaches this listener.
	 */
	public void setBlurScoreListener(@NonNull CameraListener.BlurScoreListener blurScoreListener) {
		mBlurScoreListener = blurScoreListener;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setBlurScoreListener(blurScoreListener);
		}
	}

	/**
	 * The document-change features below exist only on camera2; with any other child the setters
	 * do nothing and the getters return false.
	 */
	public void setFrameReadyListener(@NonNull CameraListener.CameraFrameReadyListener frameReadyListener) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setFrameReadyListener(frameReadyListener);
		}
	}

	public void setDocumentChangeGateEnabled(boolean enabled) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setDocumentChangeGateEnabled(enabled);
		}
	}

	public boolean isDocumentChangeGateEnabled() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().isDocumentChangeGateEnabled();
		}
		return false;
	}

	public boolean isAwaitingDocumentLeave() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().isAwaitingDocumentLeave();
		}
		return false;
	}

	public void setImagePreviewAnimate(boolean doImagePreviewAnimation, @NonNull ArrayList<Integer> captureImageArrFinal) {
		this.doImagePreviewAnimation = doImagePreviewAnimation;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setImagePreviewAnimate(doImagePreviewAnimation, captureImageArrFinal);
		} else getzCameraView().setImagePreviewAnimate(doImagePreviewAnimation, captureImageArrFinal);
	}

	public boolean isDoImagePreviewAnimation() {
		return doImagePreviewAnimation;
	}

	public void setCaptionTitle(@NonNull String title) {
		mCaptionText = title;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCaptionTitle(title);
		} else getzCameraView().setCaptionTitle(title);
	}

	public void setCaptionLayoutVisible(boolean isVisible) {
		mCaptionLayoutVisible = isVisible;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCaptionLayout(mCaptionLayoutVisible);
		} else getzCameraView().setCaptionLayout(mCaptionLayoutVisible);
	}

	public void setCaptionIcon(Drawable icon, boolean doAnimate) {
		mDoIconAnimate = doAnimate;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCaptionIcon(icon, doAnimate);
		} else getzCameraView().setCaptionIcon(icon, doAnimate);
	}

	/**
	 * Returns early when the stored mode already equals the request. The legacy view is used only
	 * when camera2 is unsupported and the legacy view is attached; otherwise the camera2 view is
	 * called, and it is created if it does not exist yet.
	 */
	public void setCameraMode(int cameraMode) {
		if (getCurrentCameraMode() == cameraMode) return;

		if (!CameraUtils.isCamera2ApiSupported(getContext()) && getCurrentAttachedView() instanceof ZCameraView) {
			getzCameraView().setScanMode(cameraMode);
		} else {
			getzCameraTwoView().setScanMode(cameraMode);
		}

	}

	public void setCaptureStateListener(@Nullable CameraListener.CaptureStateListener listener) {
		captureStateListener = listener;
	}

	private void notifyCaptureStarted() {
		if (captureStateListener != null) captureStateListener.onCaptureStarted();
	}

	/**
	 * Called from start() and from setBlurStateListener; each call replaces the listener on the
	 * camera2 view with a new forwarder.
	 */
	private void connectBlurScoreForwarding() {
		Log.d(TAG, "connectBlurScoreForwarding: isCam2=" + (getCurrentAttachedView() instanceof ZCameraTwoView) + " detector=" + (stabilityDetector != null));
		if (getCurrentAttachedView() instanceof ZCameraTwoView && stabilityDetector != null) {
			// The camera2 view holds only one BlurScoreListener, so this forwarder also passes
			// each score on to the listener the caller set with setBlurScoreListener.
			getzCameraTwoView().setBlurScoreListener(new CameraListener.BlurScoreListener() {
				@Override
				public void onBlurScoreUpdated(boolean isBlurry, double score) {
					// The detector gets the score before the caller's listener does.
					stabilityDetector.onBlurScoreUpdated(isBlurry, score);
					if (mBlurScoreListener != null) mBlurScoreListener.onBlurScoreUpdated(isBlurry, score);
				}
			});
		}
	}

	/**
	 * Runs at most once: it returns at once if a detector exists, or if the context is not an
	 * Activity, in which case isDeviceStable stays false and the stability listeners are never
	 * called.
	 */
	private void initStabilityDetector() {
		if (stabilityDetector != null) return;
		Context ctx = getContext();
		if (!(ctx instanceof Activity)) return;
		Activity activity = (Activity) ctx;

		stabilityDetector = new StabilityDetector(activity);

		// Only camera2 supplies blur data, and the provider reads the live values from that view
		// on each call.
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			final ZCameraTwoView twoView = getzCameraTwoView();
			stabilityDetector.setBlurStateProvider(new StabilityDetector.BlurStateProvider() {
				@Override
				public double getLastBlurScore() {
					return twoView.getLastBlurScore();
				}

				@Override
				public boolean isFrameBlurry() {
					return twoView.isFrameBlurry();
				}
			});
		}

		// The controller lets the detector read the scan mode and switch edge detection and border
		// paint through this class; the paint passed is whatever setEdgeBorderPaint stored, which
		// may still be null.
		ZCameraViewManager self = this;
		stabilityDetector.setEdgeDetectionController(new StabilityDetector.EdgeDetectionController() {
			@Override
			public int getCurrentCameraMode() {
				return self.getCurrentCameraMode();
			}

			@Override
			public void setEdgeBorderPaint(Paint paint) {
				self.setEdgeBorderPaintInternal(paint);
			}

			@Override
			public void startEdgeDetection() {
				self.startEdgeDetection();
			}

			@Override
			public void stopEdgeDetection() {
				self.stopEdgeDetection();
			}
		}, edgeBorderPaint);

		// Applies listeners set before the detector existed; a blur listener also needs the score
		// forwarder connected.
		if (pendingStabilityListener != null) {
			stabilityDetector.setDeviceStabilityListener(pendingStabilityListener);
		}
		if (pendingBlurStateListener != null) {
			stabilityDetector.setBlurStateListener(pendingBlurStateListener);
			connectBlurScoreForwarding();
		}
	}

	/**
	 * Before start() this only stores the listener; afterwards it applies it at once and
	 * reinstalls the forwarder, even when the listener is null.
	 */
	public void setBlurStateListener(@Nullable CameraListener.BlurStateListener listener) {
		pendingBlurStateListener = listener;
		if (stabilityDetector != null) {
			stabilityDetector.setBlurStateListener(listener);
			connectBlurScoreForwarding();
		}
	}

	public void setDeviceStabilityListener(@Nullable CameraListener.DeviceStabilityListener listener) {
		pendingStabilityListener = listener;
		if (stabilityDetector != null) {
			stabilityDetector.setDeviceStabilityListener(listener);
		}
	}

	/**
	 * False until start() has built a detector.
	 */
	public boolean isDeviceStable() {
		return stabilityDetector != null && stabilityDetector.isDeviceStable();
	}

	public void setDocumentChangeListener(@Nullable CameraListener.DocumentChangeListener listener) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setDocumentChangeListener(listener);
		}
	}

	/**
	 * The count is cached for getmEdgeFrameQueueCountAutoMode, while getEdgeFrameQueue below asks
	 * the view.
	 */
	public void setEdgeFrameQueue(int edgeFrameQueueCount) {
		mEdgeFrameQueueCountAutoMode = edgeFrameQueueCount;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setEdgeFrameQueue(edgeFrameQueueCount);
		} else getzCameraView().setEdgeFrameQueue(edgeFrameQueueCount);
	}

	public int getEdgeFrameQueue() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().getEdgeFrameQueue();
		} else return getzCameraView().getEdgeFrameQueue();
	}

	/**
	 * Creating a view here does not add it to the layout; only init() attaches a child.
	 */
	public ZCameraView getzCameraView() {
		if (zCameraView == null) {
			zCameraView = new ZCameraView(getContext());
		}
		return zCameraView;
	}

	public ZCameraTwoView getzCameraTwoView() {
		if (zCameraTwoView == null) {
			zCameraTwoView = new ZCameraTwoView(getContext());
		}
		return zCameraTwoView;
	}

	/**
	 * A request for 1 on a device without a front camera is logged and dropped, so mCameraFacing
	 * stays unchanged; other values are not checked.
	 */
	public void setCameraFacing(int cameraFacing) {
		// 1 is the front camera
		if (cameraFacing == 1 && !hasFrontCamera()) {
			Log.e(TAG, "Front Camera not found in your device");
			return;
		}
		mCameraFacing = cameraFacing;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCameraFacing(mCameraFacing);
		} else {
			getzCameraView().setCameraFacing(mCameraFacing);
		}
	}

	/**
	 * The backend gets a wrapper, while getmAutoFrameTrigger returns the unwrapped trigger. The
	 * wrapper marks the capture as in flight, sets the detector to capturing and notifies the
	 * capture listener, all before the caller's trigger runs.
	 */
	@SuppressLint("NewApi")
	public void setAutoFrameListener(@NonNull CameraListener.CameraAutoFrameTrigger mAutoTrigger) {
		mAutoFrameTrigger = mAutoTrigger;
		CameraListener.CameraAutoFrameTrigger wrappedTrigger = () -> {
			isAutoCaptureInFlight = true;
			if (stabilityDetector != null) stabilityDetector.setCapturing(true);
			notifyCaptureStarted();
			mAutoTrigger.OnFrameTrigger();
		};
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setAutoFrameListener(wrappedTrigger);
		} else getzCameraView().setAutoFrameListener(wrappedTrigger);
	}

	public void setFlashListener(@NonNull CameraListener.CameraFlashListener listener) {
		mCameraFlashListener = listener;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setFlashListener(listener);
		} else getzCameraView().setFlashListener(listener);
	}

	public void enableCameraCropImage(boolean enableCrop) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().enableCameraCropImage(enableCrop);
		} else getzCameraView().enableCameraCropImage(enableCrop);
	}

	/**
	 * The wrapper clears the in-flight flag and the detector's capturing state on both success and
	 * failure before forwarding; preview images pass straight through and leave that state alone.
	 */
	public void setImageCaptureCallback(ZCameraCallback.CameraImageCallback callback) {
		mImageCaptureCallback = callback;

		ZCameraCallback.CameraImageCallback stabilityCallback = new ZCameraCallback.CameraImageCallback() {
			@Override
			public void onImageCaptured(ImageBitmapModel model) {
				isAutoCaptureInFlight = false;
				if (stabilityDetector != null) stabilityDetector.setCapturing(false);
				callback.onImageCaptured(model);
			}

			@Override
			public void onImageFailed(String message) {
				isAutoCaptureInFlight = false;
				if (stabilityDetector != null) stabilityDetector.setCapturing(false);
				callback.onImageFailed(message);
			}

			@Override
			public void onPreviewImageCaptured(ImageBitmapModel model) {
				callback.onPreviewImageCaptured(model);
			}
		};

		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setImageCaptureCallback(stabilityCallback);
		} else getzCameraView().setImageCaptureCallback(stabilityCallback);

	}

	public void setCameraRawImageCallBack(ZCameraCallback.CameraRawImageCallBack mImageCaptureCallback) {
		mRawImageCallback = mImageCaptureCallback;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCameraRawImageCallBack(mImageCaptureCallback);
		} else {
			getzCameraView().setCameraRawImageCallBack(mImageCaptureCallback);
		}
	}

	public void setBarcodeResultCallback(ZCameraCallback.BarcodeDataCallback barcodeResultCallback) {
		mBarcodeCallback = barcodeResultCallback;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setBarcodeCallback(barcodeResultCallback);
		}else {
			getzCameraView().setBarcodeCallback(barcodeResultCallback);
		}
	}

	/**
	 * The same flag is returned by both isNeedAutoCapture and isNeedFocusBeforeCapture.
	 */
	public void setAutoCapture(boolean iAutoCapture) {
		needAutoCapture = iAutoCapture;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setAutoCapture(iAutoCapture);
		} else getzCameraView().setAutoCapture(iAutoCapture);

	}

	/**
	 * The string is parsed again by AspectRatio.parse on every call.
	 */
	public void setAspectRatio(String aspectRatio) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setCameraRatio(AspectRatio.parse(aspectRatio));
		} else getzCameraView().setCameraRatio(AspectRatio.parse(aspectRatio));
	}

	public boolean focusOnTouch(MotionEvent event, float x, float y) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			return getzCameraTwoView().focusOnTouch(event, x, y);
		} else {
			return getzCameraView().focusOnTouch(event, x, y);
		}
	}

	public boolean isNeedFocusBeforeCapture() {
		return needAutoCapture;
	}

	/**
	 * Marks the detector as capturing and notifies the listener before the picture is taken;
	 * unlike the auto path it does not set isAutoCaptureInFlight.
	 */
	public void captureImage() {
		if (stabilityDetector != null) stabilityDetector.setCapturing(true);
		notifyCaptureStarted();
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().takePicture();
		} else getzCameraView().takePicture();
	}

	public void setPreviewFreezeWhileCapture(boolean previewFreeze) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setPreviewFreezeWhileCapture(previewFreeze);
		} else getzCameraView().setPreviewFreezeWhileCapture(previewFreeze);
	}

	public boolean isNeedAutoCapture() {
		return needAutoCapture;
	}

	/**
	 * Unlike start(), this does not touch the stability detector, and on the legacy view it calls
	 * resumeCameraSource rather than startCameraSource.
	 */
	public void resume() {
		if (getIsVideoModeOn()) {
			getCameraXManager().startCamera();
		} else {
			if (getCurrentAttachedView() instanceof ZCameraTwoView) {
				getzCameraTwoView().startCamera2Source();
			} else getzCameraView().resumeCameraSource();
		}
	}

	public void pause() {
		if (getIsVideoModeOn()) {
			getCameraXManager().pauseCamera();
		} else {
			if (getCurrentAttachedView() instanceof ZCameraTwoView) {
				getzCameraTwoView().pauseCamera2Source();
			} else getzCameraView().pauseCameraSource();
		}
	}

	/**
	 * The detector is stopped first; in video mode any recording is stopped before the camera is.
	 */
	public void stop() {
		if (stabilityDetector != null) stabilityDetector.stop();
		if (getIsVideoModeOn()) {
			getCameraXManager().stopVideoRecording();
			getCameraXManager().stopCamera();
		} else {
			if (getCurrentAttachedView() instanceof ZCameraTwoView) {
				getzCameraTwoView().stopCamera2Source();
			} else getzCameraView().stopCameraSource();
		}
	}

	/**
	 * The backend starts first. initStabilityDetector then builds the detector, once, and the
	 * forwarder is reconnected on every start. The detector is started again on each call, as long
	 * as a SensorManager is available.
	 */
	public void start() {
		if (isVideoModeOn) {
			getCameraXManager().startCamera();
		} else {
			if (getCurrentAttachedView() instanceof ZCameraTwoView) {
				getzCameraTwoView().startCamera2Source();
			} else getzCameraView().startCameraSource();
		}
		initStabilityDetector();
		connectBlurScoreForwarding();
		if (stabilityDetector != null) {
			SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) stabilityDetector.start(sensorManager);
		}
	}

	/**
	 * Only the camera2 view is matched; any other child, the CameraX manager included, goes to the
	 * legacy view's destroyCameraSource.
	 */
	public void destroy() {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().destroyCamera2Source();
		} else getzCameraView().destroyCameraSource();
	}

	/**
	 * Routed like setCameraMode; the stability detector also calls this through its edge-detection
	 * controller.
	 */
	public void startEdgeDetection() {
		if (!CameraUtils.isCamera2ApiSupported(getContext()) && getCurrentAttachedView() instanceof ZCameraView) {
			getzCameraView().isEdgeEnabled(true);
		} else getzCameraTwoView().isEdgeEnabled(true);
	}

	public void stopEdgeDetection() {
		if (!CameraUtils.isCamera2ApiSupported(getContext()) && getCurrentAttachedView() instanceof ZCameraView) {
			getzCameraView().isEdgeEnabled(false);
		} else getzCameraTwoView().isEdgeEnabled(false);
	}



	/**
	 * Camera release is left to stop() and destroy(); this only asks the runtime for a garbage
	 * collection after detaching.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		System.gc();
	}

	/* [ Getter & Setter Section ] */
	public int getmCameraFacing() {
		return mCameraFacing;
	}

	public boolean ismDoIconAnimate() {
		return mDoIconAnimate;
	}

	public boolean ismCaptionLayoutVisible() {
		return mCaptionLayoutVisible;
	}

	public String getmCaptionText() {
		return mCaptionText;
	}

	public int getmEdgeFrameQueueCountAutoMode() {
		return mEdgeFrameQueueCountAutoMode;
	}

	public ZCameraCallback.CameraImageCallback getmImageCaptureCallback() {
		return mImageCaptureCallback;
	}

	public ZCameraCallback.CameraRawImageCallBack getmRawImageCallback() {
		return mRawImageCallback;
	}

	public CameraListener.CameraFlashListener getmCameraFlashListener() {
		return mCameraFlashListener;
	}

	public CameraListener.CameraAutoFrameTrigger getmAutoFrameTrigger() {
		return mAutoFrameTrigger;
	}

	/**
	 * Child 0 is the backend added by init(); it is null when no camera was found, and instanceof
	 * on null is false.
	 */
	private View getCurrentAttachedView() {
		return getChildAt(0);
	}

	/* getter for the currently running camera mode */
	public int getCurrentCameraMode() {
		return prefUtils.getCameraMode(getContext());
	}

	/**
	 * Stored so that a detector built later receives this paint; setEdgeBorderPaintInternal
	 * applies a paint to the view without changing the stored one.
	 */
	public void setEdgeBorderPaint(Paint paint) {
		this.edgeBorderPaint = paint;
		setEdgeBorderPaintInternal(paint);
	}
	void setEdgeBorderPaintInternal(Paint paint) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().setEdgeBorderPaint(paint);
		} else {
			getzCameraView().setEdgeBorderPaint(paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Returns the frame count last given to autoSwitchToManualModeInFrame, or 10 if it was never
	 * called.
	 */
	public int getFrame() {
		return frame;
	}

	public void getAvailableSize(CameraListener.PictureSizeListener listener) {
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().getAvailableSize(listener);
		} else getzCameraView().getAvailableSize(listener);
	}

	/**
	 * Both this method and the seconds variant below record the value and flag here, while the
	 * attached view does the actual switching to manual mode.
	 */
	public void autoSwitchToManualModeInFrame(boolean state, int frame, CameraListener.CameraManualModeListener manualModeListener) {
		this.frame = frame;
		this.autoSwitchManual = state;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().autoSwitchToManualModeInFrame(state, frame, manualModeListener);
		} else getzCameraView().autoSwitchToManualModeInFrame(state, frame, manualModeListener);
	}

	public void autoSwitchToManualModeInSeconds(boolean state, int interval, CameraListener.CameraManualModeListener manualModeListener) {
		this.intervalSeconds = interval;
		this.autoSwitchManual = state;
		if (getCurrentAttachedView() instanceof ZCameraTwoView) {
			getzCameraTwoView().autoSwitchToManualModeInSec(state, interval, manualModeListener);
		} else getzCameraView().autoSwitchToManualModeInSec(state, interval, manualModeListener);
	}

	/**
	 * Reflects the state last passed to either autoSwitchToManualMode method; it is false until
	 * one of them is called.
	 */
	public boolean isAutoSwitchManual() {
		return autoSwitchManual;
	}
}
