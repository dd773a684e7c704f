/*
 * Scroll view that passes every scroll position change to one optional listener, after the base
 * ScrollView has handled it.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener whenever it scrolls.
 */
public class BCRScrollView extends ScrollView {

    private onScrollChangedListener scrollChangedListener;

    public BCRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets no offsets, only the fact that a scroll happened. With none set, this
        // behaves as a plain ScrollView.
        if (scrollChangedListener != null) {
            scrollChangedListener.onScroll();
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the callbacks.
     */
    public void setScrollChangedListener(onScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public interface onScrollChangedListener {
        void onScroll();
    }
}
