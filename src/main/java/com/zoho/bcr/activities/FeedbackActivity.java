/*
 * Builds an editable feedback email about a contact that could not be saved to a service, and
 * hands it to an email app. onCreate fills To, From, Subject and a body that embeds the intent's
 * "uniqueId", "service" and "title" extras, the logged-in account id and device details. Cc, Bcc
 * and From start hidden behind one collapsed row: tapping that row expands them, while tapping or
 * focusing To or Subject collapses them again. The action bar button labelled "Send" turns the
 * current field values into an ACTION_SENDTO intent, shown through a chooser.
 */
package com.zoho.bcr.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

public class FeedbackActivity extends ActionBarContactsActivity implements View.OnClickListener {
	private LinearLayout ccContainer;
	private LinearLayout bccContainer;
	private LinearLayout fromContainer;
	private LinearLayout ccFromView;

	private BCREditText toTxt;
	private BCREditText ccTxt;
	private BCREditText bccTxt;
	private BCREditText fromTxt;
	private BCREditText subjectTxt;
	private BCREditText contentTxt;

    /**
     * Service name from the launching intent; it appears twice in the body.
     */
    private String service ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback_layout);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.actionbar_detailsview, null);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));

			LinearLayout editBtn = (LinearLayout) view.findViewById(R.id.edit_btn);
			editBtn.setOnClickListener(this);

			BCRTextView editTxt = (BCRTextView) view.findViewById(R.id.edit_textview);
			editTxt.setText("Send");

			BCRTextView title_view = (BCRTextView) view.findViewById(R.id.title_view);
			title_view.setGravity(Gravity.START);
			title_view.setText(getResources().getString(R.string.app_name) +"-"+ getResources().getString(R.string.syncerrormessage_title));

		}

		// The first account of type com.google supplies the From address; Email stays null when no
		// such account exists.
		Account[] accounts = ((AccountManager) getSystemService(ACCOUNT_SERVICE)).getAccounts();
		String Email = null;

		for (Account account : accounts) {

			if (account.type.equalsIgnoreCase("com.google")) {
				Email = account.name;
				break;
			}
		}

		ccContainer = (LinearLayout) findViewById(R.id.fb_cc_container);
		bccContainer = (LinearLayout) findViewById(R.id.fb_bcc_container);
		fromContainer = (LinearLayout) findViewById(R.id.fb_from_container);
		LinearLayout toContainer = (LinearLayout) findViewById(R.id.fb_to_container);
		LinearLayout subjectContainer = (LinearLayout) findViewById(R.id.fb_subject_container);

		toTxt = (BCREditText) findViewById(R.id.fb_to);
		ccTxt = (BCREditText) findViewById(R.id.fb_cc);
		bccTxt = (BCREditText) findViewById(R.id.fb_bcc);
		fromTxt = (BCREditText) findViewById(R.id.fb_from);
		subjectTxt = (BCREditText) findViewById(R.id.fb_subject);
		contentTxt = (BCREditText) findViewById(R.id.fb_content);

		ccFromView = (LinearLayout) findViewById(R.id.fb_cc_from_container);
		BCRTextView ccFromTxt = (BCRTextView) findViewById(R.id.fb_cc_from_txt);

		String mailTo = "support@feedback.example";
		toTxt.setText(mailTo);
		fromTxt.setText(Email);
		// The collapsed row shows the From address, or nothing after the label when no Google
		// account was found.
		ccFromTxt.setText("Cc/Bcc,From: " + (Email != null ? Email : ""));
		subjectTxt.setText("Card Scanner - Error saving contact");

		// Taps on the To or Subject containers, or on the To field, go to onClick, which collapses
		// Cc/Bcc/From and focuses the field.
		toContainer.setOnClickListener(this);
		subjectContainer.setOnClickListener(this);
		toTxt.setOnClickListener(this);
		subjectContainer.setOnClickListener(this);

		// The empty defaults remain for any value not read before an exception; e.g. if
		// getAppVersion throws, all three stay empty because the later assignments are skipped.
		String appVersion = "";
		String androinID = "";
		String appName = "";

		try {
			appVersion = getAppVersion();
			// Holds the Android release string, shown as Platform in the body.
			androinID = Build.VERSION.RELEASE;
			appName = getDeviceName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AccountUtil accountUtil = new AccountUtil(this);
		String email = null;

		// Accounts are checked in the order zoho, salesforce, chinazoho, and the first one logged
		// in supplies the id; when none is, email stays null and string concatenation writes the
		// word null under "For account:".
		if (accountUtil.isLoggedIn("zoho")){
			email= accountUtil.getUserId("zoho");
		}
		else if (accountUtil.isLoggedIn("salesforce")){
			email= accountUtil.getUserId("salesforce");
		}
		else if (accountUtil.isLoggedIn("chinazoho")){
			email= accountUtil.getUserId("chinazoho");
		}

		String uniqId= getIntent().getStringExtra("uniqueId");
        service=getIntent().getStringExtra("service") ;
        String title= getIntent().getStringExtra("title") ;

		// A null uniqueId, service or title extra likewise appears as the text null; the part
		// above the separator is for the user's own message.
		String errormessage = "Hi,"+"\n"+"\n"+"Enter your message here"+"\n\n"+
				"______________________"+"\n\n\n"+
				"Unable to add the contact with unique identifier '" +uniqId+"' " + "to the following service: "+service+"\n\n" +
				"For account:"+"\n"+
				email+"\n\n"+
				"Error Details given below:" + "\n"+
				service+": "+title+"\n"+
				"\n"+
				"Platform: Android " + androinID + "\n" +
				"Device Name: " + appName + "\n" +
				"App Version: " + appVersion + "\n";

		contentTxt.setText(errormessage);

		// Only the collapsed ccFromView row is visible at start.
		ccContainer.setVisibility(View.GONE);
		bccContainer.setVisibility(View.GONE);
		fromContainer.setVisibility(View.GONE);

		ccFromView.setOnClickListener(this);

		// Focus entering To or Subject, even without a tap, collapses the extra fields the same
		// way the click branches in onClick do.
		toTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ccContainer.setVisibility(View.GONE);
					bccContainer.setVisibility(View.GONE);
					fromContainer.setVisibility(View.GONE);
					ccFromView.setVisibility(View.VISIBLE);
				}
			}
		});

		subjectTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ccContainer.setVisibility(View.GONE);
					bccContainer.setVisibility(View.GONE);
					fromContainer.setVisibility(View.GONE);
					ccFromView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		slideToBottom();
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();

		if (vId == R.id.edit_btn) {
			// ACTION_SENDTO with a bare mailto: URI limits handlers to apps that take mailto
			// links; the addresses travel in the extras.
			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setData(Uri.parse("mailto:"));
			// The comma-separated To text becomes an address array, e.g. "a@x,b@y" gives two
			// entries; spaces around commas are kept as typed.
			email.putExtra(Intent.EXTRA_EMAIL, toTxt.getText().toString().split(","));
			String cc = ccTxt.getText().toString();
			// Cc and Bcc are added only when non-empty; the From text is not put in the intent.
			if (cc.length() > 0) {
				email.putExtra(Intent.EXTRA_CC, cc.split(","));
			}
			String bcc = bccTxt.getText().toString();
			if (bcc.length() > 0) {
				email.putExtra(Intent.EXTRA_BCC, bcc.split(","));
			}
			email.putExtra(Intent.EXTRA_SUBJECT, subjectTxt.getText().toString());
			// The body is passed as the field's CharSequence, not converted to a String.
			email.putExtra(Intent.EXTRA_TEXT, contentTxt.getText());

			try {
				startActivity(Intent.createChooser(email, getString(R.string.send_email)));
			} catch (ActivityNotFoundException e) {
				// If starting the chooser throws ActivityNotFoundException, a short toast is shown
				// instead.
				Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
			}

		} else if (vId == R.id.fb_cc_from_container) {
			// Expanding shows Cc, Bcc and From, hides the collapsed row and moves focus to Cc.
			ccContainer.setVisibility(View.VISIBLE);
			bccContainer.setVisibility(View.VISIBLE);
			fromContainer.setVisibility(View.VISIBLE);
			ccFromView.setVisibility(View.GONE);
			ccTxt.requestFocus();

		} else if (vId == R.id.fb_to_container) {
			ccContainer.setVisibility(View.GONE);
			bccContainer.setVisibility(View.GONE);
			fromContainer.setVisibility(View.GONE);
			ccFromView.setVisibility(View.VISIBLE);
			
			// The container and field branches for To and Subject do the same collapse, then make
			// their field focusable and focus it.
			toTxt.setFocusable(true);
			toTxt.requestFocus();

		} else if (vId == R.id.fb_subject_container) {
			ccContainer.setVisibility(View.GONE);
			bccContainer.setVisibility(View.GONE);
			fromContainer.setVisibility(View.GONE);
			ccFromView.setVisibility(View.VISIBLE);
			subjectTxt.setFocusable(true);
			subjectTxt.requestFocus();
		} else if (vId == R.id.fb_to) {
			ccContainer.setVisibility(View.GONE);
			bccContainer.setVisibility(View.GONE);
			fromContainer.setVisibility(View.GONE);
			ccFromView.setVisibility(View.VISIBLE);
			toTxt.setFocusable(true);
			toTxt.requestFocus();
		} else if (vId == R.id.fb_subject) {
			ccContainer.setVisibility(View.GONE);
			bccContainer.setVisibility(View.GONE);
			fromContainer.setVisibility(View.GONE);
			ccFromView.setVisibility(View.VISIBLE);
			subjectTxt.setFocusable(true);
			subjectTxt.requestFocus();
		}
	}
}
