/*
 * Mutable holder of eight coordinates, two for each corner, each 0 until set. The setters accept
 * any float and do not check that the corners form an ordered or convex shape.
 */
package com.zoho.scanner.model;

/** The four corners of a detected document, in view coordinates. */
public class PolygonBounds {

    /**
     * The fields run clockwise from the top left: top-left, top-right, bottom-right, bottom-left.
     */
    private float topLeftX, topLeftY, topRightX, topRightY;
    private float bottomRightX, bottomRightY, bottomLeftX, bottomLeftY;

    public float getTopLeftX() { return topLeftX; }
    public void setTopLeftX(float v) { topLeftX = v; }
    public float getTopLeftY() { return topLeftY; }
    public void setTopLeftY(float v) { topLeftY = v; }
    public float getTopRightX() { return topRightX; }
    public void setTopRightX(float v) { topRightX = v; }
    public float getTopRightY() { return topRightY; }
    public void setTopRightY(float v) { topRightY = v; }
    public float getBottomRightX() { return bottomRightX; }
    public void setBottomRightX(float v) { bottomRightX = v; }
    public float getBottomRightY() { return bottomRightY; }
    public void setBottomRightY(float v) { bottomRightY = v; }
    public float getBottomLeftX() { return bottomLeftX; }
    public void setBottomLeftX(float v) { bottomLeftX = v; }
    public float getBottomLeftY() { return bottomLeftY; }
    public void setBottomLeftY(float v) { bottomLeftY = v; }
}
