/*
 * Receives recognition requests and forwards only those whose action equals this class's fully
 * qualified name, ignoring case, to the shared badge recognizer. Only the Context constructor
 * obtains and initialises that recognizer, so matching requests need an instance built that way.
 */
package com.zoho.scanner.barcode.receiver;

import android.content.Context;

import com.zoho.scanner.barcode.ZBadgeRecognizer;
import com.zoho.scanner.listeners.RecognizerContentListener;
import com.zoho.zlog.Log;
import com.zoho.scanner.zocr.RecognitionIntent;

public class ZBarcodeScanReceiver implements RecognizerContentListener {

    private ZBadgeRecognizer recognizer;

    /*package*/ZBarcodeScanReceiver(){

    }

    ZBarcodeScanReceiver(Context context) {
        recognizer = ZBadgeRecognizer.getInstance();
        recognizer.init();
    }


    @Override
    public void onRecognize(RecognitionIntent intent) {
        // getAction must be non-null here, since equalsIgnoreCase is called on it.
        if (intent.getAction().equalsIgnoreCase(ZBarcodeScanReceiver.class.getName())) {
            Log.d("Barcode", "Barcode reader request recieved:" + intent.getObjectToRecognize());
            recognizer.recognizeBarcode(intent);
        }

    }

}
