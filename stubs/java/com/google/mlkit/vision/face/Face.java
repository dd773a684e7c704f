package com.google.mlkit.vision.face;

import android.graphics.Rect;

/** STAND-IN for ML Kit's detected face (not served): its box in the image. */
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
