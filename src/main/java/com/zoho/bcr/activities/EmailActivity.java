/*
 * Composes and sends an email about one CRM record. onCreate fills the addresses, record id, CRM
 * type, organization and sender from intent extras, and may prefill subject and body from a
 * template. A template can also be picked later through TemplateListActivity, and its result
 * reloads the fields. The send button in the custom action bar checks the input, then passes the
 * body, converted back to HTML, to CardScanSyncSDK.sendMail and closes with RESULT_OK or
 * RESULT_CANCELED. The focused field is tracked so that back first hides the keyboard and clears
 * focus; only a back with no focused field asks whether to discard.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Template;
import com.zoho.bcr.helpers.HTMLConversionHelper;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIResponse;

import java.util.regex.Pattern;

public class EmailActivity extends ActionBarContactsActivity implements View.OnClickListener {
	private BCREditText toAddress, emailSubject, emailBody, ccAddress;
	private BCRTextView templateCaption;
	/**
	 * -1 from onCreate means no template was passed, and 0 from the template picker means none was
	 * chosen. onBackPressed treats both as "no template".
	 */
	private int selectedTemplateId = 0;
	private String entityId;
	private String toEmailAddress;
	private Pattern pattern;
	private int crmType;
	private long org_id;
	/**
	 * Field that currently holds focus, or null. onBackPressed uses it to decide between hiding
	 * the keyboard and asking to discard.
	 */
	private BCREditText currentEditText;
	private String fromEmailAddress;

	/**
	 * Shared by all four fields: gaining focus stores the field, and losing focus clears the
	 * reference.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus && view instanceof EditText) {
				currentEditText = (BCREditText) view;
			} else {
				currentEditText = null;
			}

		}
	};

	/**
	 * Every close goes through here, including the send callbacks and the discard dialog, so
	 * slideToRight always runs after super.finish.
	 */
	@Override
	public void finish() {

		super.finish();
		slideToRight();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the template picker started from onClick. A returned id of 0 clears
		// the caption, subject and body; any other id loads that template over the current text.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			selectedTemplateId = data.getIntExtra("templateId", 0);
			if (selectedTemplateId == 0) {
				templateCaption.setText("Choose Template");
				emailSubject.setText("");
				emailBody.setText("");
			} else {
				getTemplateForTemplateID(selectedTemplateId);

			}
		}
	}

	/**
	 * Looks the template up by id and, when it is found, sets caption, subject and body. The HTML
	 * body becomes styled text, with HTMLConversionHelper handling tags, and the cursor is placed
	 * at its end. An unknown id leaves every field untouched.
	 */
	private Template getTemplateForTemplateID(int id) {
		Template template = getTemplateForId(id);
		if (null != template) {
			templateCaption.setText(template.getTemplateName());
			CharSequence templateBody = Html.fromHtml(template.getBody(), null, new HTMLConversionHelper());
			emailBody.setText(templateBody, TextView.BufferType.SPANNABLE);
			emailSubject.setText(template.getSubject());
			emailBody.setSelection(templateBody.length());
		}
		return template;
	}

	@Override
	public void onBackPressed() {
		// Back works in two steps. With a focused field, it hides the keyboard and clears focus,
		// and the focus listener then sets currentEditText to null. The next back finds no field
		// and shows the discard dialog.
		if (hideKeyboard(currentEditText)) {
			new BCRAlert(this, "Email", "Are you sure you want to Discard?", "Discard", "Cancel", new BCRAlert.AlertListener() {

				@Override
				public void onYes() {
					emailBody.setText("");
					// Without a template the result is RESULT_FIRST_USER; with one, no result is
					// set here.
					if (selectedTemplateId <= 0) {
						setResult(RESULT_FIRST_USER);
					}
					finish();
				}

				@Override
				public void onNo() {
				}
			});
		} else {
			currentEditText.clearFocus();
		}
	}

	// Returns true when no field had the keyboard open
	private boolean hideKeyboard(EditText editText) {
		if (null != editText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			Log.d("ChoiceListActivity", "back button clicked");
			onBackPressed();
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_layout);
		// The flag to draw system bar backgrounds is needed for the status bar colour on the next
		// line to take effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));

		prepareActionBar();

		toAddress = (BCREditText) findViewById(R.id.email_to_address);
		ccAddress = (BCREditText) findViewById(R.id.cc_address);
		emailSubject = (BCREditText) findViewById(R.id.email_subject);
		emailBody = (BCREditText) findViewById(R.id.email_body);
		templateCaption = (BCRTextView) findViewById(R.id.email_templates_caption);
		View templateContainer = findViewById(R.id.email_template_container);
		// The template row starts hidden but keeps its click listener.
		templateContainer.setVisibility(View.GONE);
		templateContainer.setOnClickListener(this);
		// Extras are read only if the intent has any. Otherwise the fields keep their defaults
		// (template id 0, CRM type 0, organization 0) and the To field stays empty.
		if (null != getIntent().getExtras()) {
			toEmailAddress = getIntent().getStringExtra("emailAddress");
			entityId = getIntent().getStringExtra("entityId");
			crmType = getIntent().getIntExtra("crmType", -1);
			// -1 is the "no template" default that is checked just below.
			selectedTemplateId = getIntent().getExtras().getInt("templateId", -1);
			org_id = getIntent().getLongExtra("organizationID", 0);
			fromEmailAddress = getIntent().getStringExtra("fromAddress");
			if (-1 != selectedTemplateId) {
				getTemplateForTemplateID(selectedTemplateId);
			}
		}
		toAddress.setText(toEmailAddress);
		if (null != toEmailAddress) {
			toAddress.setSelection(toEmailAddress.length());
		}
		// Pressing back to close the keyboard in any of the four fields goes through
		// onBackPressed, so the same focus and discard handling applies.
		toAddress.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {

			@Override
			public void onImeBack(BCREditText ctrl, String text) {
				onBackPressed();

			}
		});
		ccAddress.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {

			@Override
			public void onImeBack(BCREditText ctrl, String text) {
				onBackPressed();
			}
		});
		emailSubject.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {

			@Override
			public void onImeBack(BCREditText ctrl, String text) {
				onBackPressed();
			}
		});
		emailBody.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {

			@Override
			public void onImeBack(BCREditText ctrl, String text) {
				onBackPressed();
			}
		});

		toAddress.setOnFocusChangeListener(focusChangeListener);

		ccAddress.setOnFocusChangeListener(focusChangeListener);

		emailBody.setOnFocusChangeListener(focusChangeListener);

		emailSubject.setOnFocusChangeListener(focusChangeListener);

		// Accepts a single @ with a non-empty local part made of letters, digits and the listed
		// symbols, followed by a domain of letters, digits, dots and hyphens. For example,
		// a.b@x-y.com matches, but "a@b c" and "a@@b" do not.
		pattern = Pattern.compile("^[a-zA-Z0-9_!#$%&'*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$");

	}

	/**
	 * Runs only when an action bar exists. It replaces the title with a right-aligned custom view
	 * from actionbar_email and wires its send button to onClick.
	 */
	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
			actionBar.setIcon(android.R.color.transparent);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customNav = inflater.inflate(R.layout.actionbar_email, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			actionBar.setCustomView(customNav, params);
			
			BCRTextView actionbarTitle = (BCRTextView) findViewById(R.id.save_textview);

			View sendButton = customNav.findViewById(R.id.send_btn);
			sendButton.setOnClickListener(this);
			sendButton.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.send_btn) {
			// Each field is read as plain text, so a blank field gives empty text rather than
			// null, and an empty CC is passed on that way.
			String to = null;
			if (toAddress.getText() != null) {
				to = toAddress.getText().toString();
			}
			String body = null;
			if (emailBody.getText() != null) {
				body = emailBody.getText().toString();

			}
			String ccEmailAddress = null;
			if (ccAddress.getText() != null) {
				ccEmailAddress = ccAddress.getText().toString();
			}

			// Sending is refused only when both subject and body are empty; either one alone is
			// enough.
			boolean isEmpty = TextUtils.isEmpty(emailSubject.getText()) && TextUtils.isEmpty(body);
			if (isEmpty) {
				Toast.makeText(this, R.string.cannot_send_empty_msg, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The sender address comes only from the launch extras. If it is missing, the send
				// stops with an error toast.
				if (null == fromEmailAddress) {
					Log.d("CardScanner", "fromEmailAddress retrivation error");
					Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtils.isEmpty(to) && !TextUtils.isEmpty(fromEmailAddress)) {
					if (validateEmail(to) && validateEmail(fromEmailAddress)) {
						// A record without an id gets the not-synced alert instead of a request.
						if (!TextUtils.isEmpty(entityId)) {

							if (!isOnline()) {
								Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
								return;
							}

							// Example: crmType 1 sends module crmcontact, 2 sends crmlead, and any
							// other value sends null.
							String module = null;
							if (crmType == 1) {
								module = "crmcontact";
							} else if (crmType == 2) {
								module = "crmlead";
							}

							showLoading(this, "Sending...");
							// The body is converted back to HTML so that template formatting
							// survives. Both callbacks hide the loading indicator shown above and
							// then close the screen with RESULT_CANCELED or RESULT_OK.
							CardScanSyncSDK.Companion.getInstance(this).sendMail(Html.toHtml(emailBody.getText()), emailSubject.getText().toString(), fromEmailAddress, to, ccEmailAddress, entityId, module, org_id, new APIResponseListener() {

								@Override
								public void onProgress(long bytes, long contentLength, boolean done) {

								}

								@Override
								public void onFailure(int statusCode, String errorMessage) {
									Toast.makeText(EmailActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
									hideLoading(false);
									setResult(RESULT_CANCELED);
									finish();
								}

								@Override
								public void onSuccess(APIResponse responseData) {
									hideLoading(false);
									Toast.makeText(EmailActivity.this, R.string.mail_sent, Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								}
							});

						} else {
							new BCRAlert(this, "", "Cannot send email till this lead is synced.", "OK", "", new BCRAlert.AlertListener() {

								@Override
								public void onYes() {
								}

								@Override
								public void onNo() {
								}
							});
						}
					} else {
						new BCRAlert(this, "", "Enter valid email address!", "OK", "", new BCRAlert.AlertListener() {

							@Override
							public void onYes() {
							}

							@Override
							public void onNo() {
							}
						});
					}
				}
			}

		} else if (id == R.id.email_template_container) {
			// Request code 0 ties the picker's result to onActivityResult. The CRM type and
			// organization are passed on to the picker.
			Intent intent = new Intent(this, TemplateListActivity.class);
			intent.putExtra("crmType", crmType);
			intent.putExtra("organizationID", org_id);
			startActivityForResult(intent, 0);
		}
	}

}
