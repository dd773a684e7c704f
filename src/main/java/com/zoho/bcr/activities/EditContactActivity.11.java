package com.zoho.bcr.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.NavigationComponent;
import com.zoho.bcr.widget.StaticAccountPane;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;

public class EditContactActivity extends ActionBarContactsActivity implements
		View.OnClickListener {

	private Contact contact;
	private Contact oldContact;

	private String sfaccountname;
	private String sfaccountid;
	private boolean isnewsfaccount;
	private AccountUtil accountUtil;
	private StorageUtils storageUtils;

	private CardProcessHelper dataHandler;

	private void showAlert(String message, final View view) {
		new BCRAlert(EditContactActivity.this, "", message, getResources()
				.getString(R.string.ok_capt), "",
				new BCRAlert.AlertListener() {
					@Override
					public void onYes() {
						if (view != null)
							view.requestFocus();
						hideLoading();
					}

					@Override
					public void onNo() {
						hideLoading();
					}
				});
	}

	/**
	 * Every comma-separated entry of crmTypes must be an integer, or Integer.parseInt throws. The
	 * contact is marked to be synced and saved locally before the cloud call, so the stored record
	 * stays pending if the upload fails.
	 */
	private void saveContactInCloud(String crmTypes) {
		String[] types = crmTypes.split(",");
		int typeLength = (types == null) ? 0 : types.length;
		for (int i = 0; i < typeLength; i++) {
			int crmType = Integer.parseInt(types[i]);
			setCRMType(contact, crmType);
		}
		// An account is attached only for a non-empty name other than "No Account" (any case). A
		// known account id wins; the new-account flag is used only when there is no id.
		if (sfaccountname != null && !TextUtils.isEmpty(sfaccountname) && !sfaccountname.equalsIgnoreCase("No Account")) {
			Account account = new Account(sfaccountname);
			if (sfaccountid == null || TextUtils.isEmpty(sfaccountid)) {
				if (isnewsfaccount) {
					account.setNewSFAccount(true);
				}
			} else {
				account.setSFAccountId(sfaccountid);
			}
			contact.getAccount().add(account);
		}
		String contact_owner = getContactOwner(accountUtil, contact);
		if (!TextUtils.isEmpty(contact_owner)) {
			contact.setContactOwner(contact_owner);
		} else {
			// Stores an empty string, never null, when no owner is found.
			contact.setContactOwner("");
		}
		contact.setContactName(contact.getName().getName());
		contact.setToBeSynced(true);
		contact.setSynced(false);
		contact.setRecordSynced(false);
		dataHandler.saveContact(contact);
		// Success and failure both close the screen with RESULT_OK. Only success adds
		// contactsynced=true, so callers must read that extra rather than the result code.
		CardScanSyncSDK.Companion.getInstance(this)
				.createOrUpdateContact(contact.getCid(), new APIContactAdapter() {
					@Override
					public void onSuccess(APIContactResponse data) {
						getIntent().putExtra("contactsynced", true);
						hideLoading();
						setResult(RESULT_OK, getIntent());
						finish();
					}
					@Override
					public void onProgress(long current, long total, boolean uploading) {
					}

					@Override
					public void onFailure(int code, String error) {
						hideLoading();
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});
    }

    public void saveContact(String crmTypes) {
		saveContactInApp();
		SettingsUtil settings = new SettingsUtil(EditContactActivity.this);
		if (settings.isSaveToPhoneContacts()) {
			saveContactToPhone();
		}
		// The local id is put in the result before any cloud work, so it is there whether or not a
		// sync is attempted.
		getIntent().putExtra("contactid", contact.getCid());
		// With a null or empty crmTypes nothing is uploaded and this method does not finish the
		// activity.
		if (crmTypes != null && !crmTypes.equalsIgnoreCase(""))
			saveContactInCloud(crmTypes);
		else
			getIntent().putExtra("contactsynced", false);
	}

	private void mergeContact(int cid) {
		oldContact = getContactForId(cid);

		// The thumbnail path is moved, not copied: it is cleared on the old record before that
		// record is deleted.
		if (TextUtils.isEmpty(contact.getContactThumbImagePath())
				&& !TextUtils.isEmpty(oldContact.getContactThumbImagePath())) {
			contact.setContactThumbImagePath(oldContact
					.getContactThumbImagePath());
			oldContact.setContactThumbImagePath("");
		}

		mergeContact(contact, oldContact);
		// On a field conflict this stops before anything is deleted or updated, and loading is not
		// hidden here.
		if (checkFieldConflictForMerge(contact, oldContact)) {
			return;
		}
		reinitEditScreen();
		oldContact.delete(getHelper(), storageUtils);
		updateContact();

		// Results are posted 100 ms later on the main looper. The contact id is read when the
		// runnable runs, not when it is posted.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				getIntent().putExtra("contactid", getContact(EditContactActivity.this).getCid());
				getIntent().putExtra("contactsaved", true);
				getIntent().putExtra("openDetailActivity", true);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}, 100);
	}

	public class AsyncAddContactFormLoader extends
			AsyncTask<Context, Void, Void> {

		private Context context;

		public AsyncAddContactFormLoader(Context context) {
			this.context = context;
		}

		/**
		 * The params argument is ignored; panes are built with the Context given to the
		 * constructor.
		 */
		@Override
		protected Void doInBackground(Context... params) {
			EditContactActivity activity = EditContactActivity.this;

			setPersonalPane(activity, new StaticNamePane(context,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));
			setLeadOnlyPane(activity, new StaticFormPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));
			setTitlePane(activity, new StaticFormPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));

			getTitlePane(activity).setMarginBottomInLayout(5);
			setCompanyPane(activity, new StaticFormPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));

			SettingsUtil settings = new SettingsUtil(EditContactActivity.this);
			int serviceType = settings.getServiceType();

			// A service type of 5 also shows the company field as mandatory.
			if (serviceType == 5) {
				getCompanyPane(activity).showCompanyMandatoryView();
			}

			setAccountPane(activity, new StaticAccountPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));
			setPhonePane(activity, new GrowableFormPane(context, getResources().getString(
					R.string.phone_capt), getResources().getString(
					R.string.addphone_capt), getDragArea(activity), getEditShadow(activity),
					R.id.TYPE_PHONE, getSuggestionBox(activity)));
			setEmailPane(activity, new GrowableFormPane(context, getResources().getString(
					R.string.email_capt), getResources().getString(
					R.string.addemail_capt), getDragArea(activity), getEditShadow(activity),
					R.id.TYPE_EMAIL, getSuggestionBox(activity)));
			setWebsitePane(activity, new GrowableFormPane(context, getResources()
					.getString(R.string.web_capt), getResources().getString(
					R.string.addwebsite_capt), getDragArea(activity), getEditShadow(activity),
					R.id.TYPE_WEB, getSuggestionBox(activity)));
			setAddressPane(activity, new StaticFormPane(context, getResources().getString(
					R.string.address_capt), getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));
			setSocialPane(activity, new StaticFormPane(context,
					getResources().getString(R.string.twitter_capt), getDragArea(activity),
					getEditShadow(activity), getSuggestionBox(activity)));
			setEventPane(activity, new StaticFormPane(context, getResources().getString(
					R.string.campaigns_capt), getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));

			setAddNotesView(activity, new NavigationComponent(context, "Notes", 0));

			return null;
		}

	}

}
