package com.zoho.bcr.activities;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.facedetection.FaceDetectionListener;
import com.zoho.bcr.facedetection.GMLkitFaceDetection;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRScrollView;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.StaticAccountPane;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.scanner.model.BCRContact;
import com.zoho.zlog.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {
	private LinearLayout suggestionBox;
	private StaticNamePane personalPane;
	private BCRScrollView scrollView;
	private StaticFormPane companyPane;
	private StaticAccountPane accountPane;
	private View saveBtn;
	private CardProcessHelper dataHandler;
	private CustomFieldsView cFView;
	private DragArea dragArea;
	private int selectedServicetype = -1;
	private ArrayList<Integer> unsavedNotes=new ArrayList<Integer>();
	private boolean isnewsfaccount;
	private  String sfaccountname;
	private  String sfaccountid;
	private SettingsUtil settingsUtil;
	private StorageUtils storageUtils;
	private boolean thumbimageset=false;
	private String newThumbUrl;
	private ImageView thumbImage;
	private boolean thumbImageDeleted=false;
	private boolean thumbImageChanged=false;
	private boolean isContactThumbDefault=true;
	private StaticFormPane socialPane;
	private boolean removePaneViews = false;
	private Contact contact;
	private int contactId;
	private Handler scrollDownHandler;
	private Handler scrollUpHandler;
	private AccountUtil accountUtil;
	
	private void insertContacttoAddressBook() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// The raw contact insert must stay at index 0: every data row below takes its
		// RAW_CONTACT_ID from result 0 by back reference. A null account type and name create it
		// without a sync account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, contact.getName().getName()).build());
		// Only the first job and first company are exported. The organization row is added only
		// when at least one of them is non-empty.
		final String title = contact.getJob()!=null && contact.getJob().size()>0 ? contact.getJob().get(0).getJob() : "";
		final String company = contact.getCompany() != null && contact.getCompany().size()>0 ? contact.getCompany().get(0).getName() : "";
		if ((title != null && !title.isEmpty()) || (company != null && !company.isEmpty()))
		{
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Organization.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, company).withValue(Organization.TITLE, title).withValue(Organization.TYPE,Organization.TYPE_WORK).build());
		}
		for (Phone phone : contact.getPhone())
		{
			final int phoneType;
			// App category mapping: 0 becomes home, 1 work fax, 2 mobile, 3 other. Any other value
			// also falls back to home.
			switch (phone.getCategory())
			{
			case 0 :
				phoneType = CommonDataKinds.Phone.TYPE_HOME;
				break;
			case 1 :
				phoneType = CommonDataKinds.Phone.TYPE_FAX_WORK;
				break;
			case 2 :
				phoneType = CommonDataKinds.Phone.TYPE_MOBILE;
				break;
			case 3 :
				phoneType = CommonDataKinds.Phone.TYPE_OTHER;
				break;
			default :
				phoneType = CommonDataKinds.Phone.TYPE_HOME;
			}
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Phone.NUMBER, phone.getPhone()).withValue(CommonDataKinds.Phone.TYPE, phoneType).build());
		}
		final int emailLength = contact.getEmail().size();
		for (int i=0; i<emailLength; i++)
		{
			// The first email is typed as work and every later one as other.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Email.ADDRESS, contact.getEmail().get(i).getEmail()).withValue(CommonDataKinds.Phone.TYPE, i == 0 ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_OTHER).build());
		}
		// Only the first address is exported. An empty country is replaced by getDefaultCountry().
		if (contact.getAddress().size()>0) {
			Address address=contact.getAddress().get(0);
			String country = TextUtils.isEmpty(address.getCountry()) ? getDefaultCountry() : address.getCountry();
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.STREET, address.getStreet()).withValue(StructuredPostal.CITY, address.getCity()).withValue(StructuredPostal.REGION, address.getState()).withValue(StructuredPostal.POSTCODE, address.getZipCode()).withValue(StructuredPostal.COUNTRY, country).withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
		}
		// Extra logging: Device and OS stats
		String deviceModel = "";
		String osVersion = "";
		String appVersion = "";
		// A failure here leaves the remaining fields as empty strings, so deviceInfo is always
		// built and logging still runs.
		try {
			appVersion = getAppVersion();
			osVersion = Build.VERSION.RELEASE;
			deviceModel = getDeviceName();
		} catch (Exception e) {
			Log.d("EditContactActivity", e + "");
		}
		String deviceInfo = "Device: " + deviceModel + " | OS: " + osVersion + " | App: " + appVersion;
		try
		{
			// The batch is applied as one unit. If any operation throws, nothing from this method
			// is written to the contact, and the failure is only logged.
			ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// results[0] is the raw contact insert, so its URI ends with the new raw contact id. A
			// non-numeric segment makes parseInt throw, which is caught below as a FAILURE.
			final String ContactId = results[0].uri.getLastPathSegment();
			if (Integer.parseInt(ContactId) >= 0)
			{
				// Storing the raw contact id makes saveContactToPhone update this entry next time
				// instead of inserting a duplicate.
				contact.setRawContactId(ContactId);
				contact.save(getHelper());
			}
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "INSERT", "SUCCESS | " + deviceInfo);
			Log.d("EditContact", "insertContacttoAddressBook SUCCESS. " + deviceInfo);
		}
		catch (Exception e)
		{
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "INSERT", "FAILURE | " + deviceInfo);
			Log.e("EditContact", "insertContacttoAddressBook FAILURE. " + deviceInfo, e);
			e.printStackTrace();
		}
	}

	/**
	 * Swaps first and last name only when the device region is Japan. A null name is ignored.
	 * Calling this twice restores the original order.
	 */
	private void interchangeNameForJapan(Name name) {
		if (name != null && getSettingsUtil().isDeviceRegionJapan()) {
			String fName = name.getFname();
			name.setFname(name.getLname());
			name.setLname(fName);
		}
	}

	/**
	 * A missing company pane never blocks saving. Company is required for SF CRM type 2, for
	 * service type 5 in settings, or for template service type 5. The first field of the pane is
	 * the company, and whitespace alone counts as missing.
	 */
	private boolean isCompanyRequiredAndMissing() {

		if (companyPane == null) return false;

		boolean isZohoCRM = contact.getSFCRMType() == 2;
		boolean isEngineService = new SettingsUtil(this).getServiceType() == 5;
		boolean isEngineFromTemplate = selectedServicetype == 5;

		if (isZohoCRM || isEngineService || isEngineFromTemplate) {
			List<DraggableEditText> etList = companyPane.getEditTextList();
			if (etList == null || etList.isEmpty()) return true;

			EditText companyEditText = etList.get(0);
			if (companyEditText == null || companyEditText.getText() == null ||
					TextUtils.isEmpty(companyEditText.getText().toString().trim())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * With fewer than two fields in the personal pane, the last name is treated as present.
	 */
	private boolean isLastNameMissing()
	{
		if (personalPane == null) return false;
		List<DraggableEditText> etList = personalPane.getEditTextList();
		if (etList != null && etList.size() > 1)
		{
			EditText lastNameEditText = etList.get(1);  // Index 1 is Last Name
			return lastNameEditText == null ||
					lastNameEditText.getText() == null ||
					TextUtils.isEmpty(lastNameEditText.getText().toString().trim());
		}
		return false;
	}

	/**
	 * Any cloud marker makes this true. CRM platform types 1 and 2 return at once, without
	 * checking the rest.
	 */
	private boolean isSavedOnCloud() {
		boolean saved = contact.isContactManager();
		if (contact.isZohoContacts())
			saved = true;
		if (contact.isBigin())
			saved = true;
		if (contact.getCRMType() == 1 || contact.getCRMType() == 2)
			saved = true;
		if (contact.getCRMType() == 11 || contact.getCRMType() == 12)
			saved = true;
		if (contact.getSFCRMType() == 2 || contact.getSFCRMType() == 1)
			saved = true;
		if(contact.getCRMPlatformType()==2)
			return true;
		if(contact.getCRMPlatformType()==1)
			return true;
		return saved;
	}

	/**
	 * Package-level accessors that give other classes in this package access to private state and
	 * methods of the activity.
	 */
	static Handler getScrollDownHandler(EditContactActivity activity){return activity.scrollDownHandler;}
	static List getPreparedTagList(EditContactActivity activity){ return activity.prepareTagList(); }

	static Handler getScrollUpHandler(EditContactActivity activity) {
		return activity.scrollUpHandler;
	}

	static void setCRMFieldDefaultsFromDB(EditContactActivity activity, int crmType, Long id) {
		activity.setDefaultValuesFromDBForCRMFields(crmType, id);
	}

	static BCRScrollView getScrollView(EditContactActivity activity) {
		return activity.scrollView;
	}

	static void setGrowablePaneOnFocusListeners(EditContactActivity activity, List childrenFieldTypes)
	{
		activity.setOnFocusListenersForGrowablePane(childrenFieldTypes);
	}

	/**
	 * Without custom fields the save or update proceeds directly. Otherwise the custom fields view
	 * is checked first.
	 */
	private void onCustomFieldsChecked(int where, int serviceType, boolean hasCF) {
		if (!hasCF) {
			proceedWithNormalFlowAfterCFCheck(where, serviceType);
			return;
		}

		// Case: When custom fields are available
		checkForCustomFieldsView(serviceType);
	}


	private void login(boolean canAnimate, String serviceName) {
		AccountOptions options = new AccountOptions();
		options.addScope("ZohoCRM/crmapi");
		options.addScope("ZohoContactManager/contactmanagerapi");
		options.addScope("ZohoContacts/contactapi");
		options.addScope("ZohoContacts/photoapi");
		options.setService(serviceName);
		options.setMode(2);

		options.setCanAnimate(canAnimate);
		options.setShowSignInViaOtherServices(true);
		options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
		SettingsUtil settingsUtil = new SettingsUtil(this);
		settingsUtil.setForcefulLogout(false);
	}
	static SettingsUtil accessSettingsUtil(EditContactActivity activity) {
		return activity.settingsUtil;
	}


	static void setStaticPaneOnFocusListeners(EditContactActivity activity, List<DraggableEditText> childrenFieldTypes)
	{
		activity.setOnFocusListenersForStaticPane(childrenFieldTypes);
	}


	static void setUpCollapsedDragBarFor(EditContactActivity activity, int serviceType)
	{
		activity.setUpCollapsedDragBar(serviceType);
	}

	static String getSfAccountName(EditContactActivity activity)
	{
		return activity.sfaccountname;
	}

	static StaticFormPane getSocialPane(EditContactActivity activity)
	{
		return activity.socialPane;
	}

	static void setUpTagsFor(EditContactActivity activity)
	{
		activity.setUpTags();
	}

	static View.OnClickListener getSourceListener(EditContactActivity activity){return activity.sourceListener;}

	static void setViewPagerAdapterFor(EditContactActivity activity)
	{
		activity.setViewPagerAdapter();
	}

	private void openImageEditActivity() {
		Intent in = new Intent(this, EditImageActivity.class);
		in.putExtra("filePath", contact.getOriginalFrontCardPath());
		in.putExtra("savefilePath",contact.getContactThumbImagePath());
		// Request code 38 identifies the result coming back from EditImageActivity.
		startActivityForResult(in, 38);
		slideFromBottom();
	}

	static View.OnClickListener getStatusListener(EditContactActivity activity){return activity.statusListener;}

	static void showAlertForTheFailureFor(EditContactActivity activity, String failureMessage)
	{
		activity.showAlertForTheFailure(failureMessage);
	}

	static View.OnClickListener getAccountListener(EditContactActivity activity){return activity.accountListener;}

	static StorageUtils accessStorageUtils(EditContactActivity activity) {
		return activity.storageUtils;
	}

	static void updateContactInCloudFor(EditContactActivity activity) {
		activity.updateContactInCloud();
	}

	private void prepareActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		if (null == actionBar) return;
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
		actionBar.setIcon(android.R.color.transparent);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mCustomView = mInflater.inflate(R.layout.actionbar_editview, null);
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		BCRTextView saveTextView = (BCRTextView) findViewById(R.id.save_textview);
		SettingsUtil settingsUtil = new SettingsUtil(this);
		// The button reads "Next" only when the default service screen is on, no service type is
		// chosen (<= 0), and the contact is new (id 0 or -1).
		if (settingsUtil.isDefaultServiceScreen() && settingsUtil.getServiceType() <= 0)
			if (contactId == 0 || contactId == -1)
				saveTextView.setText(getResources().getString(R.string.next_capt));
		thumbImage = mCustomView.findViewById(R.id.contact_thumbnail);
		thumbImage.setOnClickListener(this);
		// The thumbnail stays hidden until an image is set.
		thumbImage.setVisibility(View.GONE);
		saveBtn = mCustomView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		saveBtn.setEnabled(true);
	}

	private void prepareCardPreviewPage(String cardradiaplayurl) {
		Intent intentCardPreview = new Intent(this, CardPreviewActivity.class);
		intentCardPreview.putExtra("path", cardradiaplayurl);
		// The display name and id are joined with no separator, e.g. "Ann Lee" and 12 give "Ann
		// Lee12".
		intentCardPreview.putExtra("name", contact.getName().getName()+contactId);
		startActivity(intentCardPreview);
	}

	/**
	 * Splits the card text into lines, then on commas. Blank pieces and pieces containing the
	 * substring "null" are dropped. For example, "Ann, Lee\n\nnull,CEO" gives [Ann, Lee, CEO]. A
	 * null contact or null card text gives an empty list.
	 */
	private List<String> prepareTagList() {
		List<String> list = new ArrayList<String>();
		if (contact == null || contact.getCardAsText() == null)
			return list;
		String notes = contact.getCardAsText();
		String[] lines = notes.split("\n");
		for (String line : lines) {
			if (line.contains(",")) {
				String[] subString = line.split(",");
				for (String string : subString) {
					if (!TextUtils.isEmpty(string.trim()) && !string.trim().contains("null"))
						list.add(string.trim());
				}
			} else {
				if (!TextUtils.isEmpty(line.trim()) && !line.trim().contains("null"))
					list.add(line.trim());
			}
		}
		return list;
	}

	/**
	 * 36 saves a new contact to the cloud, 37 updates an existing one, and any other code does
	 * nothing.
	 */
	private void proceedWithNormalFlowAfterCFCheck(int where, int serviceType) {
		switch (where) {
			case 36:
				saveContactInCloud(serviceType);
				break;
			case 37:
				updateContactInCloud();
				break;
			default:
				break;
		}
	}

	/**
	 * Merges back-side details only when both a recognition result and a current contact exist,
	 * then marks the card as unsynced. Otherwise the current contact is returned unchanged.
	 */
	private Contact processBackSideCardResult(final String scannedPath) {
		BCRContact incomingContact = RecognitionService.businessCardResult;
		if (incomingContact != null && contact != null) {
			contact = dataHandler.updateBackSideCardDetails(contact, incomingContact);
			contact.setCardSynced(false);
		}
		return contact;
	}

	/**
	 * Consumes the shared static recognition result. It is cleared after parsing, even when
	 * parsing yields null, so a second call returns null.
	 */
	private Contact processBusinessCardResult() {
		final BCRContact incomingContact = RecognitionService.businessCardResult;
		if (incomingContact != null) {
			final Contact contact = dataHandler.parseAndCreateContact(incomingContact);
			if (contact != null) {
				interchangeNameForJapan(contact.getName());
				if (!contact.getCardFrontImagePath().isEmpty()) {

					// A path passed in the intent takes precedence over the path stored on the
					// parsed contact.
					final String originalPath = getIntent().getStringExtra("originalFrontCardPath");
					final String imagePath = (originalPath != null) ? originalPath : contact.getCardFrontImagePath();

					// Runs after face detection finishes, so the thumbnail and contact fields
					// change after this method has already returned the contact.
					FaceDetectionListener listener = editedThumbPath -> {
						thumbImageChanged = true;
						isContactThumbDefault = false;
						thumbImageDeleted = false;

						// Process bitmap
						Bitmap bitmap = BitmapUtils.getCircularBitmap(
								storageUtils.getImageFromPath(editedThumbPath));
						File nameFile = new File(editedThumbPath);
						// The circular copy is written under currentStoringPath with the same file
						// name. If the write fails, the thumbnail path stays the one the detector
						// returned.
						String newThumbPath = StorageUtils.currentStoringPath + nameFile.getName();

						try {
							storageUtils.writeBitmap(bitmap, newThumbPath);
							editedThumbPath = newThumbPath;
						} catch (IOException e) {
							Log.d("Face Detection", "Writing bitmap failed");
						}

						Log.d("SyncLog", "newthumburl " + newThumbUrl);

						// Update new values
						newThumbUrl = editedThumbPath;
						contact.setContactThumbImagePath(editedThumbPath);
						thumbImage.setImageBitmap(bitmap);
						thumbimageset = true;
						contact.setPhotoSynced(false);

						// Update card front path only if original path is valid
						if (originalPath != null) {
							contact.setOriginalFrontCardPath(originalPath);
						}
					};

					new GMLkitFaceDetection(this).detectFaceInFrontCard(imagePath, listener);
				}

			}
			RecognitionService.businessCardResult = null;
			return contact;
		}
		return null;
	}

	private void reinitEditScreen() {
		removePaneViews = true;
		dragArea.initDragArea();
		showLoading(getResources().getString(R.string.loading_capt));
		new AsyncEditContactFormLoader(this).execute();
	}

	static StaticAccountPane getAccountPane(EditContactActivity activity)
	{
		return activity.accountPane;
	}

	static LinearLayout getSuggestionBox(EditContactActivity activity){return activity.suggestionBox;}

	static void updateContactOtherTextFor(EditContactActivity activity, String itemName, String itemValue)
	{
		activity.updateContactOtherText(itemName, itemValue);
	}

	private void saveContactInApp() {
		Analytics.logEvent("SyncServicesScreen", "SAVETOAPP", "SELECTED", "");
		contact.setContactName(contact.getName().getName());
		dataHandler.saveContact(contact);
		// Notes are linked only after saveContact, so they point to the stored contact.
		if(!unsavedNotes.isEmpty())
		{
			for(Integer id:unsavedNotes)
			{
				Note note=getNoteForId(id);
				note.setContact(contact);
				note.decryptRequiredField(this);
				note.update(getHelper());
			}
		}
		Analytics.logEvent("EditPage", "SAVETOAPP", "SUCCESS", "");

	}

	private void saveContactInCloud(int serviceType) {
		// Missing required custom fields stop the save before any contact state is changed.
		if (!validateForCustomFields(true)) {
			showAlert(getMissingRequiredFieldsAlertMessage(), cFView);
			return;
		}
		setCRMType(contact, serviceType);
		// Being offline only shows a toast. The contact is still saved locally and the sync call
		// is still made.
		if(!isOnline()) {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		// An account is attached only for a non-empty name other than "No Account"
		// (case-insensitive). An existing SF account id takes precedence, and the new-account flag
		// is set only when there is no id.
		if(sfaccountname!=null&&!TextUtils.isEmpty(sfaccountname)&&!sfaccountname.equalsIgnoreCase("No Account")) {
			Account reacord_account = new Account(sfaccountname);
			if(sfaccountid!=null&&!TextUtils.isEmpty(sfaccountid)){
				reacord_account.setSFAccountId(sfaccountid);
			}
			else{
				if(isnewsfaccount){
					reacord_account.setNewSFAccount(true);
				}
			}
			contact.getAccount().add(reacord_account);
		}

		String accountOwner = getContactOwner(accountUtil, contact);
		// An empty string is stored instead of null when no owner is found.
		if(!TextUtils.isEmpty(accountOwner)){
			contact.setContactOwner(accountOwner);
		}
		else{
			contact.setContactOwner("");
		}
		contact.setContactName(contact.getName().getName());
		contact.setToBeSynced(true);



		// The sync flags are cleared before saveContact so that the stored record the SDK loads by
		// cid is marked as pending.
		contact.setSynced(false);
		contact.setRecordSynced(false);

		dataHandler.saveContact(contact);

		Log.d("EditContact", "contact sync started to " + getNameForService(serviceType));
		// On success the activity finishes with RESULT_OK and contactsynced=true. On failure it
		// stays open and shows the error message.
		CardScanSyncSDK.Companion.getInstance(this).createOrUpdateContact(contact.getCid(), new APIContactAdapter() {
			@Override
			public void onSuccess(APIContactResponse response) {
				Log.d("EditContact", "contact sync success");
				hideLoading();
				getIntent().putExtra("contactsynced", true);
				setResult(RESULT_OK, getIntent());
				finish();
			}

			@Override
			public void onProgress(long bytesReceived, long totalSize, boolean isPhoto) {
				Log.d("EditContact", "contact sync in progress");
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				Log.d("EditContact", "contact sync failed : errorcode : " + errorCode + " message : " + errorMessage );
				hideLoading();
				showAlertForTheFailure(errorMessage);
			}
		});
	}

	private void saveContactToPhone() {
		// A non-empty raw contact id, set after a successful insert, means the contact already
		// exists in the address book.
		if (!TextUtils.isEmpty(contact.getRawContactId())) {
			updateContactToAddressBook();
		} else {
			insertContacttoAddressBook();
		}
	}

}
