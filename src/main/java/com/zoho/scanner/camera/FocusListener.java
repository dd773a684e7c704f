/*
 * Runs one focus attempt on a CameraSource while it is being constructed and reports the result
 * through AutoFocusListener. Before focusing, it cancels any pending auto focus if the device
 * manufacturer matches a resource string, and otherwise switches to macro focus. If focusing
 * fails, it tries fallback focus modes in order and stops at the first one the source accepts. A
 * null source, or an exception thrown while setting up, reports false.
 */
package com.zoho.scanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.zoho.scanner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class performs the auto focus of the camera. First cancels auto focus or switches to
 * FOCUS_MODE_MACRO according to the manufacturer, then performs the auto focus and falls back
 * to other focus modes if it fails.
 */
class FocusListener {

    private Camera camera = null;

    FocusListener(Context context, CameraSource cameraSource, AutoFocusListener autoFocusListener) {

        String deviceMan = Build.MANUFACTURER;

        try {
            // Reports failure at once, without touching the camera.
            if (cameraSource == null) {
                autoFocusListener.onAutoFocus(false);
                return;
            }
            if (deviceMan.equalsIgnoreCase(context.getResources().getString(R.string.samsung_device))) {
                cameraSource.cancelAutoFocus();
            } else {
                cameraSource.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            // The result arrives later through this callback, so success is reported
            // asynchronously, while the null and exception paths report synchronously.
            cameraSource.autoFocus(new CameraSource.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success) {
                    if (!success) {
                        List<String> autoFocusModes;
                        if (deviceMan.equalsIgnoreCase(context.getResources().getString(R.string.samsung_device)) && deviceMan.equalsIgnoreCase(context.getResources().getString(R.string.xiaomi_device))) {
                            autoFocusModes = new ArrayList<>(Arrays.asList(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_FIXED));
                        } else {
                            autoFocusModes = new ArrayList<>(Arrays.asList(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_FIXED));
                        }
                        // Keeps the first mode for which setFocusMode returns true; if none is
                        // accepted, the focus mode is left as it was.
                        for (String mode : autoFocusModes) {
                            if (cameraSource.setFocusMode(mode)) {
                                break;
                            }
                        }
                    }
                    // Reports the original result even when a fallback mode was applied; focusing
                    // itself is not retried.
                    autoFocusListener.onAutoFocus(success);
                }
            });
        } catch (Exception e) {
            // Catches only exceptions raised while setting up, not exceptions raised later inside
            // the asynchronous callback.
            autoFocusListener.onAutoFocus(false);
            e.printStackTrace();
        }
    }

    interface AutoFocusListener {
        void onAutoFocus(boolean success);
    }
}
