package com.zoho.bcr.drag;

import android.view.View;

/**
 * An interface definition for a callback to be invoked when a drag event is
 * dispatched to a view.
 */

public interface OnDragListener {


    /**
     * DragEvent here is this package's own type, not android.view.DragEvent.
     */
    void onDrag(View v, DragEvent event);
}
