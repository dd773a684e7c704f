/*
 * A frame layout that acts both as a drop zone for text drags and as a container whose height can
 * be animated. setDragArea registers a drag listener. That listener shows the frame when a text
 * drag starts, reports hover through onHoverListener and hides the frame with GONE when the drag
 * ends. setHeight and setWidth write straight into the layout params, and this is what lets
 * ObjectAnimator drive the "height" property.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.drag.DragEvent;

public class BCRFrameLayout extends FrameLayout {
    /**
     * Last value passed to setHeight; the on-screen height comes from the layout params, not from
     * this field.
     */
    private int height;
    private onHoverListener listener;

    public BCRFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public onHoverListener getListener() {
        return this.listener;
    }

    public void setDragArea(DragArea dragArea) {
        // Registers this frame itself as the drop target in the given drag area.
        dragArea.addDragListener(this, new com.zoho.bcr.drag.OnDragListener() {
            public void onDrag(View v, DragEvent event) {
                // Only drags whose bundle sets "isText" are handled. ACTION_DRAG_STARTED shows the
                // view, ACTION_DRAG_ENTERED reports hover, ACTION_DRAG_EXITED reports hover exit,
                // and ACTION_DRAG_ENDED reports hover exit and hides the view.
                if (event.getBundle().getBoolean("isText")) {
                    switch (event.getAction()) {
                        case android.view.DragEvent.ACTION_DRAG_STARTED:
                            BCRFrameLayout.this.setVisibility(View.VISIBLE);
                            return;
                        case android.view.DragEvent.ACTION_DRAG_ENTERED:
                            // listener must be set before a text drag sends ACTION_DRAG_ENDED,
                            // ACTION_DRAG_ENTERED or ACTION_DRAG_EXITED.
                            BCRFrameLayout.this.listener.onHover();
                            return;
                        case android.view.DragEvent.ACTION_DRAG_EXITED:
                            BCRFrameLayout.this.listener.onHoverExit();
                            return;
                        case android.view.DragEvent.ACTION_DRAG_ENDED:
                            BCRFrameLayout.this.listener.onHoverExit();
                            BCRFrameLayout.this.setVisibility(View.GONE);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    public void setHeight(int height) {
        this.height = height;
        // getLayoutParams is null until a parent or inflation has assigned params, so calling this
        // earlier throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // Reassigning the params requests a new layout, so the new size appears on screen.
        setLayoutParams(params);
    }

    public void setListener(onHoverListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * Receives hover enter and exit for text drags over this frame.
     */
    public interface onHoverListener {
        void onHover();

        void onHoverExit();
    }
}
