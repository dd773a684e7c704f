/*
 * Reads and writes the camera mode and the flash setting in one private SharedPreferences file,
 * opened again from the given Context on each call. Writes use apply, so the call returns at once
 * and the value is saved in the background.
 */
package com.zoho.scanner.zocr;

import android.content.Context;
import android.content.SharedPreferences;

/** The scanner's stored camera settings: the camera mode (1 manual, 2 auto edge, 3 barcode) and the flash. */
public class ZohoOCRPreference {

    private static final String PREF_NAME = "zoho_ocr_preference";
    private static final String CAMERA_MODE = "camera_mode";
    private static final String CAMERA_FLASH_MODE = "camera_flash_mode";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getCameraMode(Context context) {
        // Gives 1 (manual) until putCameraMode has stored a value.
        return getPreferences(context).getInt(CAMERA_MODE, 1);
    }

    public void putCameraMode(Context context, int mode) {
        getPreferences(context).edit().putInt(CAMERA_MODE, mode).apply();
    }

    public void putCameraFlashMode(Context context, boolean isOn) {
        getPreferences(context).edit().putBoolean(CAMERA_FLASH_MODE, isOn).apply();
    }
}
