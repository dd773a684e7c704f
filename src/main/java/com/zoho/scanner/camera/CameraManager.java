/*
 * Process-wide lazy singleton that holds frame callbacks in fixed slots, one slot per kind of
 * consumer. The constructor fills five null slots so that each add method can replace its slot by
 * index. A second add for the same kind overwrites the first, and the list never grows.
 * getLiveFrameCallbacks returns the list itself, unset slots still null, so readers must skip
 * nulls. clearInstance drops the singleton, and the next getInstance starts with empty slots.
 */
package com.zoho.scanner.camera;

import com.zoho.scanner.listeners.FrameCallback;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    private static CameraManager managerInstance;

    public static CameraManager getInstance() {

        if (managerInstance == null) {
            managerInstance = new CameraManager();
        }
        return managerInstance;

    }

    public static void clearInstance() {
        managerInstance = null;
    }

    private List<FrameCallback> liveFrameCallbacks;

    private CameraManager() {
        // Four is only the starting capacity; the loop below grows the list to five entries.
        this.liveFrameCallbacks = new ArrayList<FrameCallback>(4);

        // Without these placeholders, set on an empty ArrayList throws IndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            this.liveFrameCallbacks.add(null);
        }
    }

    public void addBarcodeCallback(FrameCallback frameCallback) {
        // Slots 0 to 4 belong to addBoofCVCallback, addBarcodeCallback, addOpenCVCallback,
        // addCameraXCallback and addZLabsCallback in that order, so the logged size is always 5.
        liveFrameCallbacks.set(1, frameCallback);
        Log.d("ScanTracker", "callback size" + liveFrameCallbacks.size());
    }

    public void addBoofCVCallback(FrameCallback frameCallback) {
        liveFrameCallbacks.set(0, frameCallback);
        Log.d("ScanTracker", "callback size" + liveFrameCallbacks.size());
    }

    public void addCameraXCallback(FrameCallback frameCallback) {
        liveFrameCallbacks.set(3, frameCallback);
        Log.d("ScanTracker", "callback size" + liveFrameCallbacks.size());
    }

    public void addOpenCVCallback(FrameCallback frameCallback) {
        liveFrameCallbacks.set(2, frameCallback);
        Log.d("ScanTracker", "callback size" + liveFrameCallbacks.size());
    }

    public void addZLabsCallback(FrameCallback frameCallback) {
        liveFrameCallbacks.set(4, frameCallback);
        Log.d("ScanTracker", "callback size" + liveFrameCallbacks.size());
    }


    public List<FrameCallback> getLiveFrameCallbacks() {
        return liveFrameCallbacks;
    }


}
