/*
 * Contract for submitting recognition work. Each call takes a RecognitionIntent describing the
 * input and a RecognitionCallBack, whose onRecognitionCompleted receives the RecognitionResult.
 */
package com.zoho.scanner.zocr;

import com.zoho.scanner.listeners.RecognitionCallBack;

/** The recognition requests an app makes: barcodes, business cards, documents. */
public interface RecognitionManager {

    RecognitionConfiguration getRecognitionConfiguration();

    void recognize(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack);

    void recognizeBarcode(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack);

    void recognizeBusinessCard(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack);

    void recognizeOCR(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack);
}
