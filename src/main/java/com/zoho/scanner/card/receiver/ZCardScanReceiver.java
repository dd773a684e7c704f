/*
 * Forwards recognition requests whose action equals this class's full name, ignoring case, to the
 * shared ZCardRecognizer.
 */
package com.zoho.scanner.card.receiver;

import android.content.Context;

import com.zoho.scanner.card.ZCardRecognizer;
import com.zoho.scanner.listeners.RecognizerContentListener;
import com.zoho.zlog.Log;
import com.zoho.scanner.zocr.RecognitionIntent;
import com.zoho.scanner.zocr.ZohoScanEngine;

public class ZCardScanReceiver implements RecognizerContentListener {

    private ZCardRecognizer recognizer;

    ZCardScanReceiver(Context context) {
        this.recognizer = ZCardRecognizer.getInstance();
        // Starts engine init as soon as the receiver is built, reporting to ZohoScanEngine's init
        // listener.
        recognizer.init(context, ZohoScanEngine.getInstance().getInitListener());
    }

    /**
     * Leaves recognizer unset; onRecognize needs the Context constructor.
     */
    ZCardScanReceiver() {
    }

    @Override
    public void onRecognize(RecognitionIntent recognitionIntent) {
        if (recognitionIntent.getAction().equalsIgnoreCase("com.zoho.scanner.card.receiver.ZCardScanReceiver")) {
            Log.d("ScanTracker", "Card reader request recieved:");
            recognizer.recognizeCard(recognitionIntent);
        }
    }

}
