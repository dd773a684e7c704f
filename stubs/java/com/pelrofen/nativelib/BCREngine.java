package com.pelrofen.nativelib;

import android.content.Context;

/**
 * STAND-IN for the card-recognition vendor's native engine (libBCREngine.so, not to be had). Its
 * licence check refuses every key: InitEngine answers -1 (bad key) and GenerateSignature gives
 * no signature.
 */
public class BCREngine {

    public static int InitEngine(Context context, String dbPath, String addressPath, String vendor, String deviceId,
                                 String appKey, String signDeviceId) {
        return -1;
    }

    public static String GenerateSignature(Context context, String deviceId, String appKey) {
        return "";
    }

    public static String GetVersion() {
        return "";
    }

    public static void ReleaseEngine() {
    }
}
