/*
 * Shows the app's label, read through the package manager, and its version in a formatted string,
 * then slides out when back is pressed.
 */
package com.zoho.bcr.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;

/**
 * The settings screen's "About": the app's name and version.
 */
public class AboutActivity extends BaseAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the two findViewById calls below, or they return null.
		setContentView(R.layout.about_screen);
		((TextView) findViewById(R.id.about_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.about_app_version)).setText(getString(R.string.about_screen_version, getAppVersion()));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideToBottom();
	}
}
