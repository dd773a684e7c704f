package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob, on at the right. A tap proposes
 * the other state to the OnSwitchListener; unless the listener returns true (it handled the
 * state itself) the switch moves.
 */
public class SlideSwitch extends View implements View.OnClickListener {

    private static final int ON_COLOR = Color.parseColor("#F47B20");
    private static final int OFF_COLOR = Color.parseColor("#BDBDBD");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean onRight;
    private OnSwitchListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isOnRight() {
        return onRight;
    }

    /**
     * Sets the state without asking the listener. The second argument is the slide time in ms;
     * the knob is redrawn at its place at once.
     */
    public void setSwitch(boolean onRight, int duration) {
        this.onRight = onRight;
        invalidate();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        boolean status = !onRight;
        if (listener == null || !listener.onSwitch(this, status)) {
            setSwitch(status, 200);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(onRight ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(onRight ? w - r : r, r, r * 0.8f, paint);
    }

    public interface OnSwitchListener {
        boolean onSwitch(SlideSwitch slideSwitch, boolean status);
    }
}
