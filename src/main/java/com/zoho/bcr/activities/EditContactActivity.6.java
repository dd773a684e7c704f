package com.zoho.bcr.activities;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.GrowableFormPane.FieldHolder;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import com.zoho.zlog.Log;
import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener{

	private int selectedServicetype = -1;
	private boolean isZohoCRMService = false;
	private boolean isZohoCNCrmService = false;
	
	private StaticNamePane personalPane;
	private StaticFormPane titlePane;
	private StaticFormPane companyPane;
	private GrowableFormPane phonePane;
	private GrowableFormPane emailPane;
	private GrowableFormPane websitePane;
	private StaticFormPane addressPane;
	private StaticFormPane socialPane;

	private Contact contact;
	private BCRTextView takePhotoBtn;
	private CustomFieldsView cFView;
	private SettingsUtil settingsUtil;

	private boolean thumbImageDeleted = false, thumbImageChanged = false;
	private String newThumbUrl;

	/**
	 * Queues all phone-book changes for this contact's raw contact and applies them in one batch
	 * at the end. Failures are logged and reported to analytics, not rethrown.
	 */
	private void updateContactToAddressBook() {

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		String rawContactId = contact.getRawContactId();
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=?", new String[] {rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,  contact.getName().getName())
				.build());

		String job= "", orgname= "";
		if(contact.getJob()!=null && contact.getJob().size() > 0)
			job=contact.getJob().get(0).getJob();
		if((contact.getCompany() != null) && (contact.getCompany().size()>0))
			orgname=contact.getCompany().get(0).getName();
		// An Organization row is written only when a job or a company is set. If both are blank,
		// the existing row is left as it is.
		if((job!=null && !job.isEmpty()) || (orgname!=null && !orgname.isEmpty())) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, orgname)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, job)
					.withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());
		}
		for(Phone phone : contact.getPhone()) {
			ArrayList<ContentProviderOperation> phoneOps = new ArrayList<>();
			int phoneType=1;
			// Maps the app's phone category to the ContactsContract phone type: 0 to home (1), 1
			// to home fax (5), 2 to mobile (2), 3 to other (7). Any other category keeps the home
			// default.
			switch(phone.getCategory()) {
				case 0: phoneType=1;
					break;
				case 1: phoneType=5;
					break;
				case 2: phoneType=2;
					break;
				case 3: phoneType=7;
					break;
			}
			if(phone.isNewField())
			{
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Integer.parseInt(rawContactId))
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhone())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
						.build());
				// The new-field flag is cleared as soon as the insert is queued, before the batch
				// runs. A failed batch still leaves the flag cleared.
				phone.setNewField(false);
			}
			else{

				// Existing phones are matched by raw contact, MIME type and phone type, not by row
				// id, so the update touches every phone row of that type on this raw contact. Each
				// one runs in its own batch right away; a failure is only printed, and these
				// updates stay applied even if the main batch later fails.
				phoneOps.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=? AND "+ ContactsContract.CommonDataKinds.Phone.TYPE + "=?", new String[] {String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(phoneType)})
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhone())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, String.valueOf(phoneType))
						.build());
				try {
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, phoneOps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for(int i = 0; i < contact.getEmail().size() ; i++) {
			// The first email by position, counting null or deleted entries, is stored as work and
			// the rest as other. An existing email's update matches every email row of the raw
			// contact.
			int emailType = i==0?ContactsContract.CommonDataKinds.Email.TYPE_WORK:ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
			Email email = contact.getEmail().get(i);
			if(email!=null) {

				if(email.isNewField())
				{
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.RAW_CONTACT_ID, Integer.parseInt(rawContactId))
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmail())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
							.build());
					email.setNewField(false);
				}
				else{
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=?", new String[] {String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE})
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmail())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
							.build());
				}
			}
		}
		if(contact.getAddress().size()>0){
			Address address = contact.getAddress().get(0);
			String country = "";
			// A blank country falls back to getDefaultCountry.
			if(!TextUtils.isEmpty(address.getCountry()))
				country = address.getCountry();
			else
				country = getDefaultCountry();
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=?", new String[] {String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY	, address.getCity())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION  , address.getState())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY , country)
					.withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
					.build());
		}

		String appVersion = "";
		String androidVersion = "";
		String deviceName = "";
		try {
			appVersion = getAppVersion();
			androidVersion = Build.VERSION.RELEASE;
			deviceName = getDeviceName();
		} catch (Exception e) {
			Log.d("EditContactActivity", e + "");
		}
		// Device, OS and app versions go into both the analytics event and the log. If gathering
		// them fails, the missing parts stay empty.
		String info = "Device: " + deviceName + " | OS: " + androidVersion + " | App: " + appVersion;
		// Write contact to device phone book.
		try {
			// Update it in phone's address book
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE","SUCCESS | "+info);
			Log.d("EditContact", "updateContactToAddressBook SUCCESS. " + info);
		} catch (Exception e) {
			Throwable ex = e;
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE","FAILURE | "+info);
			Log.e("EditContact", "updateContactToAddressBook FAILURE. " + info, ex);
			e.printStackTrace();
		}
	}

	static StaticFormPane accessAddressPane(EditContactActivity activity) {
		return activity.addressPane;
	}

	static BCRTextView accessTakePhotoBtn(EditContactActivity activity) {
		return activity.takePhotoBtn;
	}

	/**
	 * Copies the form into contact and returns whether it may be saved. The contact is changed
	 * field by field before each check, so a false result can still leave it partly updated.
	 * Alerts appear only when isSave is true.
	 */
	private boolean validateAndCollectData(boolean isSave) {

		if(isSave) {
			// The flag is cleared before any lookup starts, so a repeated save does not queue the
			// work again. When an organization has to be resolved first, deleteUserThumb runs only
			// in the callback, and only if exactly one organization with a non-zero id comes back.
			// Otherwise the user picks one under request code 30. The photo is marked unsynced
			// right away either way.
			if(thumbImageDeleted) {
				thumbImageDeleted = false;
				// True only for the two CRM services when neither the contact nor the settings
				// hold an organization id.
				boolean organizationExist = ((isZohoCRMService ||isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0);
				if(organizationExist) {
					OrganizationListener listener = new OrganizationListener() {
						@Override
						public void onOrgRetrieveSuccess(ArrayList<Organization> orgs, int requestCode) {
							if(orgs.size()==1) {
								Long org=orgs.get(0).getOrganizationID();
								if(org!=0) {
									accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(org);
									getContact(EditContactActivity.this).setOrgId(org);
									deleteUserThumb();
								}
							} else {
								Intent i = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
								startActivityForResult(i,30);
							}
						}

						@Override
						public void onOrgRetrieveFailure(int errorcode, String errormsg) {

						}
					};
					if(isOnline())
						retrieveOrganizationList(0,listener);
					else {
						Intent i = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
						startActivityForResult(i,30);
					}
				} else
					deleteUserThumb();
				contact.setPhotoSynced(false);
			}
			if(thumbImageChanged) {
				thumbImageChanged = false;
				boolean organizationExist = ((isZohoCRMService ||isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0);
				if(organizationExist) {
					OrganizationListener listener = new OrganizationListener() {
						@Override
						public void onOrgRetrieveSuccess(ArrayList<Organization> orgs, int requestCode) {

							if(orgs.size()==1) {
								Long org=orgs.get(0).getOrganizationID();
								if(org!=0) {
									accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(org);
									getContact(EditContactActivity.this).setOrgId(org);
								}
							} else
							{
								Intent i = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
								startActivityForResult(i, 30);
							}
						}

						@Override
						public void onOrgRetrieveFailure(int errorcode, String errormsg) {

						}
					};
					if(isOnline())
						retrieveOrganizationList(0,listener);
					else {
						Intent i = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
						startActivityForResult(i,30);
					}
				}
				contact.setPhotoSynced(false);
				contact.setContactThumbImagePath(newThumbUrl);
			}
		}
		EditText txt = null;
		List<DraggableEditText> editTextList = (personalPane!=null)?personalPane.getEditTextList():null;
		// Index 1 of the personal pane is the last name and is required. A missing or blank value
		// stops collection.
		txt = (editTextList!=null && editTextList.size()>0)?editTextList.get(1):null;
		if (txt == null || txt.getText() == null || TextUtils.isEmpty(txt.getText().toString().trim())) {
			if(isSave && txt != null && txt.getText() != null) showAlert(getResources().getString(R.string.lastnameempty_alert), txt);
			return false;
		} else {
			if (contact.getName() == null) { contact.setName(new Name()); }

			editTextList = personalPane.getEditTextList();
			for (int j = 0; j < editTextList.size(); j++) {
				txt = editTextList.get(j);
				if (txt == null || txt.getText() == null) continue;

				String value = txt.getText().toString().trim().replaceAll("<","").replaceAll(">","");
				switch (j) {
					case 0:
						contact.getName().setFname(value);
						break;
					case 1:
						contact.getName().setLname(value);
						break;
					default:
						break;
				}
			}
		}

		editTextList = titlePane.getEditTextList();
		List<Job> tempJobs = new ArrayList<Job>();
		for (int j = 0; j < editTextList.size(); j++) {
			txt = editTextList.get(j);

			if (txt == null || txt.getText() == null) continue;

			String value = txt.getText().toString().trim();
			
			if(value != null)
				value = value.replaceAll("<","").replaceAll(">","");

			// Existing entries are matched by position. An emptied field marks its entry deleted
			// instead of removing it, so later positions stay aligned with the fields. New entries
			// are collected separately and appended after the loop.
			if (contact.getJob().size() > j) {
				if(TextUtils.isEmpty(value))
					contact.getJob().get(j).setDeleted(true);
				else {
					contact.getJob().get(j).setJob(value);
					contact.getJob().get(j).setOrder(j);
					contact.getJob().get(j).setDeleted(false);
				}
			} else if (value != null) {
				Job job = new Job(value);
				job.setOrder(j);
				job.setNewField(true);
				tempJobs.add(job);
			}
		}
		
		if(tempJobs.size()>0)
			contact.getJob().addAll(tempJobs);
		
		editTextList = companyPane.getEditTextList();
		List<Company> tempCompanys = new ArrayList<Company>();
		boolean companyEmpty = true;
		for (int j = 0; j < editTextList.size(); j++) {
			txt = editTextList.get(j);

			if (txt == null || txt.getText() == null) continue;
			String value = txt.getText().toString().trim();
			// Only the first company field decides whether the company counts as empty.
			if(!TextUtils.isEmpty(value) && (j==0))
				companyEmpty=false;
			if(value!=null)
				value=value.replaceAll("<","").replaceAll(">","");
			if (contact.getCompany().size() > j) {
				if(TextUtils.isEmpty(value))
					contact.getCompany().get(j).setDeleted(true);
				else {
					contact.getCompany().get(j).setName(value);
					contact.getCompany().get(j).setOrder(j);
					contact.getCompany().get(j).setDeleted(false);
				}
			} else if (value != null) {
				Company company = new Company(value);
				company.setOrder(j);
				company.setNewField(true);
				tempCompanys.add(company);
			}
		}
			if(tempCompanys.size()>0)
				contact.getCompany().addAll(tempCompanys);
		// These CRM services need a company name
		if(contact.getSFCRMType()==2 || new SettingsUtil(this).getServiceType()==5 || selectedServicetype==5)
		  if(companyEmpty && isSave) {
			showAlert(getResources().getString(R.string.companyempty_alert), editTextList.get(0));
			return false;
		}

		List<FieldHolder> phoneEditTextList = phonePane.getEditTextList();

		for (int j = 0; j < phoneEditTextList.size(); j++) {
			txt = phoneEditTextList.get(j).getEditText();
			if (txt == null || txt.getText() == null) continue;
			// Phone text is not trimmed, only stripped of angle brackets.
			String value = txt.getText().toString();
			if(value != null)
				value = value.replaceAll("<","").replaceAll(">","");

			if (contact.getPhone().size() > j) {
				if( (phoneEditTextList.get(j).isDeleted()) || TextUtils.isEmpty(value) )
					contact.getPhone().get(j).setDeleted(true);
				else {
					contact.getPhone().get(j).setPhone(value);
					contact.getPhone().get(j).setOrder(j);
					contact.getPhone().get(j).setDeleted(false);
				}
			} else {
				if( (!phoneEditTextList.get(j).isDeleted()) && !TextUtils.isEmpty(value) ) {
					LinearLayout parent = (LinearLayout) phoneEditTextList.get(j).getEditText().getParent();
					BCRTextView bcrtxt = (parent != null) ? (BCRTextView) parent.getChildAt(0) : null;
					if (bcrtxt != null && bcrtxt.getText() != null) {
						String catTxt = bcrtxt.getText().toString();
						// Category follows the caption of the field's label
						int category = 3;
						if (catTxt.contains(getString(R.string.phone_capt)))
							category = 0;
						else if (catTxt.contains(getString(R.string.mobile_capt)))
							category = 2;
						else if (catTxt.contains(getString(R.string.fax_capt)))
							category = 1;
						else if (catTxt.contains(getString(R.string.other_capt)))
							category = 3;
						Phone phone = new Phone(value,category, j);
						phone.setNewField(true);
						contact.getPhone().add(phone);
					}
				}
			}
		}
		
		List<FieldHolder> emailEditTextList = emailPane.getEditTextList();
		List<Email> tempEmails = new ArrayList<Email>();
		for (int j = 0; j < emailEditTextList.size(); j++) {
			txt = (emailEditTextList.get(j)).getEditText();
			if (txt == null || txt.getText() == null) continue;
			String value = txt.getText().toString().trim();

			if(value!=null) {
				// Emails lose all whitespace instead of angle brackets.
				value = value.replaceAll("\\s", "");
			}
			if (contact.getEmail().size() > j) {
				if( ((emailEditTextList.get(j)).isDeleted()) || TextUtils.isEmpty(value) )
					contact.getEmail().get(j).setDeleted(true);
				else{
					contact.getEmail().get(j).setEmail(value);
					contact.getEmail().get(j).setOrder(j);
					contact.getEmail().get(j).setDeleted(false);
				}
			} else {
				if( !(emailEditTextList.get(j).isDeleted()) && !TextUtils.isEmpty(value) ) {
					Email email = new Email(value, j);
					email.setNewField(true);
					tempEmails.add(email);
				}
			}
		}

		if(tempEmails.size()>0)
			contact.getEmail().addAll(tempEmails);

		boolean anyInvalidEmail = false;
		int mainIndex = 0;
		for(Email email : contact.getLiveEmail())
		{
			String emailId =  (email==null)?"":email.getEmail();
			if(!validateEmail(emailId))
			{
				// mainIndex ends on the last field whose raw text equals an invalid address. With
				// no match it stays 0, so the alert points at the first email field.
				for(int i=0;i<emailEditTextList.size();i++)
				{
					FieldHolder holder = emailEditTextList.get(i);
					if(holder!=null && holder.getEditText()!=null && emailId.equals(holder.getEditText().getText().toString()))
						mainIndex = i;
				}
				anyInvalidEmail = true;
			}
		}
		if(anyInvalidEmail && isSave)
		{
			showAlert(getResources().getString(R.string.invalidemailalert),mainIndex,emailPane);
			return false;
		}

		List<FieldHolder> websiteEditTextList = websitePane.getEditTextList();
		List<Website> tempWebsites = new ArrayList<Website>();
		for (int j = 0; j < websiteEditTextList.size(); j++) {
			txt = (websiteEditTextList.get(j)).getEditText();
			if (txt == null || txt.getText() == null) continue;
			
			if (contact.getWebsite().size() > j) {
				if( ((websiteEditTextList.get(j)).isDeleted()) || TextUtils.isEmpty(txt.getText().toString().trim()) )
					contact.getWebsite().get(j).setDeleted(true);
				else{
					contact.getWebsite().get(j).setSite(txt.getText().toString().trim());
					contact.getWebsite().get(j).setOrder(j);
					contact.getWebsite().get(j).setDeleted(false);
				}
			} else {
				if( !(websiteEditTextList.get(j).isDeleted()) && !TextUtils.isEmpty(txt.getText().toString().trim()) ) 
					tempWebsites.add(new Website(txt.getText().toString(), j));
			}
		}
		
		if(tempWebsites.size()>0)
			contact.getWebsite().addAll(tempWebsites);

		editTextList = addressPane.getEditTextList();
		// Fields map by position: 0 street, 1 city, 2 country, 3 state, 4 zip. A new address is
		// kept only if it has a street or a city.
		Address address = new Address();
		if(contact.getAddress().size()>0)
			address = contact.getAddress().get(0);
		if(editTextList!=null) {
			for (int j = 0; j < editTextList.size(); j++) {
				txt = editTextList.get(j);
				if (txt == null || txt.getText() == null) continue;

				String value = txt.getText().toString().trim().replaceAll("<","").replaceAll(">","");
				switch (j) {

					case 0:
						address.setStreet(value);
						break;
					case 1:
						address.setCity(value);
						break;
					case 2:
						address.setCountry(value);
						break;
					case 3:
						address.setState(value);
						break;
					case 4:
						address.setZipCode(value);
						break;
					default:
						break;
				}
			}
		}
		if(contact.getAddress().size()==0){
			if(!TextUtils.isEmpty(address.getStreet()) || !TextUtils.isEmpty(address.getCity()))
				contact.getAddress().add(address);
		}

		editTextList = socialPane.getEditTextList();
		txt = (editTextList!=null)?editTextList.get(0):null;
		
		// Text of one character or less, such as a lone "@", clears the handle but keeps the
		// entry. Every "@" is removed, not only a leading one.
		if(txt!=null && txt.getText()!=null && txt.getText().toString().length() > 1) {
			if (contact.getSocial().size() == 0) 
				contact.getSocial().add(new Social(txt.getText().toString().replace("@",""), "Twitter"));
			else
				contact.getSocial().get(0).setUid(txt.getText().toString().replace("@",""));
			
		} else {
			if (contact.getSocial().size() > 0)
				contact.getSocial().get(0).setUid("");
		}


		if((cFView != null && !validateForCustomFields(true)) && isSave) {
			showAlert(getMissingRequiredFieldsAlertMessage(), cFView);
			return false;
		}

		// The duplicate check runs last, so merging is offered only after every other check
		// passes. The first duplicate found decides the merge.
		for(Email email : contact.getEmail())
		{
			if(!email.isDeleted()) {
				int duplicateIndex = checkForDuplicateEmail(email.getEmail());
				if (duplicateIndex != -1 && isSave) {
					confirmAndMergeContact(duplicateIndex);
					return false;
				}
			}
		}
			
		return true;

	}


}
