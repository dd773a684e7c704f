package com.zoho.zlabs.smartcropping.library;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Objects;

public class SmartCropping {
    private final ModelInterpreter interpreter;
    private final CVUtils utils;

    private static SmartCropping instance;

    /**
     * If initialise throws, no instance is stored and the next getInstance tries again.
     */
    private SmartCropping(Context context) throws SmartCropException {
        interpreter = new ModelInterpreter(context);
        interpreter.initialise();
        utils =  new CVUtils();
    }

    public static SmartCropping getInstance(Context context) throws SmartCropException {
        if (instance == null) {
            instance = new SmartCropping(context);
        }
        return instance;
    }

    public void close() {
        interpreter.close();
        // Clearing the field makes the next getInstance create and initialise a new interpreter.
        instance = null;
    }

    /**
     * Finds the document corners in the image
     * Crops the image
     * @param bitmap the bitmap to be cropped
     * @return the correctly cropped image
     */
    public Bitmap crop(Bitmap bitmap) {
        SmartCropResult result = interpreter.interpret(bitmap);
        Bitmap ret;

        // Without detected corners, the same bitmap object is returned uncropped. Detected but
        // null corners throw NullPointerException.
        if (result.isCornerDetected()) {
            ret = utils.cropImage(bitmap, Objects.requireNonNull(result.getDocumentCorners()));
        } else {
            ret = bitmap;
        }

        return ret;
    }

    /**
     * finds the corners normalized values from the image
     * @param bitmap the bitmap to be interpreted
     * @return the detection result with the normalized corners
     */
    public SmartCropResult getCorners(Bitmap bitmap) {
        return interpreter.interpret(bitmap);
    }

}
