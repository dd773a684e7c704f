/*
 * A layout that stacks the camera preview texture, an overlay that draws a detected outline, an
 * image view and a centred caption bubble (icon plus text). It starts the camera source only after
 * it has both a start request and a surface. start() records the source and sets the request flag,
 * SurfaceCallback sets the surface flag, and whichever comes second runs startIfReady, which
 * starts once and clears the request. The caption bubble shows only in camera mode 2 while
 * isLayoutVisible holds. onMeasure keeps the default aspect ratio, and onLayout scales all
 * children to cover the view at the preview's ratio, centred, with the overflow cropped.
 */
package com.zoho.scanner.camera;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import com.zoho.scanner.R;
import com.zoho.scanner.listeners.CameraListener;
import com.zoho.scanner.model.PolygonBounds;
import com.zoho.scanner.ratio.AspectRatio;
import com.zoho.scanner.ratio.Size;
import com.zoho.scanner.utils.CameraUtils;
import com.zoho.zlog.Log;
import com.zoho.scanner.zocr.ZohoOCRPreference;

public class CameraPreview extends RelativeLayout {
    private static final String TAG = "CameraSourcePreview";
    /**
     * Static, so every instance measures against the same ratio.
     */
    public static AspectRatio defaultAspectRatio = AspectRatio.getDefaultRatio();
    public Camera1TextureView textureView;
    protected DrawView mDrawView;
    protected ImageView imageView;
    protected ZohoOCRPreference prefUtils;
    private CameraSource mCameraSource;
    private TextView textView;
    private LinearLayout linearLayout;
    private FrameLayout frameLayout;
    private AnimationDrawable spinnerAnim;
    private CameraListener.PictureSizeListener pictureSizeListener;
    private String caption_text = "";
    /**
     * startIfReady needs both flags true.
     */
    private boolean mStartRequested, mSurfaceAvailable;
    private Context mContext;
    protected ImageView iconView;
    /**
     * When false, setTextLayoutVisibility never changes the bubble, and setCaptionLayout hides it.
     */
    protected Boolean isLayoutVisible = true;
    /**
     * Field initialisers run before the constructor body; the value pads the bubble and sets its
     * width budget.
     */
    int imgPadding = dpToPx(R.dimen.test_15dp);

    /**
     * Delegates to the context-and-attributes constructor, which builds the child views.
     */
    public CameraPreview(Context context) {
        this(context, null);
    }

    /**
     * Only calls super, so no child views or fields set by the two-argument constructor exist on
     * this path.
     */
    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;
        textureView = new Camera1TextureView(context);
        textureView.setSurfaceTextureListener(new SurfaceCallback());

        mDrawView = new DrawView(context);
        imageView = new ImageView(context);

