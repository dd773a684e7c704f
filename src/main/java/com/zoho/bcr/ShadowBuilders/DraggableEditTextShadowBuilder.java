package com.zoho.bcr.ShadowBuilders;

import android.graphics.Point;
import android.view.View;

/**
 * Shadow of a form field's text being dragged: the edit shadow tag, which holds that text.
 */
public class DraggableEditTextShadowBuilder extends DraggableTagShadowBuilder {

    public DraggableEditTextShadowBuilder(View view, View shadow, Point touchPoint) {
        super(view, shadow, touchPoint);
    }
}
