/*
 * Shows a contact's sync errors in one panel per service and offers a fix for each. onCreate loads
 * the contact named by the "contactId" extra and walks its SyncError list. A session error (code
 * "1000" or "1010") shows only the session panel; other errors fill the ZohoCRM,
 * ZohoContactManager and ZohoContact panels. A panel's fix button opens SyncErrorAlertActivity
 * with request 8, and its result hides that panel and may close this screen. The session fix
 * button signs in to "zoho" again, and a successful login closes the screen with a "saveContact"
 * result.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.LogInListener;
import com.zoho.bcr.widget.BCRTextView;

import java.util.List;

public class SyncAlertActivity extends ActionBarContactsActivity implements View.OnClickListener{
	/**
	 * These three panels are shown by onCreate and hidden again in onActivityResult once
	 * SyncErrorAlertActivity reports that service as fixed.
	 */
	private View syncErrorCRMLayout;
	private View syncErrorCMLayout;
	private View syncErrorZohoContactLayout;
	/**
	 * Set in onCreate only when the "contactId" extra is present; it stays null otherwise.
	 */
	private Contact contact;

	 /**
	  * Builds a sign-in request with the CRM and Contact Manager scopes for the given service.
	  * Both LogInListener callbacks call onActivityResult directly with request code 1000,
	  * RESULT_OK and null data. A successful login therefore takes the same branch as a returned
	  * activity result: the screen finishes with "saveContact" set.
	  */
	 private void login(boolean canAnimate, String service_zoho) {
		AccountOptions options = new AccountOptions();
		options.addScope("ZohoCRM/crmapi");
		options.addScope("ZohoContactManager/contactmanagerapi");
		options.setService(service_zoho);
		options.setMode(2);
		options.setCanAnimate(canAnimate);
		options.setShowSignInViaOtherServices(true);
		options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
		new AccountUtil(this).login(this, options, new LogInListener() {
			@Override
			public void onLogIn(String token, String userId) {
				onActivityResult(1000, RESULT_OK, null);
			}

			@Override
			public void onLogIn(String token, String userId, String service, String baseDomain, boolean isPrefixEnabled) {
				onActivityResult(1000, RESULT_OK, null);
			}
		});
	}




	/**
	 * If the "zoho" account is logged in, it is logged out first and login() runs once the logout is
	 * done; a signed-in login answers with the contact to be saved again (as request 1000 does).
	 */
	private void startLoginActivityAndSave() {
		AccountUtil accountUtil = new AccountUtil(SyncAlertActivity.this);
		if (accountUtil.isLoggedIn("zoho")) {
			AccountOptions options = new AccountOptions();
			options.setService("zoho");
			options.setMode(2);
			options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());

			accountUtil.logout(new AccountUtil.LogoutListener() {
				@Override
				public void onLogout() {
					login(true, "zoho");
				}
			}, options);
			// Without this return, login would run now and again from the logout listener, giving
			// two sign-in flows.
			return;
		}

		login(true, "zoho");
	}



	/**
	 * onActivityResult and the home button both close the screen through this method, so each gets
	 * the slideToBottom transition after the finish.
	 */
	@Override
	public void finish() {
		super.finish();
		slideToBottom();
	}

	/**
	 * Request 8 is the result of SyncErrorAlertActivity, started by a fix button. Request 1000 is
	 * only raised here by login()'s listener, which passes null data, so that branch never reads
	 * data.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 8) {
			if(resultCode == RESULT_OK) {
				// Assumes the returned intent carries "removeService"; null data or a missing
				// extra throws at the equals call. A value other than the three service names
				// hides no panel.
				String fixService=data.getStringExtra("removeService");
				if(fixService.equals("ZohoCRM")) {
					syncErrorCRMLayout.setVisibility(View.GONE);
				}
				else if(fixService.equals("ZohoContactManager")){
					syncErrorCMLayout.setVisibility(View.GONE);

				}
				else if(fixService.equals("ZohoContact")){
					syncErrorZohoContactLayout.setVisibility(View.GONE);
				}
				Log.d("SyncError"," alertact getSyncError size :: "+contact.getSyncError().size());
				// With "setResult" true, this screen also reports RESULT_OK to its caller with an
				// empty intent and closes. With it false or absent, the screen stays open with the
				// remaining panels.
				if(data.getBooleanExtra("setResult",false)){
					Intent intent=new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		else if(requestCode == 1000) {
			if(resultCode == RESULT_OK) {
				Intent intent=new Intent();
				// The caller reads "saveContact" as a request to save the contact again now that
				// the session is valid.
				intent.putExtra("saveContact",true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {

		// Sends the contact id plus the first ZohoCRM error in list order, matched ignoring case.
		// The activity starts only when the contact has at least one sync error, so a null or
		// empty list makes the click do nothing. If no entry matches, the intent carries only
		// "contactId".
		if(view.getId() == R.id.syncerror_crm_fix_btn) {
			Intent loginIntent = new Intent(SyncAlertActivity.this,SyncErrorAlertActivity.class);
			loginIntent.putExtra("contactId",contact.getCid());
			List<SyncError> syncError = contact.getSyncError();
			if(syncError != null && syncError.size()>0) {

				for (int i = 0; i < syncError.size(); i++) {
					SyncError temp = syncError.get(i);
					temp.getService();
					if(temp.getService().equalsIgnoreCase("ZohoCRM")){

						loginIntent.putExtra("service",temp.getService());
						loginIntent.putExtra("title",temp.getTitle());
						loginIntent.putExtra("message",temp.getMessage());
						loginIntent.putExtra("code",temp.getCode());
						break;
					}
				}

			// Request code 8 routes the answer to the first branch of onActivityResult.
			startActivityForResult(loginIntent,8);
			slideFromBottom();
			return;
			}
		}

		else if(view.getId() == R.id.syncerror_cm_fix_btn || view.getId() == R.id.sync_error_zohocontact_fix_btn) {

			// Same flow as the CRM button, matching "ZohoContactManager", or "ZohoContact" for
			// that panel's button, instead.
			String fixService = view.getId() == R.id.syncerror_cm_fix_btn ? "ZohoContactManager" : "ZohoContact";
			Intent loginIntent = new Intent(SyncAlertActivity.this,SyncErrorAlertActivity.class);
			loginIntent.putExtra("contactId",contact.getCid());
			List<SyncError> syncError = contact.getSyncError();
			if(syncError != null && syncError.size()>0) {

				for (int i = 0; i < syncError.size(); i++) {
					SyncError temp = syncError.get(i);
					temp.getService();
					if(temp.getService().equalsIgnoreCase(fixService)){

						loginIntent.putExtra("service",temp.getService());
						loginIntent.putExtra("title",temp.getTitle());
						loginIntent.putExtra("message",temp.getMessage());
						loginIntent.putExtra("code",temp.getCode());
						break;
					}
				}

	   			startActivityForResult(loginIntent,8);
	   			slideFromBottom();
				return;
			}
		}
		
		else if(view.getId() == R.id.session_error_fix_btn) {

			// The session button does not go through SyncErrorAlertActivity; it re-authenticates
			// instead.
			startLoginActivityAndSave();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncalert_layout);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));

		
		View sessionErrorLayout=findViewById(R.id.session_error_layout);
		
		syncErrorCRMLayout = findViewById(R.id.syncerror_crm_layout);
		syncErrorCMLayout = findViewById(R.id.syncerror_cm_layout);

		syncErrorZohoContactLayout = findViewById(R.id.sync_error_zohocontact_layout);
		
		// The ZohoContact panel is not hidden here, so it keeps its layout visibility until an
		// error for it is found.
		sessionErrorLayout.setVisibility(View.GONE);
		syncErrorCRMLayout.setVisibility(View.GONE);
		syncErrorCMLayout.setVisibility(View.GONE);
		
		// -1 means no contact was passed: no error panels are filled and contact stays null.
		int contactId = getIntent().getIntExtra("contactId",-1);
		if (contactId != -1) {


			contact = getContactForId(contactId);
			List<SyncError> syncError = contact.getSyncError();
			for (int i = 0; i < syncError.size(); i++) {
				SyncError temp = syncError.get(i);
				
				// A session error takes over the screen. It hides any service panels that earlier
				// entries already showed, then return stops the loop so later entries are ignored.
				// Example: [ZohoCRM code "5", ZohoContactManager code "1010"] shows the CRM panel
				// first, then hides it and shows only the session panel.
				if(temp.getCode().equalsIgnoreCase("1000") || temp.getCode().equalsIgnoreCase("1010")) {
					
					sessionErrorLayout.setVisibility(View.VISIBLE);
					syncErrorCRMLayout.setVisibility(View.GONE);
					syncErrorCMLayout.setVisibility(View.GONE);
					syncErrorZohoContactLayout.setVisibility(View.GONE);
					
					BCRTextView sessionErrorTitleView = (BCRTextView) findViewById(R.id.session_error_title_msg);
					BCRTextView sessionErrorDetailsView = (BCRTextView) findViewById(R.id.session_error__details_msg);
					BCRTextView sessionFixButton = (BCRTextView) findViewById(R.id.session_error_fixbtn_textview);
					findViewById(R.id.session_error_fix_btn).setOnClickListener(this);
					sessionFixButton.setText("Login");
					sessionErrorTitleView.setText(temp.getTitle());
					sessionErrorDetailsView.setText(temp.getService()+" : "+temp.getMessage());
					return;
					
				}else {
				
					// These checks match the service name exactly, while onClick matches ignoring
					// case. With two errors for one service, the panel shows the last one, but
					// onClick sends the first one.
					if(temp.getService().equals("ZohoCRM")) {
						syncErrorCRMLayout.setVisibility(View.VISIBLE);
						BCRTextView errorTitleView = (BCRTextView) findViewById(R.id.syncerror_crm_title_msg);
						BCRTextView detailsView = (BCRTextView) findViewById(R.id.syncerror_crm_details_msg);
						findViewById(R.id.syncerror_crm_fix_btn).setOnClickListener(this);
						errorTitleView.setText(temp.getTitle());
						detailsView.setText(temp.getService()+" : "+temp.getMessage());
					}
					
					if(temp.getService().equals("ZohoContactManager")) {
						syncErrorCMLayout.setVisibility(View.VISIBLE);
						BCRTextView errorTitleView = (BCRTextView) findViewById(R.id.syncerror_cm_title_msg);
						BCRTextView detailsView = (BCRTextView) findViewById(R.id.syncerror_cm_details_msg);
						findViewById(R.id.syncerror_cm_fix_btn).setOnClickListener(this);
						errorTitleView.setText(temp.getTitle());
						detailsView.setText(temp.getService()+" : "+temp.getMessage());
					}

					if(temp.getService().equals("ZohoContact")) {
						syncErrorZohoContactLayout.setVisibility(View.VISIBLE);
						BCRTextView errorTitleView = (BCRTextView) findViewById(R.id.sync_error_zohocontact_title_msg);
						BCRTextView detailsView = (BCRTextView) findViewById(R.id.sync_error_zohocontact_details_msg);
						findViewById(R.id.sync_error_zohocontact_fix_btn).setOnClickListener(this);
						errorTitleView.setText(temp.getTitle());
						detailsView.setText(temp.getService()+" : "+temp.getMessage());
					}

				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home button closes without calling setResult, so the caller gets RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Rebuilds the custom action bar view on every resume. actionbar_detailsview is reused here
	 * with its edit button hidden and the sync error title set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * Initializing ActionBar
		 */
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setIcon(android.R.color.transparent);
			mActionBar
					.setBackgroundDrawable(getResources().getDrawable(
							R.color.actionbarbg_color));
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View actionBarLayout = inflater.inflate(R.layout.actionbar_detailsview, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
			mActionBar.setCustomView(actionBarLayout, layout);

			actionBarLayout.findViewById(R.id.edit_btn).setVisibility(View.GONE);
			BCRTextView title_view = ((BCRTextView) actionBarLayout.findViewById(R.id.title_view));
			title_view.setText(getResources().getString(R.string.syncerror_title));
		}
	}

}
