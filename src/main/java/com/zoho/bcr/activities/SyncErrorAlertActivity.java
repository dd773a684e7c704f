package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.SyncError;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one service's sync error of a contact (extras "contactId", "service", "title", "message",
 * "code"). Dismissing it drops that service's errors from the contact and answers RESULT_OK with
 * "removeService" (the service) and "setResult" (true when the contact has no errors left); back
 * leaves everything as it was.
 */
public class SyncErrorAlertActivity extends ActionBarContactsActivity implements View.OnClickListener {
	private Contact contact;
	private String service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_error_fix_screen);
		Intent intent = getIntent();
		contact = getContactForId(intent.getIntExtra("contactId", -1));
		service = intent.getStringExtra("service");
		((TextView) findViewById(R.id.sync_error_fix_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.sync_error_fix_message)).setText(intent.getStringExtra("message"));
		findViewById(R.id.sync_error_fix_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		boolean noneLeft = true;
		if (contact != null) {
			List<SyncError> remaining = new ArrayList<>();
			for (SyncError error : contact.getSyncError()) {
				if (service != null && service.equalsIgnoreCase(error.getService())) {
					error.delete(getHelper());
				} else {
					remaining.add(error);
				}
			}
			noneLeft = remaining.isEmpty();
		}
		Intent result = new Intent();
		result.putExtra("removeService", service == null ? "" : service);
		result.putExtra("setResult", noneLeft);
		setResult(RESULT_OK, result);
		finish();
	}
}
