/*
 * Builds a camera preview as three stacked layers: a CameraX PreviewView, a DrawView that renders
 * detected edges from polygon bounds or a path, and a centred caption pill that holds an optional
 * icon and a text label. The constructor resets the stored camera mode to 1 and flash to off, then
 * hides the caption. After that, showing the caption needs both isLayoutVisible and a stored
 * camera mode of 2. Caption text changes go through runOnUiThread on the host Activity, and the
 * pill width is recomputed from the measured text whenever the main caption changes.
 */
package com.zoho.scanner.xcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.zoho.scanner.R;
import com.zoho.scanner.camera.DrawView;
import com.zoho.scanner.model.PolygonBounds;
import com.zoho.zlog.Log;
import com.zoho.scanner.zocr.ZohoOCRPreference;

public abstract class CameraxPreview extends FrameLayout {

    private static final String TAG = "CameraSourcePreview";

    protected Activity mActivity;
    protected PreviewView autoFitTextureView;
    private TextView textView;
    private LinearLayout linearLayout;
    protected ImageView iconView;
    private FrameLayout frameLayout;
    protected DrawView mDrawView;
    /**
     * Checked by setCaptionLayout and setTextLayoutVisibility: while false, setCaptionLayout hides
     * the caption and setTextLayoutVisibility changes nothing.
     */
    protected Boolean isLayoutVisible = true;


    /**
     * The annotation applies to imgPadding, resolved from a dimension resource during field
     * initialization, after the FrameLayout constructor and before the body below uses it.
     */
    @SuppressLint("InflateParams")

    int imgPadding = dpToPx(R.dimen.test_15dp);

    protected ZohoOCRPreference prefUtils;
    /**
     * Fallback caption, restored whenever null text, null bounds or a null path arrive.
     */
    private String caption_text = "";

    public CameraxPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraxPreview(@NonNull Context context) {
        this(context, null, 0);
    }

    public CameraxPreview(@NonNull Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // The cast throws ClassCastException unless the view is created with an Activity context;
        // setCaptionText relies on the same cast.
        mActivity = (Activity)getContext();
        prefUtils = new ZohoOCRPreference();
        // Written on every construction, so the mode-2 checks in setCaptionLayout and
        // setCaptionVisible fail until other code stores mode 2.
        prefUtils.putCameraMode(getContext(), 1);
        prefUtils.putCameraFlashMode(getContext(), false);
        autoFitTextureView = new PreviewView(getContext());
        autoFitTextureView.setKeepScreenOn(true);
        autoFitTextureView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        mDrawView = new DrawView(context);
        frameLayout = new FrameLayout(context);
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        caption_text=getResources().getString(R.string.identifying);
        textView.setText(caption_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        iconView = new ImageView(context);

        // The icon square is three times the text size in pixels; e.g. 15sp at density 2 and
        // default font scale is 30px, giving a 90px icon, and the pill width reserves the same
        // term.
        LinearLayout.LayoutParams iconlinearLayoutParam = new LinearLayout.LayoutParams(((int)textView.getTextSize())*3, ((int)textView.getTextSize())*3);
        FrameLayout.LayoutParams textlinearLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unspecified specs give the text's natural unconstrained width, which the cap below
        // compares against.
        textView.measure(0,0);
        // Text as wide as display width minus 8 paddings is capped at that width. E.g. with 30px
        // padding, 200px text and a 30px text size, the pill is 200 + 60 + 90 = 350px wide.
        int textviewwidth = getDisplayWidth()-imgPadding*8 <= textView.getMeasuredWidth() ? (getDisplayWidth()-imgPadding*8) : (textView.getMeasuredWidth());
        LayoutParams layoutParams = new LayoutParams(
                textviewwidth+imgPadding*2+((int)textView.getTextSize())*3, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.overlay_bg));
        linearLayout.setGravity(Gravity.CENTER);
        textView.setGravity(Gravity.CENTER);
        linearLayout.setPadding(imgPadding,0,imgPadding, 0);
        linearLayout.addView(iconView,iconlinearLayoutParam);
        linearLayout.addView(textView, textlinearLayoutParam);
        frameLayout.addView(linearLayout, layoutParams);
        addView(autoFitTextureView);
        addView(mDrawView);
        addView(frameLayout);
        // Runs after the horizontal-only padding above, so the pill starts with padding on all
        // four sides and no icon.
        disableIconView();
        requestLayout();
        frameLayout.setVisibility(GONE);

    }

    private void disableIconView(){
        iconView.setVisibility(GONE);
        linearLayout.setPadding(imgPadding*1, imgPadding*1, imgPadding*1, imgPadding*1);
    }

