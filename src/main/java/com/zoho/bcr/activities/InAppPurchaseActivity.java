/*
 * Shows the in-app purchase screen by inflating its layout on creation; it reads no extras and
 * returns no result.
 */
package com.zoho.bcr.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.android.cardscanner.R;

public final class InAppPurchaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
    }
}
