package com.zoho.bcr.ShadowBuilders;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.zoho.bcr.drag.DragShadowBuilder;

/**
 * Shadow of a dragged tag: the given shadow view when there is one (it is laid out at its own
 * wrapped size), else the dragged view itself, held at the touch point.
 */
public class DraggableTagShadowBuilder implements DragShadowBuilder {

    private final View view;
    private final View shadow;
    private final Point touchPoint;

    public DraggableTagShadowBuilder(View view, View shadow, Point touchPoint) {
        this.view = view;
        this.shadow = shadow;
        this.touchPoint = touchPoint;
        if (shadow != null && shadow != view) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            shadow.measure(unspecified, View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            shadow.layout(0, 0, shadow.getMeasuredWidth(), shadow.getMeasuredHeight());
        }
    }

    private View drawn() {
        return shadow != null ? shadow : view;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawn().draw(canvas);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View v = drawn();
        outShadowSize.set(v.getWidth(), v.getHeight());
        outShadowTouchPoint.set(Math.min(touchPoint.x, v.getWidth()), touchPoint.y);
    }
}
