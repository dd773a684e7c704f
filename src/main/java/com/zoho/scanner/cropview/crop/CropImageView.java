package com.zoho.scanner.cropview.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The crop editor's image view: shows a RotateBitmap fitted and centred in the view at its
 * rotation, and draws and drives the corner overlay (HighlightView) on top of it.
 */
public class CropImageView extends ImageView {

    /** Rotation status: no rotation is going on. */
    public static final int doNothing = 0;

    protected HighlightView mHighlightView;
    private boolean highlightShown;
    private RotateBitmap mBitmapDisplayed;
    private final Matrix mBaseMatrix = new Matrix();
    private int mRotateStatus = doNothing;
    private LifecycleListener lifecycleListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setLifeCycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public LifecycleListener getLifeCycleListener() {
        return lifecycleListener;
    }

    public void setmRotateStatus(int rotateStatus) {
        mRotateStatus = rotateStatus;
    }

    public int getmRotateStatus() {
        return mRotateStatus;
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
    }

    /** Shows the bitmap at its rotation, fitted to the view. */
    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
        mBitmapDisplayed = bitmap;
        setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        updateBaseMatrix();
    }

    /** The matrix from the (unrotated) bitmap to the view. */
    public Matrix getImageViewMatrix() {
        return new Matrix(mBaseMatrix);
    }

    /** Fits and centres the image again (both directions are always centred). */
    public void center(boolean horizontal, boolean vertical) {
        updateBaseMatrix();
        invalidate();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        if (mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null && getWidth() > 0 && getHeight() > 0) {
            float w = mBitmapDisplayed.getWidth();
            float h = mBitmapDisplayed.getHeight();
            float scale = Math.min(getWidth() / w, getHeight() / h);
            mBaseMatrix.set(mBitmapDisplayed.getRotateMatrix());
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        }
        setImageMatrix(mBaseMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    /** Shows the overlay. */
    public void add(HighlightView highlightView) {
        mHighlightView = highlightView;
        highlightShown = true;
        invalidate();
    }

    /**
     * Takes the overlay but draws the image without it, then calls the listener (which may snapshot
     * the clean image for the magnifier and show the overlay with {@link #add(HighlightView)}).
     */
    public void add(HighlightView highlightView, CanvasListener canvasListener) {
        mHighlightView = highlightView;
        highlightShown = false;
        invalidate();
        post(canvasListener::clearCanvasCallback);
    }

    public void clear() {
        mHighlightView = null;
        highlightShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlightView != null && highlightShown) {
            mHighlightView.draw(canvas, getImageViewMatrix());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHighlightView == null || !highlightShown || mHighlightView.isDisableTouch()) {
            return false;
        }
        return mHighlightView.handleTouch(event, getImageViewMatrix());
    }
}
