package com.zoho.scanner.zocr;

import android.content.Context;
import android.util.Log;

import com.zoho.scanner.listeners.RecognizerContentListener;
import com.zoho.scanner.listeners.RecognizerInitListener;
import com.zoho.scanner.listeners.ZLogListener;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Main Scan Engine class for initializing and storing the scanner values.</p>
 */
public class ZohoScanEngine {

    /**
     * Static, set by the constructor, which runs once per process through createInstance.
     */
    public static String bcrApiKey;
    public static String ocrApiKey;
    private static final Object _instanceLock = new Object();
    private static volatile ZohoScanEngine _instance;
    private final String scanEngineTag = "ScanTracker";
    private HashMap<String, RecognizerContentListener> subscriberInstance;
    private RecognizerInitListener initListener;
    private ZLogListener zLogListener;

    private ZohoScanEngine(Context context, String bcrKey, String ocrKey) {
        /*
         * Initialise values.
         * */
        bcrApiKey = bcrKey;
        ocrApiKey = ocrKey;
        initSubscriber();
        initValues(context);
    }

    /**
     * <p>Creates a singleton instance of the ZohoScanEngine.</p>
     *
     * @param bcrKey static key for bcr
     * @param ocrKey static key for ocr
     * @return Instance of ZohoScanEngine
     */
    public static ZohoScanEngine createInstance(Context context, String bcrKey, String ocrKey) {
        // The first call wins. Later calls ignore their context and keys and return the existing
        // engine.
        if (_instance == null) {
            synchronized (_instanceLock) {
                if (_instance == null)
                    _instance = new ZohoScanEngine(context, bcrKey, ocrKey);
            }
        }
        return _instance;
    }

    /**
     * <p>Method to get the singleton created instance of the ZohoScanEngine if exists</p>
     *
     * @return ZohoScanEngine instance if present
     */
    public static ZohoScanEngine getInstance() {
        // Null until createInstance has run.
        return _instance;
    }

    private void initSubscriber() {
        /*
         * Used to prepare all the available service instance from this sdk
         * Note : If someone adds a new service, then that value must be added in this method
         * */
        subscriberInstance = new HashMap<>();
        // Keys are fully qualified class names. Each starts mapped to null until startEngine or
        // startModuleEngine creates it, so getRecognizerInstance returns null for modules not yet
        // started.
        storeSubscriberInstance("com.zoho.scanner.barcode.receiver.ZBarcodeScanReceiver");
        storeSubscriberInstance("com.zoho.scanner.card.receiver.ZCardScanReceiver");
        storeSubscriberInstance("com.zoho.scanner.ocr.receiver.ZDocScanReceiver");
        // Same simple class name as the ocr receiver but a different package, so it is a separate
        // key.
        storeSubscriberInstance("com.zoho.scanner.document.receiver.ZDocScanReceiver");
        storeSubscriberInstance("com.zoho.scanner.edgev2.receiver.ZEdgeRequestReceiver");
        storeSubscriberInstance("com.zoho.scanner.edge.receiver.ZEdgeRequestReceiver");
        storeSubscriberInstance("com.zoho.scanner.camerax.receiver.ZEdgeRequestReceiver");
        storeSubscriberInstance("com.zoho.scanner.edgev3.receiver.ZEdgeRequestReceiver");
    }

    private void initValues(Context context) {
        // Every new engine starts with camera flash mode set off.
        new ZohoOCRPreference().putCameraFlashMode(context, false);
    }

    private void startEngine(Context cont) {
        // Putting a value for an existing key does not structurally modify a HashMap, so replacing
        // values while iterating entrySet does not throw ConcurrentModificationException.
        for (Map.Entry<String, RecognizerContentListener> entry : subscriberInstance.entrySet()) {
            try {
                //Getting instance from constructor of the classname
                Class<?> recognizerClass = Class.forName(entry.getKey());
                Constructor<?> recognizerContentConstructor = recognizerClass.getDeclaredConstructor(Context.class);
                // Allows non-public constructors to be used.
                recognizerContentConstructor.setAccessible(true);
                subscriberInstance.put(entry.getKey(), (RecognizerContentListener) recognizerContentConstructor.newInstance(cont));
            } catch (Exception e) {
                com.zoho.zlog.Log.w(scanEngineTag, Log.getStackTraceString(e));
            }
        }
    }

    private void storeSubscriberInstance(String key) {
        try {
            // Skips existing keys so an already created instance is not reset to null.
            if (!subscriberInstance.containsKey(key)) {
                subscriberInstance.put(key, null);
            }
        } catch (Exception ex) {
            com.zoho.zlog.Log.w(scanEngineTag, Log.getStackTraceString(ex));
        }
    }

    public RecognizerInitListener getInitListener() {
        return initListener;
    }

    public RecognitionManager getRecognitionManager(Context cont) {
        return RecognitionManagerImpl.getInstance(cont);
    }

    public RecognizerContentListener getRecognizerInstance(String key) {
        return subscriberInstance.get(key);
    }

    public ZLogListener getzLogListener() {
        return zLogListener;
    }

    public void startEdgeEngine(Context cont, RecognizerInitListener iListener) {
        // A null listener leaves everything unchanged. The engine is started only while no
        // instance is stored under the edgev2 key.
        if (iListener != null) {
            initListener = iListener;
            if (subscriberInstance.get("com.zoho.scanner.edgev2.receiver.ZEdgeRequestReceiver") == null) {
                storeSubscriberInstance("com.zoho.scanner.edgev2.receiver.ZEdgeRequestReceiver");
                startEngine(cont);
            }
        }
    }

    public void startLogEngine(Context cont, ZLogListener listener) {
        zLogListener = listener;
    }

    /**
     * <p>Method to initialise the Individual Service and its instance call back.</p>
     * <p>Note : The request is the class name of the service, which is instantiated through its (Context) constructor</p>
     *
     * @param cont     current context of the app using it
     * @param request  request of the action
     * @param listener initListener for callback
     */
    public void startModuleEngine(Context cont, String request, RecognizerInitListener listener) {
        try {
            // The listener is stored before reflection, so it stays set even if instantiation
            // fails.
            initListener = listener;
            //Getting instance from RecognizerContent constructor
            Class<?> recognizerClass = Class.forName(request);
            Constructor<?> recognizerContentConstructor = recognizerClass.getDeclaredConstructor(Context.class);
            recognizerContentConstructor.setAccessible(true);
            // Any class name works, even one not listed in initSubscriber. It replaces any earlier
            // instance under the same key.
            subscriberInstance.put(request, (RecognizerContentListener) recognizerContentConstructor.newInstance(cont));
        } catch (Exception e) {
            com.zoho.zlog.Log.w(scanEngineTag, Log.getStackTraceString(e));
        }
    }

    /**
     * <p>Method to set the callback value and start the Engine.
     * <p>Call this method only if your application demands all the sdk service on engine loading</p>
     *
     * @param cont     current context of the app using it
     * @param listener initListener for callback
     */
    public void startEngine(Context cont, RecognizerInitListener listener) {
        initListener = listener;
        // Creates a fresh instance for every registered key, replacing modules already started
        // through startModuleEngine.
        startEngine(cont);
    }

}
