/*
 * Draws a circular progress indicator: a filled inner circle, a pie wedge and a stroked arc that
 * sweep clockwise from the top in proportion to progress over max, plus a centred title and
 * subtitle. init reads colours, texts, shadow and stroke thickness from styled attributes.
 * onMeasure forces a square size and computes the three nested bounds that onDraw uses. Each
 * setter changes state and calls invalidate. The setters hold the view's lock, as onDraw does, so
 * a change cannot land partway through a draw.
 */
package com.zoho.bcr.custom.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.zoho.android.cardscanner.R;

@SuppressLint("NewApi")
public class CircularProgressBar extends ProgressBar {

    private final RectF mCircleBounds = new RectF();
    private final RectF mProgressCircleBounds = new RectF();
    private final RectF mInnerCircleBounds = new RectF();
    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mInnerBackgroundColorPaint = new Paint();
    private final Paint mTitlePaint = new Paint();
    private final Paint mSubtitlePaint = new Paint();
    private String mTitle = "";
    private String mSubTitle = "";
    private boolean mHasShadow = true;
    /**
     * Shadow colour defaults to opaque black and is used only for the progress arc's shadow.
     */
    private int mShadowColor = 0xFF000000;
    /**
     * Kept to load the title and subtitle fonts from assets.
     */
    private Context context;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public boolean getHasShadow() {
        return mHasShadow;
    }

    public String getTitle() {
        return mTitle;
    }

    @SuppressWarnings("deprecation")
    public void init(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = null;

        // Software rendering is set so the shadow layer on the progress arc is drawn;
        // hardware-accelerated drawing supports shadow layers only on text on many Android
        // versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (getContext() != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
        }

        Resources resources = getResources();

