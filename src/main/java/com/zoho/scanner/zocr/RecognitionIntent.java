package com.zoho.scanner.zocr;

import android.content.Context;

import java.io.Serializable;

/**
 * <p>RecognitionIntent class is used to pass image and recognition options to services for recognition</p>
 */
public class RecognitionIntent<T> implements Serializable {
    public static final String INTENT = "RECOGITION_INTENT";
    /**
     * Fixed at construction; the only field with no setter.
     */
    private final T objectToRecognize;
    private int[] languages;
    private String requestCallbackId;
    private String action;
    private boolean needPreviewAnimation;
    private int cameraTwoDegree = 0;
    private Context context; //handled by getter & setter
    private int scanMode; //Camera mode or cropout mode
    /**
     * Defaults to 0L rather than null, but setImageID accepts null, so getImageID can still return
     * null.
     */
    private Long imageID = 0L;
    private boolean isLocal = false;
    /**
     * Stays false unless setCanUseAI is called; business card events are then logged as OFFLINE.
     */
    private boolean useAI = false;

    /**
     * Constructor for RecognitionIntent
     *
     * @param objectToRecognize The object to recognize
     */
    public RecognitionIntent(T objectToRecognize) {
        this.objectToRecognize = objectToRecognize;
    }

    /**
     * Constructor for RecognitionIntent
     *
     * @param objectToRecognize The object to recognize
     */
    public RecognitionIntent(T objectToRecognize, int scanMode, Context context) {
        this.objectToRecognize = objectToRecognize;
        this.scanMode = scanMode;
        this.context = context;
    }

    /**
     * <p>Method to get Action value of the intent</p>
     *
     * @return action
     */
    public String getAction() {
        return this.action;
    }

    /**
     * <p>Method to represent the camera of the source of the current image</p>
     *
     * @return degree
     */
    public int getCameraTwoDegree() {
        return this.cameraTwoDegree;
    }

    /**
     * <p>Method to get the current context of the application using the SDK</p>
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * <p>Method to get the current intent's imageID</p>
     *
     * @return imageID
     */
    public Long getImageID() {
        return this.imageID;
    }

    /**
     * <p>Method to return the requested object to recognize</p>
     *
     * @return image of type T
     */
    public T getObjectToRecognize() {
        return this.objectToRecognize;
    }

    /**
     * <p>Method to get the current intent's callbackID</p>
     *
     * @return callbackID
     */
    public String getRequestCallbackId() {
        return this.requestCallbackId;
    }

    /**
     * <p>Method to get the current scanning modes of SDK</p>
     *
     * @return SDK scan modes. Either cropout or Camera.
     */
    public int getScanMode() {
        return scanMode;
    }

    /**
     * <p>Method to get the current scanner's server Mode</p>
     *
     * @return boolean
     */
    public boolean isLocal() {
        return this.isLocal;
    }

    /**
     * <p>Method to get the value of needPreviewAnimation</p>
     *
     * @return boolean
     */
    public boolean isNeedPreviewAnimation() {
        return needPreviewAnimation;
    }

    /**
     * <p>Method to set the action value for the intent</p>
     *
     * @param action action value of the receiver
     */
    public void setAction(String action) {
        // The action selects the receiver in RecognitionManagerImpl.recognize. The
        // recognizeBarcode, recognizeOCR and recognizeBusinessCard methods overwrite it.
        this.action = action;
    }

    /**
     * <p>Method to set the camera of the source of the current image</p>
     *
     * @param cameraTwoDegree
     */
    public void setCameraTwoDegree(int cameraTwoDegree) {
        this.cameraTwoDegree = cameraTwoDegree;
    }

    /**
     * <p>Method to set the context</p>
     *
     * @param context current context of the application
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * <p>Method to initialize the current intent's imageId</p>
     *
     * @param imageID current imageID
     */
    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    /**
     * <p>Method to set the local currentMode of the recognizer</p>
     *
     * @param value boolean value for local Mode
     */
    public void setIsLocal(boolean value) {
        this.isLocal = value;
    }

    public int[] getLanguages() {
        return languages;
    }

    /**
     * <p>Method to set the recognizing language</p>
     *
     * @param languages Integer array of the language value
     */
    public void setLanguages(int[] languages) {
        // The array reference is stored as given, so later changes by the caller show through.
        this.languages = languages;
    }

    /**
     * <p>Method to set the value for needing the smooth animation during completion of recognition</p>
     *
     * @param needPreviewAnimation if the result needs animation
     */
    public void setNeedPreviewAnimation(boolean needPreviewAnimation) {
        this.needPreviewAnimation = needPreviewAnimation;
    }

    /**
     * <p>Method to store the current callback mechanism ID in the intent</p>
     *
     * @param requestCallbackId Callback ID
     */
    public void setRequestCallbackId(String requestCallbackId) {
        this.requestCallbackId = requestCallbackId;
    }

    /**
     * <p>Method to set the modes of the SDK to scanning</p>
     *
     * @param scanMode Camera mode or cropout mode
     */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public boolean canUseAI() {
        return this.useAI;
    }

    public void setCanUseAI(boolean value) {
        this.useAI = value;
    }


}
