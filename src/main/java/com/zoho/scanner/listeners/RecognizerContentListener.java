package com.zoho.scanner.listeners;

import com.zoho.scanner.zocr.RecognitionIntent;

/** A recognizer module (barcode, card, ...) that the engine hands each request of its kind. */
public interface RecognizerContentListener {
    void onRecognize(RecognitionIntent intent);
}
