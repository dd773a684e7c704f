/*
 * An ActionBarContactsActivity subclass whose click and pointer-capture callbacks both do nothing.
 */
package com.zoho.bcr.activities;

import android.view.View;

public class CompareEditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
