package com.zoho.scanner.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.zoho.scanner.listeners.CameraListener;

import java.lang.ref.WeakReference;

/**
 * Detects device stability from accelerometer data and monitors blur state
 * on a short poll interval while stable. Notifies listeners when stability
 * or blur state changes.
 */
public class StabilityDetector implements SensorEventListener {

    private static final String TAG = "StabilityDetector";

    // Accelerometer thresholds
    private static final float STABILITY_THRESHOLD = 3.0f;
    /**
     * Motion is averaged over the 10 most recent samples. A single jolt is therefore diluted, and
     * a steady shake still keeps the average above the threshold.
     */
    private static final int MOTION_WINDOW_SIZE = 10;
    private static final long STABLE_HOLD_MS = 500L;
    /**
     * Each reading moves the gravity estimate 20% of the way toward itself. For example, with
     * gravity at 9.8 and a reading of 10.8, the estimate becomes 0.8*9.8 + 0.2*10.8 = 10.0 and the
     * motion residual is 0.8.
     */
    private static final float GRAVITY_FILTER_ALPHA = 0.8f;

    // Blur poll interval while device is stable
    private static final long BLUR_POLL_INTERVAL_MS = 200L;

    // Transparent stroke paint
    private static final Paint TRANSPARENT_PAINT = new Paint();
    static {
        TRANSPARENT_PAINT.setColor(Color.TRANSPARENT);
        TRANSPARENT_PAINT.setStrokeWidth(0f);
        TRANSPARENT_PAINT.setStyle(Paint.Style.STROKE);
    }

    /**
     * Held weakly so the detector never keeps the activity alive. Every UI callback is skipped
     * once the activity is collected or finishing.
     */
    private final WeakReference<Activity> activityRef;

    // Sensor state
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean sensorInitialized = false;

    // Motion detection state
    private final float[] motionSamples = new float[MOTION_WINDOW_SIZE];
    private int motionSampleIndex = 0;
    private int motionSampleCount = 0;
    private long stableSinceMs = 0L;
    private float gravityX, gravityY, gravityZ;

    // Stability flag — written on sensor thread.
    private volatile boolean isDeviceStable = false;

