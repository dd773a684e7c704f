package com.zoho.bcr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zoho.android.cardscanner.R;

/**
 * The app's text view. Like CustomTextView it takes its typeface from assets/fonts/ when the
 * customFont attribute names one. The suggestion text of the edit screen also keeps the field
 * the suggestion is for.
 */
public class BCRTextView extends AppCompatTextView {

    private DraggableEditText draggableEditText;

    public BCRTextView(Context context) {
        super(context);
    }

    public BCRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String font = a.getString(R.styleable.CustomTextView_customFont);
        a.recycle();
        if (font != null) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
        }
    }

    public DraggableEditText getDraggableEditText() {
        return draggableEditText;
    }

    public void setDraggableEditText(DraggableEditText draggableEditText) {
        this.draggableEditText = draggableEditText;
    }
}
