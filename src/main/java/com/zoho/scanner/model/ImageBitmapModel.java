/*
 * Plain holder for one captured picture. The setters store references and the getters return them,
 * with no copying or checks. Every field starts at the Java default (null, false or 0) until it is
 * set, so a reader must not assume the cropped bitmap, the ID or the point list exist. Nothing
 * here ties cropped to croppedBitmap being non-null, or rotated to rotationDegrees.
 */
package com.zoho.scanner.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

import georegression.struct.point.Point2D_F64;

/**
 * A captured picture as the camera hands it on: the full (uncropped) image, the cropped one when
 * the document was cut out, the corner points found, and how the picture was turned.
 */
public class ImageBitmapModel {

    private Bitmap unCroppedBitmap;
    private Bitmap croppedBitmap;
    /**
     * A boxed Long, so an unset ID reads as null rather than 0, and unboxing it unchecked would
     * throw.
     */
    private Long imageID;
    private boolean cropped;
    private boolean rotated;
    private int rotationDegrees;
    /**
     * The list itself is handed out, so a caller's changes to it show here.
     */
    private ArrayList<Point2D_F64> pointList;

    public Bitmap getUnCroppedBitmap() {
        return unCroppedBitmap;
    }

    public void setUnCroppedBitmap(Bitmap unCroppedBitmap) {
        this.unCroppedBitmap = unCroppedBitmap;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }

    public Long getImageID() {
        return imageID;
    }

    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public ArrayList<Point2D_F64> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<Point2D_F64> pointList) {
        this.pointList = pointList;
    }
}
