/*
 * Stand-in for org.taptwo.android.widget.CircleFlowIndicator (an outside library with no served
 * package): a small working replacement. A row of circles, one per page of its ViewFlow, the
 * current page's circle filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        invalidate();
    }

    void onSwitched(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewFlow == null ? 0 : viewFlow.getPageCount();
        float r = 4 * getResources().getDisplayMetrics().density;
        float step = 3 * r;
        float x = (getWidth() - step * (count - 1)) / 2f;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
        }
    }
}
