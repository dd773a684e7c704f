/*
 * Draws two overlays on the camera preview: a closed four-corner outline and a tap-to-focus
 * circle. New corners either snap at once or glide there through a Choreographer frame callback,
 * which each frame moves the displayed corners (oldPolygons) a fixed fraction toward
 * targetPolygons until every coordinate is within a small threshold. invalidateRect turns the
 * displayed corners into a Path and requests a redraw. onDraw shows the circle while the public
 * focusDraw flag is set, and otherwise shows the outline only when the camera-mode preference
 * equals 2 and a path exists.
 */
package com.zoho.scanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zoho.scanner.R;
import com.zoho.scanner.model.PolygonBounds;
import com.zoho.scanner.zocr.ZohoOCRPreference;

/**
 * This view renders the detected edge polygon and the tap-to-focus indicator on the camera view.
 **/
public class DrawView extends View {

    /**
     * Either built from oldPolygons by invalidateRect or replaced by setPath; while null, no
     * outline is drawn.
     */
    private Path path;
    private Paint edgeBorderPaint, focusPaint;
    private int touchX, touchY, indicatorRadius;
    public static final int DEFAULT_ANIMATE_DURATION = 200;
    /**
     * Callers toggle this directly; while true, onDraw paints only the focus circle and never the
     * outline.
     */
    public boolean focusDraw = false;
    private ZohoOCRPreference prefUtils;
    /** Displayed edge; lerps toward targetPolygons while smooth tracking is active. */
    private PolygonBounds oldPolygons;
    /**
     * The view's own copy of the latest requested corners, filled through setters, so later
     * changes to the caller's object do not move the outline.
     */
    private PolygonBounds targetPolygons;
    /**
     * True only while a frame callback is posted; it keeps setDrawPoints from posting a second
     * callback.
     */
    private boolean smoothTracking;
    /** Fraction of remaining distance closed per frame (0–1). */
    private static final float SMOOTH_ALPHA = 0.32f;
    /** Stop animating when all corners are within this many px. */
    private static final float SETTLE_EPSILON_PX = 0.75f;

    /**
     * Runs once per display frame while tracking and walks the displayed corners toward the
     * target.
     */
    private final Choreographer.FrameCallback smoothCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // If setDrawPoints(null) cleared the corners, clearing the flag here lets a later
            // animated call post the callback again.
            if (!smoothTracking || oldPolygons == null || targetPolygons == null) {
                smoothTracking = false;
                return;
            }
            // Each step closes 32% of the remaining gap. For example, a corner at x=100 with a
            // target of 200 moves to 132, then to 153.76. A 100 px gap shrinks to about 0.98 px
            // after 12 frames and to about 0.66 px after 13, which ends the glide.
            lerpTowardTarget(SMOOTH_ALPHA);
            invalidateRect();
            if (isSettled()) {
                // Copying the target exactly removes the sub-pixel gap left by the last step
                // before the view stops animating.
                copyBounds(targetPolygons, oldPolygons);
                invalidateRect();
                smoothTracking = false;
                return;
            }
            // A Choreographer callback fires only once, so it must be posted again for the next
            // frame.
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Copies all eight coordinates one by one into an existing object. Callers use it to reuse
     * oldPolygons and targetPolygons without reallocating them.
     */
    private static void copyBounds(PolygonBounds from, PolygonBounds to) {
        to.setTopLeftX(from.getTopLeftX());
        to.setTopLeftY(from.getTopLeftY());
        to.setTopRightX(from.getTopRightX());
        to.setTopRightY(from.getTopRightY());
        to.setBottomRightX(from.getBottomRightX());
        to.setBottomRightY(from.getBottomRightY());
        to.setBottomLeftX(from.getBottomLeftX());
        to.setBottomLeftY(from.getBottomLeftY());
    }

    private static PolygonBounds copyOf(PolygonBounds from) {
        PolygonBounds out = new PolygonBounds();
        copyBounds(from, out);
        return out;
    }


    /**
     * Shared by all three constructors.
     */
    private void init() {
        indicatorRadius = (int) getContext().getResources().getDimension(R.dimen.indicator);

        prefUtils = new ZohoOCRPreference();
        edgeBorderPaint = new Paint();
        edgeBorderPaint.setAntiAlias(true);
        edgeBorderPaint.setColor(getResources().getColor(R.color.rect_color));
        // Stroke width is in pixels and is not scaled for screen density.
        edgeBorderPaint.setStrokeWidth(15);
        edgeBorderPaint.setStyle(Paint.Style.STROKE);

        focusPaint = new Paint();
        // No colour is set here; updateIndicatorColor sets it before each focus indicator is
        // shown.
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(5);

    }

    /**
     * Requires oldPolygons to be non-null. The path runs top-left, top-right, bottom-right,
     * bottom-left and then closes back to the start.
     */
    private void invalidateRect() {
        path = new Path();
        path.moveTo(oldPolygons.getTopLeftX(), oldPolygons.getTopLeftY());

        path.lineTo(oldPolygons.getTopRightX(), oldPolygons.getTopRightY());
        path.lineTo(oldPolygons.getBottomRightX(), oldPolygons.getBottomRightY());

        path.lineTo(oldPolygons.getBottomLeftX(), oldPolygons.getBottomLeftY());
        path.close();
        invalidate();
    }

