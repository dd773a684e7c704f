/*
 * Spinner progress dialog that closes on back press but not on outside touches, and shows its own
 * content layout instead of the default one.
 */
package com.zoho.bcr.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.zoho.android.cardscanner.R;

/*
 * This is bcr specific progressDialog
 * */
public class ProgressDialogOnline extends ProgressDialog {

    private final Context mContext;


    public ProgressDialogOnline(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so that this layout replaces the content the base dialog has
        // just set up.
        setContentView(R.layout.progress_dialog_online);
    }
}
