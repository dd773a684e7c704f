package com.zoho.scanner.cropview.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** A bitmap and the rotation (in degrees, clockwise) it is shown at. */
public class RotateBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** The bitmap's own width, before rotation. */
    public int getBitmapWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** The bitmap's own height, before rotation. */
    public int getBitmapHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    private boolean isOrientationChanged() {
        return (rotation / 90) % 2 != 0;
    }

    /** The width as shown, after rotation. */
    public int getWidth() {
        return isOrientationChanged() ? getBitmapHeight() : getBitmapWidth();
    }

    /** The height as shown, after rotation. */
    public int getHeight() {
        return isOrientationChanged() ? getBitmapWidth() : getBitmapHeight();
    }

    /** Turns the bitmap about its centre by the rotation and moves the result back to the origin. */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    /** Drops the bitmap (and its pixels). */
    public void clearObject() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
