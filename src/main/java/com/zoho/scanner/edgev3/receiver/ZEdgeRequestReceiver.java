package com.zoho.scanner.edgev3.receiver;

import android.content.Context;

import com.zoho.scanner.edgev3.ZLabsEdgeDetector;
import com.zoho.scanner.listeners.RecognizerContentListener;
import com.zoho.scanner.zocr.RecognitionIntent;

/**
 * The engine's edge module (auto-edge camera mode), built by name in ZohoScanEngine. Its detector
 * registers itself for the camera's frames and captures, so no request reaches it here.
 */
public class ZEdgeRequestReceiver implements RecognizerContentListener {

    ZEdgeRequestReceiver(Context context) {
        new ZLabsEdgeDetector(context);
    }

    @Override
    public void onRecognize(RecognitionIntent intent) {
    }
}
