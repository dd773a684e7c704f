/*
 * A frame layout whose measured size follows the parent's spec, holding a colour read from the
 * camera_overlay_line_color resource.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zoho.android.cardscanner.R;

public class CameraSurfaceOverlay extends FrameLayout {
    private Context context;
    private int height;
    private int orientation;
    private int overlayType;
    private int rectColor;
    private final int lineLength = 50;
    private int width;
    private int xOffset = 20;
    private int yOffset = 20;


    public CameraSurfaceOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.overlayType = -1;
        this.orientation = 0;
        this.rectColor = getResources().getColor(R.color.camera_overlay_line_color);
        this.context = context;
    }

    public int getRectColor() {
        return this.rectColor;
    }

    public void setRectColor(int rectColor) {
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY and the suggested minimum only
        // for UNSPECIFIED, so the overlay takes all the space its parent offers.
        this.height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Children are not measured here; only this frame's size is set and cached in width and
        // height.
        setMeasuredDimension(this.width, this.height);
    }
}
