/*
 * A camera preview surface that stays non-opaque and keeps the screen on while shown, and can be
 * held to a width:height ratio. setAspectRatio stores the ratio and requests layout, and onMeasure
 * then grows one side so the view covers the space it was given.
 */
package com.zoho.scanner.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import unnamed.Checks;

public class Camera1TextureView extends TextureView {


    /**
     * A ratio side of 0 means no ratio is set.
     */
    public int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public Camera1TextureView(Context context) {
        this(context, null);
    }

    public Camera1TextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Camera1TextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOpaque(false);
        setKeepScreenOn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An unset ratio keeps the offered size and also avoids dividing by zero.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Picks the larger result. For example, 1080x1920 offered at 3:4 gives 1920*3/4=1440,
            // which is not below 1080, so the view measures 1440x1920.
            if (width > height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    public void setAspectRatio(int width, int height) {
        // Negative sizes are rejected and the old ratio stays; zero is accepted and turns ratio
        // fitting off.
        if (width < 0 || height < 0) {
            Checks.fail("Size cannot be negative.");
            return;
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }
}
