/*
 * Lets the user settle differences between the first name, last name and address read from the
 * front and back of a card. Each differing pair becomes an item in a FieldConflictPane; if
 * showFirstView reports nothing to show, the activity returns RESULT_OK at once. The pane signals
 * completion by a Handler message carrying "closeView", after which the chosen back-side values
 * are returned as result extras.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.FieldConflictPane;

public class FieldConflictActivity extends BaseActivity {

	private FieldConflictPane fPane = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Portrait is requested on every API level except 26 and 27 (O and O_MR1), and before
		// super.onCreate.
		int version_val = Build.VERSION.SDK_INT;

		if ((version_val != Build.VERSION_CODES.O) && (version_val != Build.VERSION_CODES.O_MR1)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);

		// Android requires requestFeature to be called before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fieldconflict_layout);

		String fcardFname = getIntent().getStringExtra("fcardFname");
		String bcardFname = getIntent().getStringExtra("bcardFname");
		String fcardLname = getIntent().getStringExtra("fcardLname");
		String bcardLname = getIntent().getStringExtra("bcardLname");
		String fcardAddress = getIntent().getStringExtra("fcardaddress");
		String bcardAddress = getIntent().getStringExtra("bcardaddress");
		LinearLayout layout = (LinearLayout) findViewById(R.id.fieldconflict_form);
		fPane = new FieldConflictPane(this);

		// Returns true for every message so it counts as handled; only a bundle with closeView
		// true closes the screen.
		Handler.Callback conflictHandler = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();

				if (bundle != null) {
					boolean closeView = bundle.getBoolean("closeView", false);

					if (closeView) {
						finishActivity();
					}
				}

				return true;
			}
		};

		Handler handler = new Handler(conflictHandler);

		fPane.setHandler(handler);

		// A pair is added only when both sides are non-empty and differ ignoring case; e.g. "abc"
		// against "ABC" adds nothing, while "abc" against "abd" adds item 1.
		if ((fcardFname != null) && !TextUtils.isEmpty(fcardFname) && (bcardFname != null)
				&& !TextUtils.isEmpty(bcardFname) && !bcardFname.equalsIgnoreCase(fcardFname)) {
			fPane.addFormItem(1,fcardFname, bcardFname);
		}

		if ((fcardLname != null) && !TextUtils.isEmpty(fcardLname) && (bcardLname != null)
				&& !TextUtils.isEmpty(bcardLname) && !bcardLname.equalsIgnoreCase(fcardLname)) {
			fPane.addFormItem(2,fcardLname, bcardLname);
		}

		if ((fcardAddress != null) && !TextUtils.isEmpty(fcardAddress) && (bcardAddress != null)
				&& !TextUtils.isEmpty(bcardAddress) && !bcardAddress.equalsIgnoreCase(fcardAddress)) {
			fPane.addFormItem(3,fcardAddress, bcardAddress);
		}

		// When showFirstView returns false the pane is never attached and the caller gets
		// RESULT_OK with no extras.
		if (fPane.showFirstView()) {
			layout.addView(fPane);
		} else {
			setResult(Activity.RESULT_OK);
			finish();
			slideToBottom();
		}
	}

	private void finishActivity() {
		Intent result = new Intent();

		if (fPane != null) {

			String fname = fPane.getBackSideFirstName();
			// A back-side value is returned only when it is non-null and selected on the pane;
			// otherwise its key is left out.
			if (fname != null && fPane.isBackSideFnameSelected()) {
				result.putExtra("bcardfname",fname);
			}

			String lname = fPane.getBackSideLastName();
			if (lname != null && fPane.isBackSideLnameSelected()) {
				result.putExtra("bcardlname",lname);
			}

			String address = fPane.getBackSideAddress();
			if (address != null && fPane.isBackSideAddressSelected()) {
				result.putExtra("bcardaddress",address);
			}

			// RESULT_OK is set even when no extra was added.
			setResult(Activity.RESULT_OK, result);
			finish();
			slideToBottom();
		}
	}
}
