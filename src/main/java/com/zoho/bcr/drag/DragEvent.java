package com.zoho.bcr.drag;

import android.os.Bundle;

/**
 * A drag event sent by a DragArea to its listeners. The action is one of android.view.DragEvent's
 * ACTION_* codes; x and y are relative to the receiving view; the bundle is the one given to
 * DragArea.startDrag.
 */
public class DragEvent {

    private final int action;
    private final float x;
    private final float y;
    private final Bundle bundle;

    DragEvent(int action, float x, float y, Bundle bundle) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.bundle = bundle;
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
