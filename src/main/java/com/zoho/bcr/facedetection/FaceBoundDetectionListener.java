/*
 * Declares the callback that receives the four corner points of a detected face.
 */
package com.zoho.bcr.facedetection;

import georegression.struct.point.Point2D_F32;

import java.util.ArrayList;

public interface FaceBoundDetectionListener {
    void onBoundsDetected(ArrayList<Point2D_F32> boundingCorners);
}
