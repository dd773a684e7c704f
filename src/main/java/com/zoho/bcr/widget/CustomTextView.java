/*
 * A TextView whose typeface is loaded from the assets "fonts/" folder, using the file name given
 * in the customFont XML attribute; if loading fails it logs and keeps the default typeface.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.zoho.android.cardscanner.R;

public class CustomTextView extends AppCompatTextView
{
    private TypedArray attrArray;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        attrArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        setCustomFont(context, attrs);
    }

    /**
     * Recycles the TypedArray after one read, so this may run only once per instance.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        String customFont = attrArray.getString(R.styleable.CustomTextView_customFont);
        setCustomFont(context, customFont);
        attrArray.recycle();
    }

    /**
     * The asset name is used exactly as given, extension included; if the typeface cannot be
     * created it returns false and the current typeface stays.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
        } catch (Exception e) {
            Log.e("AndroidUtils", "Could not get typeface: "+e.getMessage()+" for "+getText());
            return false;
        }

        setTypeface(typeface);
        return true;
    }
}