    /**
     * All eight coordinates must be under 0.75 px from the target, so a single lagging axis keeps
     * the animation running.
     */
    private boolean isSettled() {
        return Math.abs(oldPolygons.getTopLeftX() - targetPolygons.getTopLeftX()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getTopLeftY() - targetPolygons.getTopLeftY()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getTopRightX() - targetPolygons.getTopRightX()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getTopRightY() - targetPolygons.getTopRightY()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getBottomRightX() - targetPolygons.getBottomRightX()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getBottomRightY() - targetPolygons.getBottomRightY()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getBottomLeftX() - targetPolygons.getBottomLeftX()) < SETTLE_EPSILON_PX
                && Math.abs(oldPolygons.getBottomLeftY() - targetPolygons.getBottomLeftY()) < SETTLE_EPSILON_PX;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Updates oldPolygons in place; targetPolygons is only read.
     */
    private void lerpTowardTarget(float alpha) {
        oldPolygons.setTopLeftX(lerp(oldPolygons.getTopLeftX(), targetPolygons.getTopLeftX(), alpha));
        oldPolygons.setTopLeftY(lerp(oldPolygons.getTopLeftY(), targetPolygons.getTopLeftY(), alpha));
        oldPolygons.setTopRightX(lerp(oldPolygons.getTopRightX(), targetPolygons.getTopRightX(), alpha));
        oldPolygons.setTopRightY(lerp(oldPolygons.getTopRightY(), targetPolygons.getTopRightY(), alpha));
        oldPolygons.setBottomRightX(lerp(oldPolygons.getBottomRightX(), targetPolygons.getBottomRightX(), alpha));
        oldPolygons.setBottomRightY(lerp(oldPolygons.getBottomRightY(), targetPolygons.getBottomRightY(), alpha));
        oldPolygons.setBottomLeftX(lerp(oldPolygons.getBottomLeftX(), targetPolygons.getBottomLeftX(), alpha));
        oldPolygons.setBottomLeftY(lerp(oldPolygons.getBottomLeftY(), targetPolygons.getBottomLeftY(), alpha));
    }

    /**
     * Removes the pending callback only if one was posted, so calling it when idle does nothing.
     */
    private void stopSmoothTracking() {
        if (smoothTracking) {
            Choreographer.getInstance().removeFrameCallback(smoothCallback);
            smoothTracking = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching keeps the callback from running frames for a view that is no
        // longer attached to a window.
        stopSmoothTracking();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The focus circle takes precedence over the outline whenever focusDraw is true.
        if (focusDraw) {
            setBackgroundColor(0);
            canvas.drawCircle(touchX, touchY, indicatorRadius, focusPaint);
        } else if (prefUtils.getCameraMode(getContext()) == 2 && path != null) {
            canvas.drawPath(path, edgeBorderPaint);
        }
    }

    /**
     * Sets the points of the polygon to be drawn.
     *
     * @param polygonBounds points of the polygon that has to be drawn on camera view.
     * @param animate       If true and a polygon is already shown, moves smoothly toward the new points;
     *                      otherwise snaps immediately.
     */
    public void setDrawPoints(PolygonBounds polygonBounds, boolean animate) {
        // A null argument clears the displayed corners, the target and the path, so the next call
        // always snaps.
        if (polygonBounds == null) {
            stopSmoothTracking();
            oldPolygons = null;
            targetPolygons = null;
            setPath(null);
            invalidate();
            return;
        }
        // Animation happens only when a polygon is already on screen. A first polygon, or one
        // after setPath(null), snaps even if animate is true.
        if (animate && oldPolygons != null && path != null) {
            if (targetPolygons == null) {
                targetPolygons = new PolygonBounds();
            }
            copyBounds(polygonBounds, targetPolygons);
            // If a glide is already running, only the target changes, and the running callback
            // heads for the new corners on its next frame.
            if (!smoothTracking) {
                smoothTracking = true;
                Choreographer.getInstance().postFrameCallback(smoothCallback);
            }
        } else {
            stopSmoothTracking();
            if (oldPolygons == null) {
                oldPolygons = new PolygonBounds();
            }
            copyBounds(polygonBounds, oldPolygons);
            // The target is set equal to the shown corners, so the callback starts settled and a
            // later animated call can overwrite the target in place.
            targetPolygons = copyOf(polygonBounds);
            invalidateRect();
        }
    }

    /**
     * Animates by default.
     */
    public void setDrawPoints(PolygonBounds polygonBounds) {
        setDrawPoints(polygonBounds, true);
    }

    /**
     * Sets paint
     *
     * @param edgeBorderPaint {@link Paint} which is used to draw the polygon.
     */
    public void setEdgeBorderPaint(Paint edgeBorderPaint) {
        // No redraw is requested; the new paint takes effect on the next draw.
        this.edgeBorderPaint = edgeBorderPaint;
    }

    /**
     * Does not set focusDraw; the caller must set it for the circle to appear.
     */
    public void setFocusView(int touchX, int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        int indicatorColor = getContext().getResources().getColor(R.color.indicator_default_color);
        updateIndicatorColor(indicatorColor);
        startFocusIndicatorAnim();
    }

    /**
     * Sets path.
     *
     * @param path {@link Path} which has to be drawn on camera view.
     */
    public void setPath(Path path) {
        this.path = path;
    }


    public void startFocusIndicatorAnim() {
        // Scales the whole view, pivoting on the touch point: it grows to 1.5x over 200 ms, then
        // the listener chains a 200 ms shrink back to 1x.
        ScaleAnimation scaleAnimation = new ScaleAnimation
                (1f, 1.5f, 1f, 1.5f, touchX, touchY);
        scaleAnimation.setDuration(DEFAULT_ANIMATE_DURATION);


        final ScaleAnimation scaleBackAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, touchX, touchY);
        scaleBackAnimation.setDuration(DEFAULT_ANIMATE_DURATION);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started only after the grow animation ends, so the two scales run one after the
                // other rather than together.
                startAnimation(scaleBackAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(scaleAnimation);
    }

    public void updateIndicatorColor(int color) {
        // Invalidating makes the new colour show even while no animation is running.
        focusPaint.setColor(color);
        invalidate();
    }
}
