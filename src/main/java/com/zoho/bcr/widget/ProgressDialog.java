package com.zoho.bcr.widget;

import android.content.Context;

/**
 * The app's progress dialog: an indeterminate spinner in the given dialog theme that a touch
 * outside does not close.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
        setProgressStyle(STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }
}