        frameLayout = new FrameLayout(mContext);
        linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        prefUtils = new ZohoOCRPreference();

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The default caption is restored whenever a null title, null points or a null path
        // arrives.
        caption_text = getResources().getString(R.string.identifying);
        textView.setText(caption_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        iconView = new ImageView(mContext);

        // The icon is a square three times the text size in pixels, for example 45px text gives
        // 135px.
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams((int) textView.getTextSize() * 3, (int) textView.getTextSize() * 3);

        FrameLayout.LayoutParams textLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Measuring with 0 (UNSPECIFIED) gives the text's natural one-line width.
        textView.measure(0, 0);
        // Text at least as wide as the display width minus eight paddings is capped at that width.
        // For example, with display 1080 and padding 40, that is 1080-320=760.
        int availableWidth = getDisplayWidth() - imgPadding * 8 <= textView.getMeasuredWidth() ? getDisplayWidth() - imgPadding * 8 : textView.getMeasuredWidth();

        // Bubble width is text width plus side padding plus icon width, for example
        // 760+80+135=975.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(availableWidth + imgPadding * 2 + (int) textView.getTextSize() * 3, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;

        linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.overlay_bg));
        linearLayout.setGravity(Gravity.CENTER);
        textView.setGravity(Gravity.CENTER);
        linearLayout.setPadding(imgPadding, 0, imgPadding, 0);
        linearLayout.addView(iconView, iconLP);
        linearLayout.addView(textView, textLP);

        frameLayout.addView(linearLayout, frameParams);


        // Add order sets the drawing order: texture at the bottom, then outline overlay, image,
        // and the caption frame on top.
        addView(textureView);
        addView(mDrawView);
        addView(imageView);
        addView(frameLayout);
        // The icon starts hidden, and the text gets padding on all four sides instead.
        disableIconView();
        requestLayout();
        frameLayout.setVisibility(View.GONE);
    }


    /**
     * Reads a dimension resource already converted to whole pixels by the resources.
     */
    private int dpToPx(@DimenRes int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }


    private int getDisplayWidth() {
        // Uses the whole display's width, not this view's width.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Only stores the listener; it reaches the camera source on the next start.
     */
    public void getAvailableSize(CameraListener.PictureSizeListener sizeListener) {
        this.pictureSizeListener = sizeListener;
    }

    public Camera1TextureView getTextureView() {
        return textureView;
    }

    public void invalidateDraw() {
        mDrawView.invalidate();
    }

    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Set before startIfReady so that a pending start request can go ahead.
            mSurfaceAvailable = true;
            try {
                startIfReady();
                // Relayout makes onLayout read the preview size from the source that has just
                // started.
                requestLayout();
            } catch (SecurityException se) {
                Log.e(TAG, "Do not have permission to start the camera", se);
            } catch (Exception e) {
                Log.e(TAG, "Could not start camera source.", e);
            }


        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "surface changed:" + width + ":" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mSurfaceAvailable = false;
            // Returning false leaves releasing the SurfaceTexture to the caller; with the flag
            // cleared, nothing starts until a new surface arrives.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    @RequiresPermission
    public void start(CameraSource cameraSource) {
        // A null source stops the current one before the field is overwritten; with a null field,
        // no start is requested.
        if (cameraSource == null)
            stop();

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mCameraSource.getAvailableSize(pictureSizeListener);
            // If the surface is not ready yet, the flag stays set and the surface callback starts
            // the camera later.
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null)
            mCameraSource.stop();
    }

    public void release() {
        if (mCameraSource != null) {
            // Clearing the field makes onLayout fall back to 320x240 and turns later stop calls
            // into no-ops.
            mCameraSource.release();
            mCameraSource = null;
        }
        stopAnimationDrawable();
        setCaptionInvisible();
    }

    public void setCaptionText(String text) {
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        final String title = text;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null restores the default caption; text equal to the shown text is not set
                // again.
                if (title == null) {
                    textView.setText(caption_text);
                } else if (!textView.getText().equals(title)){
                    textView.setText(title);
                }
            }
        });
    }


    public void setCaptionVisible() {
        // Needs camera mode 2, and setTextLayoutVisibility also requires isLayoutVisible.
        if (frameLayout.getVisibility() != View.VISIBLE && prefUtils.getCameraMode(getContext()) == 2)
            setTextLayoutVisibility(View.VISIBLE);
    }

    public void setCaptionInvisible() {
        if (frameLayout.getVisibility() == View.VISIBLE)
            setTextLayoutVisibility(View.GONE);
    }

    public void setCaptionLayout(boolean visibility) {
        this.isLayoutVisible = visibility;

        // Sets visibility directly, bypassing the isLayoutVisible check in
        // setTextLayoutVisibility.
        if(isLayoutVisible && prefUtils.getCameraMode(getContext()) == 2){
            frameLayout.setVisibility(View.VISIBLE);
        }else {
            frameLayout.setVisibility(View.GONE);
        }

    }

    public void setCaptionIcon(Drawable drawable, boolean addAnimate) {
        try {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
            linearLayout.setPadding(imgPadding, 0, imgPadding, 0);
            requestLayout();
            // With addAnimate the drawable must be an AnimationDrawable; a failed cast lands in
            // the catch, which hides the icon.
            if (addAnimate)
                spinnerAnim = (AnimationDrawable) iconView.getDrawable();
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            disableIconView();
            requestLayout();
        }

    }

    void setMainCaption_text(String defaultCaption_text) {
        this.caption_text = defaultCaption_text;
        setCaptionText(caption_text);
        // Measuring here sees the new text only when called on the UI thread, where runOnUiThread
        // applies the update at once; the width formula matches the constructor's.
        textView.measure(0, 0);
        int availableWidth = getDisplayWidth() - imgPadding * 8 <= textView.getMeasuredWidth() ? getDisplayWidth() - imgPadding * 8 : textView.getMeasuredWidth();
        linearLayout.getLayoutParams().width = availableWidth + imgPadding * 2 + (int) textView.getTextSize() * 3;
        requestLayout();
    }


    void startAnimationDrawable() {
        // Only the last animated icon from setCaptionIcon can run; the check avoids restarting it.
        if (spinnerAnim != null && !spinnerAnim.isRunning())
            spinnerAnim.start();
    }

    public void stopAnimationDrawable() {

        if (spinnerAnim != null && spinnerAnim.isRunning())
            spinnerAnim.stop();
    }

    public void setTextLayoutVisibility(int visibility) {
        if (isLayoutVisible && frameLayout.getVisibility() != visibility)
            frameLayout.setVisibility(visibility);
    }

    private void disableIconView() {
        iconView.setVisibility(View.GONE);
        // Vertical padding stands in for the missing icon's height; setCaptionIcon sets it back to
        // zero.
        linearLayout.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
    }


    @RequiresPermission
    private void startIfReady() {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null && textureView != null) {
            mCameraSource.start(textureView);
            // Cleared so a later surface callback does not start the camera again.
            mStartRequested = false;
            if (prefUtils.getCameraMode(getContext()) == 2) {
                startAnimationDrawable();
                setCaptionVisible();
            }
        }
    }


    public void setDrawPoints(PolygonBounds points) {
        // Null clears the outline and resets the caption.
        if (points == null)
            setCaptionText(caption_text);
        mDrawView.setDrawPoints(points);
    }

    public void setEdgeBorderPaint(Paint paint) {
        mDrawView.setEdgeBorderPaint(paint);
    }

    public void setPath(Path path) {
        if (path == null)
            setCaptionText(caption_text);
        mDrawView.setPath(path);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With only the width fixed, height is width times the ratio's float, capped by an AT_MOST
        // bound.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * defaultAspectRatio.toFloat());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) (height / defaultAspectRatio.toFloat());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The texture is sized to cover the view at X:Y; with X=3, Y=4 and width 1080, maxHeight
        // is 1440, so a shorter view still gets a 1080x1440 texture.
        int maxHeight = width * defaultAspectRatio.getY() / defaultAspectRatio.getX();
        if (height < maxHeight) {
            textureView.measure(MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(width * defaultAspectRatio.getY() / defaultAspectRatio.getX(),
                            MeasureSpec.EXACTLY));
        } else {
            textureView.measure(MeasureSpec.makeMeasureSpec(height * defaultAspectRatio.getX() / defaultAspectRatio.getY(),
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback size used when there is no source or it reports no size.
        int previewWidth = 320;
        int previewHeight = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getRatioPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }
        // In portrait, width and height are swapped before being compared with the view.
        if (CameraUtils.isPortraitMode(mContext)) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        int childWidth = viewWidth;
        int childHeight = viewHeight;
        int childXOffset = 0;
        int childYOffset = 0;
        float widthRatio = (float) viewWidth / (float) previewWidth;
        float heightRatio = (float) viewHeight / (float) previewHeight;

        // Scaling by the larger ratio makes the child cover the view. For example, preview 480x640
        // in a 1080x1920 view gives ratios 2.25 and 3.0, so childWidth=1440 and xOffset=180.
        if (widthRatio > heightRatio) {
            childHeight = (int) ((float) previewHeight * widthRatio);
            childYOffset = (childHeight - viewHeight) / 2;
        } else {
            childWidth = (int) ((float) previewWidth * heightRatio);
            childXOffset = (childWidth - viewWidth) / 2;
        }

        // Every child, overlay and caption frame included, gets the same centred bounds that
        // extend past the view.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(
                    childXOffset * -1,
                    childYOffset * -1,
                    childWidth - childXOffset,
                    childHeight - childYOffset);
        }

    }
}