    // Blur state — written from both sensor thread and main thread (poll runnable), read everywhere
    private boolean lastBlurState = false;
    private boolean blurStateInitialized = false;
    private final Handler blurPollHandler = new Handler(Looper.getMainLooper());
    /**
     * This runs on the main looper and reposts itself every 200 ms. Only startBlurPolling restarts
     * it after it returns early.
     */
    private final Runnable blurPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the poll loop, so moving or clearing the provider
            // stops polling for good.
            if (!isDeviceStable || blurStateProvider == null) return;
            boolean currentBlurState = blurStateProvider.isFrameBlurry();
            // blurStateInitialized is cleared when motion is detected. That makes the first poll
            // after becoming stable always notify, and later polls notify only on a change.
            if (!blurStateInitialized || currentBlurState != lastBlurState) {
                double score = blurStateProvider.getLastBlurScore();
                android.util.Log.d(TAG, "Blur poll: changed → isBlurry=" + currentBlurState + " score=" + score);
                lastBlurState = currentBlurState;
                blurStateInitialized = true;
                notifyBlurStateChanged(currentBlurState, score);
            }
            blurPollHandler.postDelayed(this, BLUR_POLL_INTERVAL_MS);
        }
    };

    // Listeners
    private CameraListener.DeviceStabilityListener stabilityListener;
    private CameraListener.BlurStateListener blurStateListener;

    // Capture state — written from UI thread, read on sensor thread and blur poll.
    private volatile boolean isCapturing = false;

    // External controllers (set by host before start)
    private EdgeDetectionController edgeController;
    private Paint visibleEdgePaint;
    private BlurStateProvider blurStateProvider;

    public StabilityDetector(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // -------------------------------------------------------------------------
    // Setters
    // -------------------------------------------------------------------------

    public void setDeviceStabilityListener(CameraListener.DeviceStabilityListener listener) {
        this.stabilityListener = listener;
    }

    public void setBlurStateListener(CameraListener.BlurStateListener listener) {
        this.blurStateListener = listener;
    }

    /**
     * Inject a controller that holds edge detection state + visible paint.
     * Required for stability-driven edge toggling.
     */
    public void setEdgeDetectionController(EdgeDetectionController controller, Paint visiblePaint) {
        this.edgeController = controller;
        this.visibleEdgePaint = visiblePaint;
    }

    /**
     * Inject a provider for the current blur state. Used by the poll runnable and by
     * quality checks that read the current state.
     */
    public void setBlurStateProvider(BlurStateProvider provider) {
        this.blurStateProvider = provider;
    }

    /**
     * Host calls this to signal capture in progress/finished. While true, blur
     * listener callbacks are suppressed and blur polling is paused.
     */
    public void setCapturing(boolean capturing) {
        // The volatile write lands before polling is touched, so notifications from the sensor
        // thread are suppressed at once.
        this.isCapturing = capturing;
        if (capturing) {
            stopBlurPolling();
        } else if (isDeviceStable) {
            // Capture finished, device still stable — resume polling so blur callbacks resume.
            startBlurPolling();
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /**
     * Register the accelerometer listener. Pass the SensorManager from the owning context.
     * Returns true if an accelerometer was found.
     */
    public boolean start(SensorManager sensorManager) {
        // A second start while registered is a no-op and keeps the current state. stop() nulls
        // accelerometer, which lets start run again.
        if (accelerometer != null) return true;
        this.sensorManager = sensorManager;
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) return false;
        // Reset happens before registering, so the first event seeds the gravity filter instead of
        // meeting stale state.
        reset();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        return true;
    }

    public void stop() {
        stopBlurPolling();
        if (sensorManager != null && accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        // Clearing these lets a later start() register again.
        sensorManager = null;
        accelerometer = null;
    }

    private void reset() {
        sensorInitialized = false;
        isDeviceStable = false;
        motionSampleCount = 0;
        motionSampleIndex = 0;
        stableSinceMs = 0L;
        gravityX = 0;
        gravityY = 0;
        gravityZ = 0;
        blurStateInitialized = false;
        lastBlurState = false;
        isCapturing = false;
    }

    // -------------------------------------------------------------------------
    // Stability reads
    // -------------------------------------------------------------------------

    public boolean isDeviceStable() {
        return isDeviceStable;
    }

    /**
     * Composite "is the device in a state where a tap should produce a sharp capture".
     * True only when stable AND the latest blur read says not blurry.
     */
    public boolean isQualityGoodForCapture() {
        if (!isDeviceStable) return false;
        BlurStateProvider provider = blurStateProvider;
        // With no provider, stability alone decides.
        if (provider == null) return true;
        return !provider.isFrameBlurry();
    }

    // -------------------------------------------------------------------------
    // SensorEventListener
    // -------------------------------------------------------------------------

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        float x = event.values[0], y = event.values[1], z = event.values[2];

        // The first sample seeds gravity directly. Starting from zero instead would give 0.2*9.8 =
        // 1.96 for gravity and a residual of about 7.8, above the 3.0 threshold, so the device
        // would read as moving.
        if (!sensorInitialized) {
            gravityX = x; gravityY = y; gravityZ = z;
            sensorInitialized = true;
            return;
        }

        // Low-pass filter to estimate gravity; the remainder is the motion component.
        gravityX = GRAVITY_FILTER_ALPHA * gravityX + (1 - GRAVITY_FILTER_ALPHA) * x;
        gravityY = GRAVITY_FILTER_ALPHA * gravityY + (1 - GRAVITY_FILTER_ALPHA) * y;
        gravityZ = GRAVITY_FILTER_ALPHA * gravityZ + (1 - GRAVITY_FILTER_ALPHA) * z;

        // The residual after removing gravity is the motion; its magnitude ignores direction.
        float dx = x - gravityX, dy = y - gravityY, dz = z - gravityZ;
        float delta = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        motionSamples[motionSampleIndex] = delta;
        // Ring buffer: the index wraps 0..9 and the count saturates at 10. Until the buffer is
        // full, only slots 0..count-1 have been written, so the average covers just those.
        motionSampleIndex = (motionSampleIndex + 1) % MOTION_WINDOW_SIZE;
        if (motionSampleCount < MOTION_WINDOW_SIZE) motionSampleCount++;

        float avgDelta = 0f;
        for (int i = 0; i < motionSampleCount; i++) avgDelta += motionSamples[i];
        avgDelta /= motionSampleCount;

        // The 3.0 threshold is compared against the windowed average, not the latest sample.
        boolean isMoving = avgDelta > STABILITY_THRESHOLD;
        long now = System.currentTimeMillis();

        if (isMoving) {
            // Any moving sample restarts the hold timer, even when stability was never reached.
            stableSinceMs = 0L;
            if (isDeviceStable) {
                isDeviceStable = false;
                // Invalidate the blur state so the next stable transition forces a fresh notification.
                blurStateInitialized = false;
                stopBlurPolling();
                applyEdgeDetectionState(false);
                notifyStabilityChanged(false);
            }
            return;
        }

        // Once stable, calm samples change nothing until motion is detected.
        if (isDeviceStable) return;

        // The first calm sample only starts the timer. Stability needs calm readings spanning at
        // least 500 ms, e.g. calm from t=1000 and an event at t=1520.
        if (stableSinceMs == 0L) {
            stableSinceMs = now;
            return;
        }

        if (now - stableSinceMs >= STABLE_HOLD_MS) {
            isDeviceStable = true;
            applyEdgeDetectionState(true);
            notifyStabilityChanged(true);
            // Polling starts after the notification is posted. The first poll runs on the main
            // thread, not the sensor thread.
            startBlurPolling();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { /* no-op */ }

    // -------------------------------------------------------------------------
    // Blur entry point — host calls this from its blur-score callback
    // -------------------------------------------------------------------------

    /**
     * Feed a blur score update into the detector. Only fires notifyBlurStateChanged
     * if (a) the device is currently stable and (b) the blur state actually changed.
     */
    public void onBlurScoreUpdated(boolean isBlurry, double score) {
        android.util.Log.d(TAG, "onBlurScoreUpdated: isBlurry=" + isBlurry + " score=" + score
                + " isDeviceStable=" + isDeviceStable
                + " lastBlurState=" + lastBlurState
                + " blurStateInitialized=" + blurStateInitialized);
        if (!isDeviceStable || isCapturing) return;
        // Repeated identical states are dropped. The first update after stability always passes,
        // because motion clears blurStateInitialized.
        if (blurStateInitialized && isBlurry == lastBlurState) return;

        android.util.Log.d(TAG, "Blur state CHANGED → notifying listener: isBlurry=" + isBlurry);
        lastBlurState = isBlurry;
        blurStateInitialized = true;
        notifyBlurStateChanged(isBlurry, score);
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private void startBlurPolling() {
        // Removing before posting keeps at most one pending runnable, so repeated starts never
        // stack poll loops.
        blurPollHandler.removeCallbacks(blurPollRunnable);
        blurPollHandler.post(blurPollRunnable);
    }

    private void stopBlurPolling() {
        blurPollHandler.removeCallbacks(blurPollRunnable);
    }

    private void applyEdgeDetectionState(boolean addEdgeBorder) {
        EdgeDetectionController controller = edgeController;
        if (controller == null) return;
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        // The mode is read on the calling thread and captured for the UI task.
        boolean isEdgeCamera = isEdgeCameraMode();
        activity.runOnUiThread(() -> {
            // The controller is re-read on the UI thread because it may be replaced or cleared
            // before the task runs.
            EdgeDetectionController c = edgeController;
            if (c == null || !isEdgeCamera) return;
            // With false, the border is hidden and edge detection is stopped.
            if (addEdgeBorder) {
                if (visibleEdgePaint != null) {
                    c.setEdgeBorderPaint(visibleEdgePaint);
                }
                c.startEdgeDetection();
            } else {
                c.setEdgeBorderPaint(TRANSPARENT_PAINT);
                c.stopEdgeDetection();
            }
        });
    }

    private boolean isEdgeCameraMode() {
        EdgeDetectionController c = edgeController;
        if (c == null) return false;
        // Per the interface contract, mode 2 is the edge-camera mode.
        return c.getCurrentCameraMode() == 2;
    }

    private void notifyBlurStateChanged(boolean isBlurry, double score) {
        // While capturing, the notification is dropped, not queued.
        if (blurStateListener == null || isCapturing) return;
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            CameraListener.BlurStateListener listener = blurStateListener;
            if (listener != null) listener.onBlurStateChanged(isBlurry, score);
        });
    }

    private void notifyStabilityChanged(boolean isStable) {
        // Dropped, not queued, while capturing; a stability change during capture is never
        // delivered later.
        if (stabilityListener == null || isCapturing) return;
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            CameraListener.DeviceStabilityListener listener = stabilityListener;
            if (listener != null) listener.onStabilityChanged(isStable);
        });
    }

    /**
     * Unlike onBlurScoreUpdated, this notifies regardless of stability or whether the state
     * changed.
     */
    private void checkAndNotifyBlurState() {
        android.util.Log.d(TAG, "checkAndNotifyBlurState: provider=" + (blurStateProvider != null)
                + " listener=" + (blurStateListener != null));
        if (blurStateProvider == null || blurStateListener == null) return;
        boolean isBlurry = blurStateProvider.isFrameBlurry();
        double score = blurStateProvider.getLastBlurScore();
        android.util.Log.d(TAG, "checkAndNotifyBlurState: isBlurry=" + isBlurry + " score=" + score);
        lastBlurState = isBlurry;
        blurStateInitialized = true;
        notifyBlurStateChanged(isBlurry, score);
    }

    // -------------------------------------------------------------------------
    // External controller interfaces
    // -------------------------------------------------------------------------

    /** Lets StabilityDetector drive edge detection of its host. */
    public interface EdgeDetectionController {
        void startEdgeDetection();
        void stopEdgeDetection();
        void setEdgeBorderPaint(Paint paint);
        /** Mode 2 gates edge-camera operations. */
        int getCurrentCameraMode();
    }

    /** Lets StabilityDetector read the current blur state of its host. */
    public interface BlurStateProvider {
        boolean isFrameBlurry();
        double getLastBlurScore();
    }
}
