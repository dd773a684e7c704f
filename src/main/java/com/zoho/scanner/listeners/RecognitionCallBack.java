package com.zoho.scanner.listeners;

import com.zoho.scanner.zocr.RecognitionResult;

/** Receives the result of a recognition request. */
public interface RecognitionCallBack {
    void onRecognitionCompleted(RecognitionResult result);
}
