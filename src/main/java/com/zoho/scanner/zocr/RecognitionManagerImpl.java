/*
 * Routes recognition requests to the receivers held by ZohoScanEngine. Each recognize method
 * stores the caller's callback, reads or sets the intent's action string, logs an analytics event
 * for that action, then looks up the listener registered under the action and passes it the
 * intent. One instance is shared across the process, and whichever getInstance overload creates it
 * first fixes the configuration for good. ZohoScanEngine.createInstance must have run before any
 * request, since sendScanningRequest uses its getInstance result directly.
 */
package com.zoho.scanner.zocr;

import android.content.Context;

import com.zoho.scanner.analytics.EventsManager;
import com.zoho.scanner.listeners.RecognitionCallBack;
import com.zoho.scanner.listeners.RecognizerContentListener;
import com.zoho.zlog.Log;

import java.util.Collections;

/**
 * <p>RecognitionManagerImpl is a class implementing RecognitionManager interface</p>
 */
public class RecognitionManagerImpl implements RecognitionManager {
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed object once
     * another thread has published it.
     */
    private static volatile RecognitionManagerImpl _instance;
    private final RecognitionConfiguration _recognitionConfiguration;
    /**
     * Holds only the latest request's callback; each recognize call replaces it, so concurrent
     * requests share whichever was set last.
     */
    private RecognitionCallBack callBack;

    /**
     * <p>Constructor to initialize singleton object</p>
     *
     * @param recognitionConfiguration Configuration object for recognition
     */
    private RecognitionManagerImpl(Context context, RecognitionConfiguration recognitionConfiguration) {
        this._recognitionConfiguration = recognitionConfiguration;

    }


    /**
     * <p>Method to return singleton instance of RecognitionManagerImpl</p>
     *
     * @return The singleton instance
     */
    public static RecognitionManagerImpl getInstance(Context context) {
        if (_instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (_instance == null) {
                    // Created with a null configuration, so if this overload runs first,
                    // getRecognitionConfiguration returns null for the life of the process.
                    _instance = new RecognitionManagerImpl(context, null);
                }
            }
        }
        return _instance;
    }

    private void logRecognitionEvent(RecognitionIntent intent, String action) {
        Context appCon = intent.getContext();
        // With no context on the intent no event is logged, but the request is still sent.
        if (appCon != null) {
            switch (action) {
                case "com.zoho.scanner.barcode.receiver.ZBarcodeScanReceiver":
                    EventsManager.logEvent(appCon, "RECOGNITION_ACTION", "BAR_CODE_RECOGNITION");
                    break;
                case "com.zoho.scanner.ocr.receiver.ZDocScanReceiver":
                    EventsManager.logEvent(appCon, "RECOGNITION_ACTION", "OCR_RECOGNITION");
                    break;
                case "com.zoho.scanner.card.receiver.ZCardScanReceiver":
                    // Only the business card event carries a mode: ONLINE when canUseAI() is true,
                    // otherwise OFFLINE.
                    EventsManager.logEvent(appCon, "RECOGNITION_ACTION", "BUSINESS_CARD_RECOGNITION", Collections.singletonMap("RECOGNITION_MODE", intent.canUseAI() ? "ONLINE" : "OFFLINE"));
                    break;

                // Other actions are sent without an analytics event.
                default:
                    break;
            }
        }
    }

    private void sendScanningRequest(RecognitionIntent intent, String action) {
        logRecognitionEvent(intent, action);
        // The map value stays null until the engine has instantiated that receiver through
        // startEngine or startModuleEngine; in that case the request is dropped silently after the
        // event is already logged.
        RecognizerContentListener instance = ZohoScanEngine.getInstance().getRecognizerInstance(action);
        if (instance != null) instance.onRecognize(intent);
    }

    /**
     * <p>Method to store , implementing the external callBackMechanism instance</p>
     *
     * @param callBack callback instance from the storing sdk
     */
    private void setCallBack(RecognitionCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * <p>Method to get the value of CallBack</p>
     *
     * @return the current callback of the SDK
     */
    public RecognitionCallBack getCallBack() {
        return callBack;
    }

    @Override
    public RecognitionConfiguration getRecognitionConfiguration() {
        return this._recognitionConfiguration;
    }

    @Override
    public void recognize(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack) {
        // The callback is stored before the action is checked, so even an unknown action replaces
        // the previous callback.
        setCallBack(recognitionCallBack);
        String action = recognitionIntent.getAction();

        // Only these three actions are routed; other keys the engine registers, such as the edge
        // receivers, reach the default branch and are only logged.
        switch (action) {
            case "com.zoho.scanner.barcode.receiver.ZBarcodeScanReceiver":
            case "com.zoho.scanner.ocr.receiver.ZDocScanReceiver":
            case "com.zoho.scanner.card.receiver.ZCardScanReceiver":
                sendScanningRequest(recognitionIntent, action);
                break;
            default:
                Log.d("RecognitionManagerImpl", "unknown recognition action");
        }
    }

    @Override
    public void recognizeBarcode(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack) {
        String action = "com.zoho.scanner.barcode.receiver.ZBarcodeScanReceiver";
        setCallBack(recognitionCallBack);
        // The action is written back into the intent so a receiver reading getAction sees the one
        // matching this method.
        recognitionIntent.setAction(action);
        sendScanningRequest(recognitionIntent, action);
    }

    @Override
    public void recognizeBusinessCard(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack) {
        String action = "com.zoho.scanner.card.receiver.ZCardScanReceiver";
        setCallBack(recognitionCallBack);
        recognitionIntent.setAction(action);
        sendScanningRequest(recognitionIntent, action);
    }

    @Override
    public void recognizeOCR(RecognitionIntent recognitionIntent, RecognitionCallBack recognitionCallBack) {
        String action = "com.zoho.scanner.ocr.receiver.ZDocScanReceiver";
        setCallBack(recognitionCallBack);
        recognitionIntent.setAction(action);
        sendScanningRequest(recognitionIntent, action);
    }

    /**
     * <p>Method to initialize and return singleton instance of RecognitionManagerImpl</p>
     *
     * @param recognitionConfiguration The configuration instance with initialized properties
     * @return The singleton instance
     */
    public static RecognitionManagerImpl getInstance(Context context, RecognitionConfiguration recognitionConfiguration) {

        if (_instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (_instance == null) {
                    // The configuration takes effect only if this call creates the instance; an
                    // existing instance keeps its original one.
                    _instance = new RecognitionManagerImpl(context, recognitionConfiguration);
                }
            }
        }
        return _instance;
    }

    /**
     * <p>Method to return the RecognitionManagerImpl instance if exists</p>
     *
     * @return The singleton instance
     */
    public static RecognitionManagerImpl getInstance() {
        // Returns null until one of the creating overloads has run.
        return _instance;
    }
}
