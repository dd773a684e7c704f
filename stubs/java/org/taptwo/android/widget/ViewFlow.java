/*
 * Stand-in for org.taptwo.android.widget.ViewFlow (an outside library with no served package): a
 * small working replacement with only the members the app calls. A horizontal pager of adapter
 * views: one page shows at a time, a horizontal swipe moves to the next or previous page, and a
 * CircleFlowIndicator shows which page is current.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int current;
    private float downX, downY;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(current);
        }

        @Override
        public void onInvalidated() {
            showPage(current);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage(0);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
        indicator.onSwitched(current);
    }

    public int getSelectedItemPosition() {
        return current;
    }

    public void setSelection(int position) {
        showPage(position);
    }

    int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
    }

    private void showPage(int position) {
        int count = getPageCount();
        current = Math.max(0, Math.min(position, count - 1));
        removeAllViews();
        if (count > 0) {
            View page = adapter.getView(current, null, this);
            if (page.getParent() != null) {
                ((android.view.ViewGroup) page.getParent()).removeView(page);
            }
            addView(page);
        }
        if (indicator != null) {
            indicator.onSwitched(current);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            // A swipe changes the page only when the finger lifts, and the new page appears at
            // once. The library's ViewFlow instead scrolls the pages along with the finger and
            // then animates to the new page.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (dx < -touchSlop && current < getPageCount() - 1) {
                    showPage(current + 1);
                } else if (dx > touchSlop && current > 0) {
                    showPage(current - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
