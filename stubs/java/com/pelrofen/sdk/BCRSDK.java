package com.pelrofen.sdk;

import android.content.Context;

import java.io.File;

/**
 * STAND-IN for the card-recognition vendor's SDK entry (its native engine libBCREngine.so and .dat
 * templates can't be had here). It holds no engine and refuses every licence key: InitEngine
 * answers 101 ("APP Key Error"), so the engine never initialises, and RecognizeCard answers -9
 * ("initialization failed") without calling back, so the scanner takes its own fallback.
 */
public class BCRSDK {

    /** Told when the engine updates its templates. */
    public interface OnUpdateCallback {
        void onEngineUpdate(String filePath, String tips);
    }

    /** Told the fields read from a card and the processed image. */
    public interface ResultCallback {
        boolean onRecognize(int ret, ContactInfo contactInfo);

        boolean onImageProcessed(int ret, String path);

        boolean onReceivePrecisedResult(int ret, ContactInfo contactInfo);
    }

    private static final int LICENCE_REFUSED = 101;
    private static final int NOT_INITIALISED = -9;
    private static final BCRSDK INSTANCE = new BCRSDK();

    public static BCRSDK getInstance() {
        return INSTANCE;
    }

    public int InitEngine(Context context, File sdkFolder, String templatePath, String addressTemplatePath,
                          String appKey, OnUpdateCallback callback) {
        return LICENCE_REFUSED;
    }

    public int RecognizeCard(String imagePath, int[] languages, boolean preciseMode, boolean autoRotate, ResultCallback callback) {
        return NOT_INITIALISED;
    }

    public int RecognizeCard(byte[] image, int[] languages, boolean preciseMode, boolean autoRotate, ResultCallback callback) {
        return NOT_INITIALISED;
    }
}
