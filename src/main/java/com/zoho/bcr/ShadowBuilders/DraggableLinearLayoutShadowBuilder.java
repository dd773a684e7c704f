package com.zoho.bcr.ShadowBuilders;

import android.graphics.Point;
import android.view.View;

/**
 * Shadow of a form row being dragged (towards the delete area): the row itself.
 */
public class DraggableLinearLayoutShadowBuilder extends DraggableTagShadowBuilder {

    public DraggableLinearLayoutShadowBuilder(View view, View shadow, Point touchPoint) {
        super(view, shadow, touchPoint);
    }
}
