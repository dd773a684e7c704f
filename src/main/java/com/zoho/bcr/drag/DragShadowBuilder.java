package com.zoho.bcr.drag;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Builds the shadow shown at the drag point during drag and drop.
 */

public interface DragShadowBuilder {


    /**
     * Draws the drag shadow onto the supplied canvas.
     */
    void onDraw(Canvas canvas);


    /**
     * Out-parameters: implementations write the shadow's size and touch point into these.
     */
    void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint);
}
