package com.zoho.bcr.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.view.DragEvent.ACTION_DRAG_ENDED;
import static android.view.DragEvent.ACTION_DRAG_ENTERED;
import static android.view.DragEvent.ACTION_DRAG_EXITED;
import static android.view.DragEvent.ACTION_DRAG_LOCATION;
import static android.view.DragEvent.ACTION_DRAG_STARTED;
import static android.view.DragEvent.ACTION_DROP;

/**
 * The layout that holds every draggable view and drop target of a screen. A view starts a drag
 * with startDrag; from then on this area takes the touch stream, draws the shadow under the finger
 * and sends DragEvents: STARTED and ENDED to every listener, ENTERED, LOCATION and EXITED to the
 * visible listening view under the finger, and DROP to that view when the finger lifts.
 * (This package's OnDragListener and DragShadowBuilder are named in full: View's own nested types
 * of the same names would hide them here.)
 */
public class DragArea extends FrameLayout {

    private final Map<com.zoho.bcr.drag.OnDragListener, View> listeners = new LinkedHashMap<>();
    private Bundle bundle;
    private com.zoho.bcr.drag.DragShadowBuilder shadowBuilder;
    private final Point shadowSize = new Point();
    private final Point shadowTouchPoint = new Point();
    private float dragX, dragY;
    private View hovered;
    private boolean childrenCancelled;

    public DragArea(Context context) {
        super(context);
    }

    public DragArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDragListener(View view, com.zoho.bcr.drag.OnDragListener listener) {
        listeners.put(listener, view);
    }

    public void removeDragListener(com.zoho.bcr.drag.OnDragListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts over for a rebuilt screen: a drag in progress ends and listeners of views that left
     * the window are forgotten.
     */
    public void initDragArea() {
        if (bundle != null) {
            endDrag();
        }
        List<com.zoho.bcr.drag.OnDragListener> gone = new ArrayList<>();
        for (Map.Entry<com.zoho.bcr.drag.OnDragListener, View> e : listeners.entrySet()) {
            if (!e.getValue().isAttachedToWindow()) {
                gone.add(e.getKey());
            }
        }
        for (com.zoho.bcr.drag.OnDragListener l : gone) {
            listeners.remove(l);
        }
    }

    public void startDrag(Bundle bundle, com.zoho.bcr.drag.DragShadowBuilder shadowBuilder) {
        if (this.bundle != null) {
            return;
        }
        this.bundle = bundle;
        this.shadowBuilder = shadowBuilder;
        childrenCancelled = false;
        hovered = null;
        shadowBuilder.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
        dispatchToAll(ACTION_DRAG_STARTED);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bundle == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (!childrenCancelled) {
            // The view that started the drag loses the rest of the touch stream.
            childrenCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        dragX = ev.getX();
        dragY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View target = findTarget(dragX, dragY);
                if (target != hovered) {
                    if (hovered != null) {
                        dispatchTo(hovered, ACTION_DRAG_EXITED);
                    }
                    hovered = target;
                    if (target != null) {
                        dispatchTo(target, ACTION_DRAG_ENTERED);
                    }
                }
                if (target != null) {
                    dispatchTo(target, ACTION_DRAG_LOCATION);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                View dropTarget = findTarget(dragX, dragY);
                if (dropTarget != null) {
                    dispatchTo(dropTarget, ACTION_DROP);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (bundle != null && shadowBuilder != null) {
            int save = canvas.save();
            canvas.translate(dragX - shadowTouchPoint.x, dragY - shadowTouchPoint.y);
            shadowBuilder.onDraw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private void endDrag() {
        if (hovered != null) {
            dispatchTo(hovered, ACTION_DRAG_EXITED);
            hovered = null;
        }
        dispatchToAll(ACTION_DRAG_ENDED);
        bundle = null;
        shadowBuilder = null;
        invalidate();
    }

    /** The last registered visible view whose bounds hold the point (later views lie on top). */
    private View findTarget(float x, float y) {
        View found = null;
        for (View v : listeners.values()) {
            if (v.isShown() && v.isAttachedToWindow()) {
                int[] at = offsetOf(v);
                if (x >= at[0] && x < at[0] + v.getWidth() && y >= at[1] && y < at[1] + v.getHeight()) {
                    found = v;
                }
            }
        }
        return found;
    }

    private int[] offsetOf(View v) {
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        v.getLocationInWindow(its);
        return new int[]{its[0] - mine[0], its[1] - mine[1]};
    }

    private void dispatchToAll(int action) {
        for (Map.Entry<com.zoho.bcr.drag.OnDragListener, View> e : new ArrayList<>(listeners.entrySet())) {
            send(e.getKey(), e.getValue(), action);
        }
    }

    private void dispatchTo(View view, int action) {
        for (Map.Entry<com.zoho.bcr.drag.OnDragListener, View> e : new ArrayList<>(listeners.entrySet())) {
            if (e.getValue() == view) {
                send(e.getKey(), view, action);
            }
        }
    }

    private void send(com.zoho.bcr.drag.OnDragListener listener, View view, int action) {
        int[] at = offsetOf(view);
        listener.onDrag(view, new DragEvent(action, dragX - at[0], dragY - at[1], bundle));
    }
}
