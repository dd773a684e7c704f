/*
 * Draws a camera framing guide over its child views: four L-shaped corner brackets, or in the
 * other mode one bottom rule with short end ticks, all placed by dp offsets converted through
 * dpToPx. Every constructor calls init, which sets up the shared Paint and the offsets. onMeasure
 * records the width and height that the drawing methods read, and setRectColor recolours the Paint
 * later. init leaves overlayType at the corner value and nothing else here changes it, so onDraw
 * takes the corner branch.
 */
package com.zoho.scanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.scanner.R;

public class CameraSurfaceOverlay extends FrameLayout {

    /**
     * Set in onMeasure; bottom and right positions are computed from these pixel sizes, so they
     * read 0 until the first measure pass.
     */
    private int height;
    private final int lineLength = 50;
    private int xOffset = 20;
    private int yOffset = 20;
    private int width;
    private static final int OVERLAY_TYPE_LINE=1;
    private static final int OVERLAY_TYPE_RECTANGLE_CORNERS=0;
    private int overlayType=-1;

    private Paint mPaint;
    /**
     * Read from resources while fields initialize, which happens after the FrameLayout constructor
     * and before init uses the value.
     */
    private int rectColor=getResources().getColor(R.color.camera_caption_primary_color);
    private Context context;

    public CameraSurfaceOverlay(@NonNull Context context)
    {
        super(context);
        this.context=context;
        init();
    }

    public CameraSurfaceOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public CameraSurfaceOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }


    /**
     * The vertical arm rises from yOffset above the bottom edge, and the horizontal arm runs
     * right. It starts 1dp left of the vertical so the two strokes overlap and the corner closes.
     */
    private void drawBottomLeftLine(Canvas canvas)
    {
        //bottom left v line
        canvas.drawLine(dpToPx(xOffset),
                height - dpToPx(yOffset),
                dpToPx(xOffset),
                height - dpToPx((yOffset + lineLength)),
                mPaint);
        // bottom left h line
        canvas.drawLine(dpToPx((xOffset-1)),
                height - dpToPx(yOffset), dpToPx((xOffset+lineLength)),
                height - dpToPx(yOffset),
                mPaint);
    }

    /**
     * Anchored at width minus 30dp minus xOffset, so the right inset is 30dp wider than the left;
     * e.g. density 2, width 1080px and xOffset 60 put this vertical at 1080 - 60 - 120 = 900px,
     * against 120px on the left. The horizontal arm runs leftward.
     */
    private void drawBottomRightLine(Canvas canvas)
    {
        //BOTTOM right v line
        canvas.drawLine(width - dpToPx(30)-dpToPx(xOffset), height-dpToPx(yOffset),
                width - dpToPx(30)-dpToPx(xOffset),
                height-dpToPx((yOffset + lineLength)),
                mPaint);
        // bottom right h line
        canvas.drawLine(width-dpToPx(30)-dpToPx((xOffset-1)),
                height-dpToPx(yOffset),
                width - dpToPx(30)-dpToPx((xOffset+lineLength)),
                height-dpToPx(yOffset),
                mPaint);
    }

    private void drawTopLeftLine(Canvas canvas)
    {
        //top left V line
        canvas.drawLine(dpToPx(xOffset),
                dpToPx(yOffset),
                dpToPx(xOffset),
                dpToPx((yOffset + lineLength)),
                mPaint);
        //top left h line
        canvas.drawLine(dpToPx((xOffset-1)),
                dpToPx(yOffset),
                dpToPx((xOffset+lineLength)),
                dpToPx(yOffset),
                mPaint);

    }


    private void drawTopRightLine(Canvas canvas)
    {
        //top right V line
        canvas.drawLine(width-dpToPx(30)-dpToPx(xOffset),
                dpToPx(yOffset),
                width - dpToPx(30)-dpToPx(xOffset),
                dpToPx((yOffset + lineLength)),
                mPaint);
        //top right h line
        canvas.drawLine(width-dpToPx(30)-dpToPx((xOffset-1)),
                dpToPx(yOffset),
                width-dpToPx(30)-dpToPx((xOffset+lineLength)),
                dpToPx(yOffset),
                mPaint);
    }

    /**
     * Draws one horizontal rule yOffset above the bottom, spanning xOffset in from both sides,
     * plus a 10dp tick rising from each end, inset 1dp so the ticks sit inside the rule's ends.
     */
    private void drawTopToBottomLine(Canvas canvas)
    {

        //bottom line
        canvas.drawLine(dpToPx(xOffset), height - dpToPx(yOffset), width - dpToPx(xOffset),
                height - dpToPx(yOffset),
                mPaint);

        // bottom left v line
        canvas.drawLine(dpToPx((xOffset+1)), height - dpToPx(yOffset), dpToPx((xOffset+1)),
                height - dpToPx((yOffset+10)),
                mPaint);

        //bottom right v line
        canvas.drawLine(width - dpToPx((xOffset+1)), height - dpToPx(yOffset), width - dpToPx((xOffset+1)),
                height - dpToPx((yOffset+10)),
                mPaint);
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. density 2.75 and 15dp give
     * 41.25 + 0.5 = 41.75, stored as 41.
     */
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5);
        return px;
    }



    private void init()
    {
        mPaint = new Paint();
        if(getResources() != null) {
            // overlayType still holds its initial -1 whenever a constructor calls init, so the
            // else branch runs: rectColor, a 60dp horizontal offset and a 15dp vertical offset.
            if (overlayType == 0) {
                mPaint.setColor(getResources().getColor(R.color.camera_alpha_black));
                float mLineWidth = dpToPx(2);
                mPaint.setStrokeWidth(mLineWidth);
                xOffset =20;
                yOffset =20;
            }
            else {
                mPaint.setColor(rectColor);
                float mLineWidth = dpToPx(2);
                mPaint.setStrokeWidth(mLineWidth);
                xOffset =60;
                yOffset =15;
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips onDraw by default; clearing this flag lets the brackets render.
        setWillNotDraw(false);
        overlayType =0;

    }
    public int getRectColor() {
        return rectColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(overlayType ==OVERLAY_TYPE_RECTANGLE_CORNERS) {
            drawTopLeftLine(canvas);
            drawTopRightLine(canvas);
            drawBottomRightLine(canvas);
            drawBottomLeftLine(canvas);
        }
        else
        {
            drawTopToBottomLine(canvas);
        }


        // FrameLayout draws its children afterwards in dispatchDraw, so child views appear on top
        // of the lines.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and the suggested minimum for
        // UNSPECIFIED; super is not called, so children are not measured here.
        height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Changes the Paint but does not invalidate, so the new colour appears on the next redraw.
     */
    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
        mPaint.setColor(rectColor);
    }

}