        // Without the attributes or resources, every paint keeps its defaults, so the progress
        // paint stays filled rather than stroked and no fonts are loaded.
        if (typedArray != null && resources != null) {

            mHasShadow = typedArray.getBoolean(R.styleable.CircularProgressBar_hasShadow, true);

            String progressColor = typedArray.getString(R.styleable.CircularProgressBar_progressColor);

            // A colour attribute given as a string goes through Color.parseColor, which throws on
            // a malformed value; a missing one falls back to the colour resource.
            if (progressColor == null)
                mProgressColorPaint.setColor(resources.getColor(R.color.circular_progress_default_progress));
            else
                mProgressColorPaint.setColor(Color.parseColor(progressColor));

            String backgroundColor = typedArray.getString(R.styleable.CircularProgressBar_cp_backgroundColor);

            if (backgroundColor == null)
                mBackgroundColorPaint.setColor(resources.getColor(R.color.circular_progress_default_background));
            else
                mBackgroundColorPaint.setColor(Color.parseColor(backgroundColor));

            String titleColor = typedArray.getString(R.styleable.CircularProgressBar_titleColor);

            if (titleColor == null)
                mTitlePaint.setColor(resources.getColor(R.color.circular_progress_default_title));
            else
                mTitlePaint.setColor(Color.parseColor(titleColor));

            String subtitleColor = typedArray.getString(R.styleable.CircularProgressBar_subtitleColor);

            if (subtitleColor == null)
                mSubtitlePaint.setColor(resources.getColor(R.color.circular_progress_default_subtitle));
            else
                mSubtitlePaint.setColor(Color.parseColor(subtitleColor));

            String title = typedArray.getString(R.styleable.CircularProgressBar_title_cpb);

            if (title != null) mTitle = title;
            String subtitle = typedArray.getString(R.styleable.CircularProgressBar_subtitle_cpb);
            if (subtitle != null) mSubTitle = subtitle;

            int strokeThickness = typedArray.getInt(R.styleable.CircularProgressBar_strokeThickness, 20);
            typedArray.recycle();

            mProgressColorPaint.setAntiAlias(true);
            mProgressColorPaint.setStyle(Style.STROKE);
            // The arc is drawn 6 pixels thinner than the attribute; for example, the default of 20
            // gives a 14-pixel stroke.
            mProgressColorPaint.setStrokeWidth(strokeThickness - 6);

            mInnerBackgroundColorPaint.setAntiAlias(true);
            mInnerBackgroundColorPaint.setStyle(Style.FILL);
            mInnerBackgroundColorPaint.setColor(resources.getColor(R.color.circular_progress_default_inner_background));

            mBackgroundColorPaint.setAntiAlias(true);
            mBackgroundColorPaint.setStyle(Style.FILL);

            mTitlePaint.setTextSize(60.0f);
            mTitlePaint.setStyle(Style.FILL);
            mTitlePaint.setAntiAlias(true);
            mTitlePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));
            mTitlePaint.setShadowLayer(0.1f, 0.0f, 1.0f, 0xFF888888);

            mSubtitlePaint.setTextSize(20.0f);
            mSubtitlePaint.setStyle(Style.FILL);
            mSubtitlePaint.setAntiAlias(true);
            mSubtitlePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawOval(mInnerCircleBounds, mInnerBackgroundColorPaint);
        int progress = getProgress();
        // Sweep angle in degrees: progress 25 of max 100 gives 90, and a max of zero gives no
        // sweep instead of a division by zero.
        float scale = getMax() > 0 ? (float) progress / (float) getMax() * 360.0f : 0.0f;
        // 270 degrees is the top of the circle, since Android measures angles clockwise from three
        // o'clock; useCenter true fills a wedge from the centre rather than a bare arc.
        canvas.drawArc(mCircleBounds, 270.0f, scale, true, mBackgroundColorPaint);

        if (mHasShadow) {
            mProgressColorPaint.setShadowLayer(3.0f, 0.0f, 1.0f, mShadowColor);
        } else {
            mProgressColorPaint.clearShadowLayer();
        }

        canvas.drawArc(mProgressCircleBounds, 270.0f, scale, false, mProgressColorPaint);

        if (!TextUtils.isEmpty(mTitle)) {
            float centerX = getMeasuredWidth() / 2 - mTitlePaint.measureText(mTitle) / 2.0f;
            int centerY = getMeasuredHeight() / 2;
            // Because ascent is negative, this is the ascent's height minus the descent, used as
            // the vertical step for centring the title and for placing the subtitle.
            float diffY = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());
            if (TextUtils.isEmpty(mSubTitle)) {
                // With no subtitle, the title baseline moves down by half that step so the lone
                // title sits near the middle.
                centerY += diffY / 2;
            }
            canvas.drawText(mTitle, (int) centerX, centerY, mTitlePaint);

            // Drawn one step below the title baseline, only when a title is present, even if the
            // subtitle is empty.
            float subtitleCenterX = getMeasuredWidth() / 2 - mSubtitlePaint.measureText(mSubTitle) / 2.0f;
            canvas.drawText(mSubTitle, (int) subtitleCenterX, (int) (centerY + diffY), mSubtitlePaint);
        }
        // The ProgressBar's own drawable is drawn last, on top of the custom drawing.
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);

        // The view is made square and 40 pixels larger than the smaller side offered by the specs.
        setMeasuredDimension(min + 40, min + 40);

        float circleDiameter = min + 20;

        // For example, specs allowing 300 wide and 400 high give min 300, a 340 by 340 view and a
        // diameter of 320. The inner circle then spans 20 to 320, the progress arc 55 to 285 and
        // the wedge 75 to 265, all in fixed pixels.
        mCircleBounds.set(75.0f, 75.0f, circleDiameter - 55.0f, circleDiameter - 55.0f);
        mProgressCircleBounds.set(55.0f, 55.0f, circleDiameter - 35.0f, circleDiameter - 35.0f);
        mInnerCircleBounds.set(20.0f, 20.0f, circleDiameter, circleDiameter);
    }

    public synchronized void setHasShadow(boolean hasShadow) {
        this.mHasShadow = hasShadow;
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Calls invalidate after the base update so the custom arcs redraw with the new value.
        super.setProgress(progress);
        invalidate();
    }

    public synchronized void setShadow(int shadow) {
        this.mShadowColor = shadow;
        invalidate();
    }

    public synchronized void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
        invalidate();
    }

    public synchronized void setSubTitleColor(int subTitleColor) {
        this.mSubtitlePaint.setColor(subTitleColor);
        invalidate();
    }

    public synchronized void setTitle(String title) {
        this.mTitle = title;
        invalidate();
    }

    public synchronized void setTitleColor(int titleColor) {
        this.mTitlePaint.setColor(titleColor);
        invalidate();
    }

}
