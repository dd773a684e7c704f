/*
 * An AppCompat activity whose creation runs only the superclass setup, setting no layout of its
 * own.
 */
package com.zoho.accounts.zohoaccounts;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class GoogleNativeSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires this super call and throws SuperNotCalledException if onCreate returns
        // without it.
        super.onCreate(savedInstanceState);
    }
}
