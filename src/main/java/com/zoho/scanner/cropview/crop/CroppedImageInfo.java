package com.zoho.scanner.cropview.crop;

import java.util.ArrayList;

import georegression.struct.point.Point2D_F64;

/**
 * What a saved crop gives back: the saved file, the four crop corners (in the working image's
 * coordinates), the rotation applied and the working image's downscale ratio.
 */
public class CroppedImageInfo {

    private ArrayList<Point2D_F64> cropPoints;
    private int rotatedDegree;
    private String savedPath;
    private float scaleRatio;

    public ArrayList<Point2D_F64> getCropPoints() {
        return cropPoints;
    }

    public void setCropPoints(ArrayList<Point2D_F64> cropPoints) {
        this.cropPoints = cropPoints;
    }

    public int getRotatedDegree() {
        return rotatedDegree;
    }

    public void setRotatedDegree(int rotatedDegree) {
        this.rotatedDegree = rotatedDegree;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }
}