    /**
     * Takes a dimension resource id, not a dp count, and returns its size rounded to whole pixels
     * by getDimensionPixelSize.
     */
    @SuppressLint("RestrictedApi")
    private int dpToPx(@DimenRes int dimenRes){
        return getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The whole display width from system resources, not this view's width, caps the caption.
     */
    private int getDisplayWidth(){
        return  Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    protected PreviewView getAutoFitTextureView()   {
        return autoFitTextureView;
    }

    public Bitmap getPreviewBitmap(){
        return autoFitTextureView.getBitmap();
    }
    public int getPreviewHeight()   {
        return autoFitTextureView.getHeight();
    }
    /**
     * invalidate must run on the UI thread; invalidatePostDraw uses postInvalidate, which any
     * thread may call.
     */
    public void invalidateDraw() {
        mDrawView.invalidate();
    }
    public void invalidatePostDraw() {
        mDrawView.postInvalidate();
    }

    private AnimationDrawable spinnerAnim;
    /**
     * With showLoader the drawable must be an AnimationDrawable; any other type makes the cast
     * throw, and the catch hides the icon again with all-round padding. spinnerAnim keeps its
     * earlier value when showLoader is false.
     */
    public void setCaptionIcon(Drawable icon, boolean showLoader){
        try {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
            linearLayout.setPadding(imgPadding*1, 0, imgPadding*1, 0);
            requestLayout();
            if (showLoader) {
                spinnerAnim = (AnimationDrawable) iconView.getDrawable();
            }
        }catch (Exception e){
            Log.d(TAG,e.getMessage());
            disableIconView();
            requestLayout();
        }
    }

    /**
     * runOnUiThread runs at once only when already on the UI thread, so the measurement below sees
     * the new text only in that case; the width then follows the constructor's cap rule.
     */
    protected void setMainCaption_text(String text){
        caption_text = text;
        setCaptionText(caption_text);
        textView.measure(0,0);
        int textviewwidth = getDisplayWidth()-imgPadding*8 <= textView.getMeasuredWidth() ? (getDisplayWidth()-imgPadding*8) : (textView.getMeasuredWidth());
        linearLayout.getLayoutParams().width = textviewwidth+imgPadding*2+((int)textView.getTextSize())*3;
        requestLayout();
    }
    /**
     * Goes through setTextLayoutVisibility, so nothing is hidden while isLayoutVisible is false.
     */
    public void setCaptionInvisible(){
        if (frameLayout.getVisibility() == View.VISIBLE)
            setTextLayoutVisibility(View.GONE);
    }
    public void setCaptionLayout(boolean layoutVisibility){
        isLayoutVisible = layoutVisibility;
        // Any combination other than enabled plus mode 2 sets GONE directly, bypassing the
        // isLayoutVisible gate in setTextLayoutVisibility.
        if(isLayoutVisible && prefUtils.getCameraMode(getContext()) == 2)
            frameLayout.setVisibility(View.VISIBLE);
        else
            frameLayout.setVisibility(View.GONE);

    }
    public void setCaptionText(String text) {
        ((Activity)getContext()).runOnUiThread(() -> {

            // Null restores the fallback caption; setText is skipped when the current text already
            // equals the new one.
            if(text == null) {
                textView.setText(caption_text);
            } else {
                if(!textView.getText().equals(text))
                    textView.setText(text);
            }
        });
    }

    public void setCaptionVisible(){
        if(frameLayout.getVisibility() != View.VISIBLE && prefUtils.getCameraMode(getContext()) == 2)
            setTextLayoutVisibility(View.VISIBLE);
    }
    public void setDrawPoints(PolygonBounds polygonBounds) {
        // A null polygon resets the caption to the fallback, and the null is still passed on to
        // DrawView.
        if (polygonBounds == null)
            setCaptionText(caption_text);
        mDrawView.setDrawPoints(polygonBounds);
    }
    public void setEdgeBorderPaint(Paint paint) {
        mDrawView.setEdgeBorderPaint(paint);
    }
    public void setPath(Path path) {
        if (path == null)
            setCaptionText(caption_text);
        mDrawView.setPath(path);
    }
    public void setTextLayoutVisibility(int visibility){
        // Does nothing while the caption is disabled or already at the requested visibility.
        if(isLayoutVisible && frameLayout.getVisibility() != visibility)
            frameLayout.setVisibility(visibility);
    }

    /**
     * spinnerAnim is only set by setCaptionIcon with showLoader, so start and stop do nothing
     * before such a call.
     */
    protected void startAnimationDrawable(){
        if (spinnerAnim != null && !spinnerAnim.isRunning())
            spinnerAnim.start();
    }
    public void stopAnimationDrawable(){
        if (spinnerAnim != null && spinnerAnim.isRunning())
            spinnerAnim.stop();
    }
}
