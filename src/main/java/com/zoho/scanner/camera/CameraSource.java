/*
 * Wraps one android.hardware.Camera for preview and still capture. The Builder fills the fields,
 * and start opens the camera with the requested facing. It picks the supported preview size and
 * frame-rate range nearest to the requests and a picture size from the registered listener. It
 * then sets rotation, focus and flash and starts the preview on the TextureView. A preview
 * callback, flash mode or picture-size listener set before start is kept in a field and applied by
 * start; set while the camera is open, callback and flash go straight to it. stop, which release
 * also calls, closes the camera so start can open it again.
 */
package com.zoho.scanner.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import com.zoho.scanner.listeners.CameraListener;
import com.zoho.scanner.ratio.Size;
import com.zoho.zlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Camera1 device behind ZCameraView: opens the camera facing the requested way, shows the
 * preview on a TextureView, hands each preview frame to the preview callback, focuses, sets the
 * flash and takes the JPEG picture.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    /** Told the result of an auto focus. */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /** Told the JPEG bytes of a picture taken. */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /** Told when the shutter fires. */
    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * Source of the display rotation that rotation() reads to turn the preview and the picture.
     */
    private final Activity mActivity;
    /**
     * Null while the camera is closed; the other methods check it before use, and start returns at
     * once while it is set.
     */
    public Camera mCamera;
    /**
     * Matched against Camera.CameraInfo.facing in openCamera and rotation(); changing it only
     * takes effect at the next start.
     */
    public int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Kept so that start can attach it to a camera opened later.
     */
    public Camera.PreviewCallback mCallback;
    /** False while a picture is being taken, so a second one is not started. */
    public boolean safePicture = true;
    private String mFocusMode;
    private String mFlashMode;
    /**
     * Requested preview size and rate: start uses the supported values nearest to them, not these
     * values exactly.
     */
    private int mRequestedWidth = 1280;
    private int mRequestedHeight = 960;
    /**
     * Frames per second; fpsRange multiplies it by 1000 to match the units of the Camera1 fps
     * ranges.
     */
    private float mRequestedFps = 30f;
    private Size mPreviewSize;
    /**
     * The size start passed to setPictureSize, chosen by the listener or, without one, the first
     * supported size.
     */
    private android.util.Size mPictureSize;
    /**
     * Read only in start, so it must be set before start to affect the picture size.
     */
    private CameraListener.PictureSizeListener mPictureSizeListener;

    /**
     * Private, so instances come only from the Builder.
     */
    private CameraSource(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each setter writes straight into the one CameraSource made in the constructor, so build
     * returns that same object every time.
     */
    public static class Builder {
        private final CameraSource source;

        public Builder(Activity activity) {
            source = new CameraSource(activity);
        }

        public Builder setFacing(int facing) {
            source.mFacing = facing;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.mFocusMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.mRequestedWidth = width;
            source.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.mRequestedFps = fps;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    public int getCameraFacing() {
        return mFacing;
    }

    /**
     * The callback receives each preview frame as NV21 bytes, the format start sets.
     */
    public void setCallback(Camera.PreviewCallback callback) {
        mCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    /** The listener picks the picture size from the camera's sizes when the camera starts. */
    public void getAvailableSize(CameraListener.PictureSizeListener listener) {
        // Only stored: the listener is asked at the next start, so a call while the camera is open
        // leaves the current picture size unchanged.
        mPictureSizeListener = listener;
    }

    /** The preview size in use (landscape), or null before the camera started. */
    public Size getRatioPreviewSize() {
        return mPreviewSize;
    }

    /** Opens the camera and starts the preview on the view's surface. */
    public synchronized CameraSource start(TextureView textureView) {
        // Synchronized with stop, so an open and a close cannot interleave; a second start on an
        // open camera changes nothing.
        if (mCamera != null) {
            return this;
        }
        try {
            mCamera = openCamera();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not open the camera", e);
            return this;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Picks the size with the smallest width plus height difference: for the 1280x960 default,
        // 1280x720 (diff 240) beats 1440x1080 (diff 280).
        Camera.Size preview = closest(parameters.getSupportedPreviewSizes(), mRequestedWidth, mRequestedHeight);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
            mPreviewSize = new Size(preview.width, preview.height);
        }
        List<android.util.Size> pictureSizes = new ArrayList<>();
        List<Camera.Size> supportedPictures = parameters.getSupportedPictureSizes();
        if (supportedPictures != null) {
            for (Camera.Size s : supportedPictures) {
                pictureSizes.add(new android.util.Size(s.width, s.height));
            }
        }
        // With no supported picture sizes the camera keeps its own default picture size.
        if (!pictureSizes.isEmpty()) {
            mPictureSize = mPictureSizeListener != null ? mPictureSizeListener.getPictureSize(pictureSizes) : pictureSizes.get(0);
            parameters.setPictureSize(mPictureSize.getWidth(), mPictureSize.getHeight());
        }
        // For 30 fps the target is 30000, and the range [30000, 30000] (diff 0) beats [15000,
        // 30000] (diff 15000).
        int[] fpsRange = fpsRange(parameters, mRequestedFps);
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        int rotation = rotation();
        // The picture rotation is mirrored for the front camera: a display orientation of 90 gives
        // a picture rotation of 270.
        parameters.setRotation(mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        // Focus and flash are only set when the camera lists the mode; otherwise it keeps its
        // default.
        if (mFocusMode != null && supports(parameters.getSupportedFocusModes(), mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        if (mFlashMode != null && supports(parameters.getSupportedFlashModes(), mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        // All parameters go to the camera in one call, before the preview starts.
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(rotation);
        SurfaceTexture texture = textureView.getSurfaceTexture();
        try {
            // If the view has no SurfaceTexture yet, no preview texture is set here.
            if (texture != null) {
                mCamera.setPreviewTexture(texture);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not show the preview", e);
        }
        // The callback is attached before startPreview so the first frames already reach it.
        mCamera.setPreviewCallback(mCallback);
        mCamera.startPreview();
        // Cleared by takePicture and set again here, so a capture in progress does not block the
        // next start.
        safePicture = true;
        return this;
    }

    /**
     * Takes the first camera whose facing matches. Otherwise Camera.open() opens the default back
     * camera, which is null when there is none; that null becomes an IOException that start
     * catches.
     */
    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                return Camera.open(i);
            }
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("No camera");
        }
        return camera;
    }

    /** Degrees the camera image must turn to show upright on the display. */
    private int rotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // 90 is kept when no camera matches mFacing, as after the fallback in openCamera.
        int orientation = 90;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                orientation = info.orientation;
                break;
            }
        }
        int degrees;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Back camera: sensor 90 on an upright display (0) gives 90, and display ROTATION_90 gives
        // 0. Front camera: sensor 270 on an upright display gives (360 - 270) % 360 = 90.
        return mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (orientation + degrees) % 360) % 360 : (orientation - degrees + 360) % 360;
    }

    /**
     * A null list counts as not supported.
     */
    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /**
     * Sums the width and height differences; with a strict comparison, the first of two equally
     * near sizes wins, and a null list returns null.
     */
    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                int diff = Math.abs(s.width - width) + Math.abs(s.height - height);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = s;
                }
            }
        }
        return best;
    }

    /**
     * Each range is scored by the distance of both its ends from the target in thousandths of a
     * frame per second; a null list returns null and no range is set.
     */
    private static int[] fpsRange(Camera.Parameters parameters, float fps) {
        int target = (int) (fps * 1000);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(target - range[0]) + Math.abs(target - range[1]);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = range;
                }
            }
        }
        return best;
    }

    /** Stops the preview and closes the camera. */
    public synchronized void stop() {
        // Teardown order: stop the preview, detach the frame callback and the texture, then
        // release. Nulling mCamera lets start open the camera again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            try {
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                Log.e(TAG, "Failed to clear the preview texture", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Same as stop; the object can be started again afterwards.
     */
    public void release() {
        stop();
    }

    public void setFlashMode(String mode) {
        // Stored even when the camera is closed or lacks the mode, so start tries it again on the
        // next open.
        mFlashMode = mode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (supports(parameters.getSupportedFlashModes(), mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        }
    }

    /** True when the camera supports the focus mode and now uses it. */
    public boolean setFocusMode(String mode) {
        // Unlike Builder.setFocusMode, the mode is only stored when it was applied, and a closed
        // camera returns false.
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (supports(parameters.getSupportedFocusModes(), mode)) {
                parameters.setFocusMode(mode);
                mCamera.setParameters(parameters);
                mFocusMode = mode;
                return true;
            }
        }
        return false;
    }

    public void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    public void autoFocus(AutoFocusCallback callback) {
        // With no camera the callback gets false at once, on the calling thread.
        if (mCamera == null) {
            callback.onAutoFocus(false);
            return;
        }
        mCamera.autoFocus((success, camera) -> callback.onAutoFocus(success));
    }

    /** Takes a JPEG picture; the preview starts again once it is delivered. */
    public void takePicture(ShutterCallback shutter, PictureCallback callback) {
        // The flag stops a second capture until the first one has been delivered.
        if (mCamera == null || !safePicture) {
            return;
        }
        safePicture = false;
        // No raw callback is passed, so only the JPEG bytes arrive; a null shutter callback means
        // no shutter notice.
        mCamera.takePicture(shutter == null ? null : shutter::onShutter, null, (data, camera) -> {
            try {
                callback.onPictureTaken(data);
            } finally {
                // Camera1 stops the preview after takePicture, so it is restarted here. The flag
                // is restored in finally, even when the picture callback throws.
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                safePicture = true;
            }
        });
    }
}
