package com.zoho.bcr.activities;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.adapters.DragPageAdapter;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.CustomFieldsFetchListener;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRFrameLayout;
import com.zoho.bcr.widget.BCRScrollView;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DraggableLinearLayout;
import com.zoho.bcr.widget.DraggableTag;
import com.zoho.zlog.Log;
import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {
	private BCRTextView suggestionText;
	private LinearLayout suggestionBox;
	private LinearLayout personalPaneForm;
	private LinearLayout dummyFocus;
	private boolean isScannedResult = true;
	private int contactId;
	private LinearLayout addContactForm;
	private LinearLayout collapsedDragBar;
	private DraggableLinearLayout deleteDropArea;
	private DragArea dragArea;
	private FrameLayout tagAreaContainer;
	private InputMethodManager inputManager;
	private BCRTextView  cFVisibilityBtn;
	private BCRScrollView scrollView;
	private BCRFrameLayout dragViewPager;
	private View dragPagerHolder;
	private CardProcessHelper dataHandler;
	private ViewFlow mPager;
	private DragPageAdapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private View loadingPanel;
	private BCRTextView loadingCapt;
	private Contact contact;
	private AccountUtil accountUtil;
	private View picOptionsPane;
	private View changePanel;
	private ImageView frontCardView, backCardView, thumbImage;
	private StorageUtils storageUtils;
	private ImageView fieldRectImage;
	private String cardPath, cardText;
	private String defaultCountry;
	private View changePaneEmptyArea;
	private View changeOptions;
	private BCRTextView galleryBtn, changBtn, takePhotoBtn, deleteBtn;
	private DraggableTag editShadow;
	private SettingsUtil settingsUtil;
	private Handler scrollUpHandler;
	private Handler scrollDownHandler;
	private boolean isZohoCRMService = false;
	private boolean isZohoCNCrmService = false;
	private boolean isContactThumbDefault = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("RecognitionService","Next activity");
		setContentView(R.layout.add_contact);
		storageUtils=new StorageUtils(this);
		Window window = getWindow();
		// This flag is needed for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(this.getResources().getColor(R.color.black));
		// Defaults when extras are missing: a scanned result, a card, no contact ID.
		isScannedResult = getIntent().getBooleanExtra("isScannedResult",true);
		boolean isCard = getIntent().getBooleanExtra("isCard",true);
		contactId = getIntent().getIntExtra("contactId",-1);
		String type = getIntent().getStringExtra("type");
		cardPath = getIntent().getStringExtra("cardPath");
		cardText = getIntent().getStringExtra("cardStringFromOcrDetection");
		prepareActionBar();
		if(type == null) {
			type = "Card";
		}
		setDefaultCountry(getSettingsUtil().getSelectedDefaultCountry());
		accountUtil = new AccountUtil(this);
		SettingsUtil store = new SettingsUtil(this);
		LinearLayout fieldConflictForm = (LinearLayout)findViewById(R.id.fieldconflict_form);
		View maskForm = findViewById(R.id.fieldconflictform_mask);

		if(store.isDefaultServicesSaved()) {
			String service = store.getDefaultServices();
			String[] defaultservices = service.split(",");
			int count = defaultservices == null ? 0 : defaultservices.length;
			for (int i = 0; i < count; i++) {
				// Each comma-separated entry must be an integer string, or parseInt throws
				// NumberFormatException and onCreate stops here.
				int servicetype = Integer.parseInt(defaultservices[i]);
				// service types 1 and 2 count as Zoho CRM, 10 and 11 as Zoho CRM China
				if (servicetype == 2 || servicetype == 1) {
					isZohoCRMService = true;
				}
				if (servicetype == 11 || servicetype == 10) {
					isZohoCNCrmService = true;
				}

			}
		}
			// The current service type is checked as well as the saved defaults. These flags are
			// only ever set to true here, never cleared.
			if (store.getServiceType() == 2 || store.getServiceType() == 1) {
				isZohoCRMService = true;
			}
			if (store.getServiceType() == 11 || store.getServiceType() == 10) {
				isZohoCNCrmService = true;
			}


		suggestionBox = (LinearLayout)findViewById(R.id.suggestion_box);
		suggestionText = (BCRTextView)findViewById(R.id.suggestion_text);
		suggestionText.setOnClickListener(this);
		ImageView suggestionClose = (ImageView)findViewById(R.id.suggestion_close);
		suggestionClose.setOnClickListener(this);
		loadingPanel = (View)findViewById(R.id.loadingPanel);
		loadingCapt = (BCRTextView)findViewById(R.id.loadingCapt);
		ImageButton hideDragBarBtn = (ImageButton)findViewById(R.id.collapse_drag_bar);
		View expandDragBarBtn = (View)findViewById(R.id.expand_drag_bar);
		hideDragBarBtn.setOnClickListener(this);
		expandDragBarBtn.setOnClickListener(this);
		dragViewPager = (BCRFrameLayout)findViewById(R.id.drag_view_pager);
		dragPagerHolder = (View)findViewById(R.id.drag_view_pager_holder);
		BCRFrameLayout scrollUpSensor = (BCRFrameLayout)findViewById(R.id.top_scroll_sensor);
		BCRFrameLayout scrollDownSensor = (BCRFrameLayout)findViewById(R.id.bottom_scroll_sensor);
		deleteDropArea = (DraggableLinearLayout)findViewById(R.id.delete_drop_area);
		collapsedDragBar = (LinearLayout)findViewById(R.id.smart_container);
		dummyFocus = (LinearLayout)findViewById(R.id.dummy_focus);
		changBtn =(BCRTextView)findViewById(R.id.thumb_change_btn);
		changBtn.setOnClickListener(this);
		changeOptions = (View)findViewById(R.id.change_options);
		changePanel = (View)findViewById(R.id.change_panel);
		picOptionsPane = (View)findViewById(R.id.pic_options_panel);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		findViewById(R.id.gallery_btn).setOnClickListener(this);
		findViewById(R.id.twitter_btn).setOnClickListener(this);
		changePaneEmptyArea = (View)findViewById(R.id.change_pane_empty_area);
		BCRTextView cancelChangeBtn =(BCRTextView)findViewById(R.id.thumb_cancel_btn);
		cancelChangeBtn.setOnClickListener(this);
		deleteBtn =(BCRTextView)findViewById(R.id.thumb_delete_btn);
		deleteBtn.setOnClickListener(this);
		galleryBtn = (BCRTextView) findViewById(R.id.from_gallery_btn);
		galleryBtn.setOnClickListener(this);
		takePhotoBtn = (BCRTextView) findViewById(R.id.from_camera_btn);
		takePhotoBtn.setOnClickListener(this);
		thumbImage = (ImageView) findViewById(R.id.contact_thumbnail);
		thumbImage.setOnClickListener(this);
		// The options pane starts fully transparent and 130 dp wide.
		ViewHelper.setAlpha(picOptionsPane, 0.0f);
		((BCRFrameLayout)picOptionsPane).setWidth(dpToPx(130));
		frontCardView = (ImageView)findViewById(R.id.frontcard_view);
		backCardView = (ImageView)findViewById(R.id.backcard_view);
		frontCardView.setOnClickListener(this);
		backCardView.setOnClickListener(this);
		scrollView=(BCRScrollView)findViewById(R.id.scroll_view);
		scrollView.setScrollChangedListener(new BCRScrollView.onScrollChangedListener() {
			@Override
			public void onScroll() {
				getSuggestionBox(EditContactActivity.this).setVisibility(View.GONE);
			}
		});
		fieldRectImage = (ImageView)findViewById(R.id.field_rectimage);
		personalPaneForm = (LinearLayout)findViewById(R.id.personalpane_form);
		addContactForm = (LinearLayout)findViewById(R.id.add_contact_form);
		View cFVisibilityView =(View)findViewById(R.id.add_contact_custom_field_title);
		cFVisibilityBtn  =(BCRTextView)findViewById(R.id.cf_show_txt);
		cFVisibilityView.setOnClickListener(this);
		// Returning false lets the touch still reach the form's fields. It is used only to hide
		// the suggestion box.
		addContactForm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						getSuggestionBox(EditContactActivity.this).setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});
		dragArea = (DragArea) findViewById(R.id.drag_area);
		tagAreaContainer = (FrameLayout)findViewById(R.id.tag_area_container);
		FrameLayout tagArea = (FrameLayout)findViewById(R.id.tag_area);
		FrameLayout hiddenPane = (FrameLayout)findViewById(R.id.hiddenPane);
		mPager = (ViewFlow)findViewById(R.id.pager);
		mAdapter = new DragPageAdapter(dragArea);
		mPager.setAdapter(mAdapter);
		mIndicator = (CircleFlowIndicator)findViewById(R.id.indicator);
		mPager.setFlowIndicator(mIndicator);
		// The hidden tag with ID -1 is the drag shadow used while editing. A drop writes the text
		// into the contact's column and rebuilds the tags.
		editShadow = new DraggableTag(this);
		editShadow.setText("");
		editShadow.setTagId(-1);
		editShadow.setDropListener(new DraggableTag.DropListener() {
			@Override
			public void onDrop(String columnPosition, String otherText) {
				updateContactOtherTextFor(EditContactActivity.this, columnPosition, otherText);
				setUpTagsFor(EditContactActivity.this);
			}
		});
		editShadow.setDragArea(dragArea, null);
		hiddenPane.addView(editShadow);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollUpSensor.setDragArea(dragArea);
		scrollUpHandler = new Handler(Looper.getMainLooper());
		scrollUpSensor.setListener(new BCRFrameLayout.onHoverListener() {
			@Override
			public void onHover() {
				// The top sensor drives scrollDownThread, which scrolls by a negative amount and
				// so moves the view toward its top. The bottom sensor does the reverse.
				scrollDownThread.run();
			}

			@Override
			public void onHoverExit() {
				getScrollDownHandler(EditContactActivity.this).removeCallbacks(scrollDownThread);
			}
		});
		scrollDownSensor.setDragArea(dragArea);
		scrollDownHandler = new Handler(Looper.getMainLooper());
		scrollDownSensor.setListener(new BCRFrameLayout.onHoverListener() {
			@Override
			public void onHover() {
				scrollUpThread.run();
			}

			@Override
			public void onHoverExit() {
				getScrollUpHandler(EditContactActivity.this).removeCallbacks(scrollUpThread);
			}
		});

		deleteDropArea.setDragArea(dragArea);
		dataHandler = new CardProcessHelper(getHelper(),this);

		int crmType =0;

		// A contactId of -1, the default when the extra is absent, means a new contact. Any other
		// value loads an existing one for editing.
		if(contactId == -1) {
			if (isScannedResult) {
				// A "Badge" scan takes none of these steps, so contact stays null.
				if (!type.equals("Badge")) {
					tagAreaContainer.setVisibility(View.VISIBLE);
					contact = processBusinessCardResult();
					// Service type 1 maps to crmType 2 and type 2 maps to crmType 1. Any other
					// type leaves crmType 0.
					if(store.getServiceType() == 1){
						crmType =2;

					}
					else if(store.getServiceType() == 2){
						crmType =1;
					}
					if (contact != null) {
						if(crmType ==2){
							// The custom field view is built on both success and failure, so the
							// form still appears when the fetch fails, using whatever fields were
							// already stored.
							retrieveCustomFieldsList(2, store.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
								@Override
								public void onCFRetrieveFailure(int errorcode, String errormsg) {
									initCustomFieldsView(EditContactActivity.this, 2);
								}

								@Override
								public void onCFRetrieveSuccess(int i) {
									Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Custom fields refreshed for LEAD");
									initCustomFieldsView(EditContactActivity.this, 2);
								}
							});
						}else if(crmType ==1){
							retrieveCustomFieldsList(1, store.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
								@Override
								public void onCFRetrieveFailure(int errorcode, String errormsg) {
									initCustomFieldsView(EditContactActivity.this, 1);
								}
								@Override
								public void onCFRetrieveSuccess(int i) {
									Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Custom fields refreshed for CONTACT");
									initCustomFieldsView(EditContactActivity.this, 1);
								}
							});
						}else{
							initializeCustomFieldsView(crmType);
						}

						new AsyncAddContactFormLoader(EditContactActivity.this).execute();
						setUpTags();
					}
					else if(cardText != null && !cardText.isEmpty()){
						contact = new Contact(getHelper());
						contact.setCardAsText(cardText);
						if(cardPath != null) {
							contact.setCardFrontImagePath(cardPath);
						}
						new AsyncAddContactFormLoader(EditContactActivity.this).execute();
						setUpTags();
						dataHandler.saveContact(contact);
					}
					else {
						android.util.Log.d("ActivityCycle"," oncreate NoResult finish");
						Intent intent=new Intent();
						intent.putExtra("type","NoResult");
						// finish() does not return from onCreate, so
						// initializeDefaultValuesForCRMFields below still runs with a null
						// contact.
						setResult(RESULT_CANCELED,intent);
						finish();
					}
					initializeDefaultValuesForCRMFields(crmType);

				}
			} else {
				if(store.getServiceType() == 1){
					crmType =2;
				}
				else if(store.getServiceType() == 2){
					crmType =1;
				}
				tagAreaContainer.setVisibility(View.GONE);
				contact = new Contact(getHelper());
				contact.setDbHelper(getHelper());
				new AsyncPrepareAddContactFormLoader(EditContactActivity.this).execute();
				initializeDefaultValuesForCRMFields(crmType);
			}

		}
		else {
			tagAreaContainer.setVisibility(View.VISIBLE);
			// The looked-up contact is used without a null check, so contactId must match a stored
			// contact.
			contact = getContactForId(contactId);
			contact.setDbHelper(getHelper());
			getAllContactCustomField();
			if(contact.getCRMType() == 2 || contact.getCRMType() == 1){
				isZohoCRMService = true;
			}
			initializeCustomFieldsView(contact.getCRMType());
			new AsyncEditContactFormLoader(EditContactActivity.this).execute();
			setUpTags();
		}
		// A stored thumbnail path marks the picture as custom. Otherwise the default stays in use.
		if(contact != null && !TextUtils.isEmpty(contact.getContactThumbImagePath())){
			isContactThumbDefault = false;
		}

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// accountUtil is recreated here in case it is null when the activity resumes.
		if(accountUtil == null){
			accountUtil = new AccountUtil(this);
		}
	}

	public void saveContact(final int servicetype,boolean saveContactInPhone) {
		// The local save always comes first, so the contact is stored even if the phone, gallery
		// or cloud steps below are skipped, fail or wait on another screen.
		saveContactInApp();
		SettingsUtil store = new SettingsUtil(this);
		if(store.isSaveToPhoneContacts() || saveContactInPhone){
			saveContactToPhone();
		}
		// service types 5 and 6 need a purchase
		if(servicetype != 6 && servicetype != 5 || BCRApplication.Companion.isPurchaseAvailable()) {
		if(new SettingsUtil(this).isSaveToGalleryEnabled()) {
			StorageUtils utils = new StorageUtils(this);
			if (!TextUtils.isEmpty(contact.getCardFrontImagePath())) {
				utils.addImageToGallery(contact.getCardFrontImagePath());
			}
			if (!TextUtils.isEmpty(contact.getCardBackImagePath())) {
				utils.addImageToGallery(contact.getCardBackImagePath());
			}
		}

		Intent intent = getIntent();
		intent.putExtra("contactid", contact.getCid());
		// Only service types 1 to 12 go to the cloud. Anything else, including 0, marks the result
		// intent "contactsynced" false and stops.
		if(servicetype > 0 && servicetype <= 12) {
			// these services need an organization before saving; 12 keeps its own organization ID
			if(servicetype == 1 || servicetype == 2 || servicetype == 10 || servicetype == 11 || servicetype == 12) {
				final OrganizationListener orgListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveFailure(int code, String message) {
						// On failure nothing else happens, so the contact keeps only the local and
						// phone copies saved above.
						Log.d("EditContact","org retrievation failed errorCode = "+code+" msg = "+message);
					}

					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> orgList, int name) {
						// With exactly one organization, it becomes the stored default and the
						// contact's organization before the custom field check runs. With several,
						// the user picks one in ChooseOrganizationActivity (request code 24).
						if(orgList.size() == 1){
							Long value = orgList.get(0).getOrganizationID();
							long orgID = value.longValue();
							if(name == 12){
								accessSettingsUtil(EditContactActivity.this).saveDefaultBiginOrganizationID(value);
								getContact(EditContactActivity.this).setBiginOrgId(value);
							}else {
								accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(value);
								getContact(EditContactActivity.this).setOrgId(value);
							}
							Log.d("EditContact","org retrieved and default value assigned for "+getNameForService(servicetype));
							Log.d("EditContact","serviceID "+name);
							runCustomFieldsCheck(EditContactActivity.this,36,name);
						}else{
							Log.d("EditContact","org retrieved and asked for user options");
							Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
							intent.putExtra("defaultservicetype", servicetype);
							startActivityForResult(intent, 24);
						}
					}
				};
				if(isOnline()){
					if(servicetype == 12) {
						if (contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() == 0) {
							retrieveOrganizationList(servicetype, orgListener);

						} else {
							if (servicetype == 12) {
								if (contact.getBiginOrgId() == null) {
									contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
								}
							} else {
								if (contact.getOrgId() == null) {
									contact.setOrgId(settingsUtil.getDefaultOrganizationID());
								}
							}
							Log.d("EditContact","org assigned to contact in online");
							checkCustomFields(36, servicetype);
						}

					}
					else {
						if (contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {
							retrieveOrganizationList(servicetype, orgListener);
						} else {
							if (servicetype == 12) {
								if (contact.getBiginOrgId() == null) {
									contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
								}
							} else {
								if (contact.getOrgId() == null) {
									contact.setOrgId(settingsUtil.getDefaultOrganizationID());
								}
							}
							Log.d("EditContact","org assigned to contact in online");
							checkCustomFields(36, servicetype);
						}
					}
				}
				else{
					if(servicetype == 12) {
						if (contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() == 0) {
							Intent orgIntent = new Intent(this, ChooseOrganizationActivity.class);
							orgIntent.putExtra("defaultservicetype", servicetype);
							startActivityForResult(orgIntent, 24);
						} else {
							if (servicetype == 12) {
								if (contact.getBiginOrgId() == null) {
									contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
								}
							} else {
								if (contact.getOrgId() == null) {
									contact.setOrgId(settingsUtil.getDefaultOrganizationID());
								}
							}
							Log.d("EditContact","org assigned to contact in offline");
							saveContactInCloud(servicetype);

						}
					}
					else {
						if (contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {
							Intent orgIntent = new Intent(this, ChooseOrganizationActivity.class);
							orgIntent.putExtra("defaultservicetype", servicetype);
							startActivityForResult(orgIntent, 24);
						} else {
							if (servicetype == 12) {
								if (contact.getBiginOrgId() == null) {
									contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
								}
							} else {
								if (contact.getOrgId() == null) {
									contact.setOrgId(settingsUtil.getDefaultOrganizationID());
								}
							}
							Log.d("EditContact","org assigned to contact in offline");
							saveContactInCloud(servicetype);

						}
					}
				}

			} else {
				saveContactInCloud(servicetype);
			}
		}
		else{
			getIntent().putExtra("contactsynced",false);
		}
		}
		else{
			Bundle args = new Bundle();
			args.putString("toDoOperation", "createContact");
			args.putInt("defaultservicetype", servicetype);
			showIAPFragment(paidUtilCallback, args);
		}


	}

	public void setDefaultCountry(String selectedCountry) {
		defaultCountry = selectedCountry;
	}

	protected void showLoading(String message) {
		loadingCapt.setText(message);
		loadingPanel.setVisibility(View.VISIBLE);

	}

	public void takePhotoForProfilePic() {
		// Does nothing unless card scanning is enabled in StorageUtils.
		if(StorageUtils.isCardScanEnabled) {
			hidePhotoChangeOption();
			startPhoneCamera();
		}
	}

	public void updateContact() {
		// A contact not yet on the cloud takes the current service's CRM type, unless that service
		// type is 0.
		if(!isSavedOnCloud()){
			if(new SettingsUtil(EditContactActivity.this).getServiceType() != 0) {
				setCRMType(contact,new SettingsUtil(EditContactActivity.this).getServiceType());
			}
		}
		saveContactInApp();
		Intent intent = getIntent();
		intent.putExtra("contactid", contact.getCid());
		checkAndUpdateContactToCloud();
		// The phone address book is updated only for contacts that already have a raw contact ID,
		// meaning they were saved to the phone before.
		if(!TextUtils.isEmpty(contact.getRawContactId())) {
			Analytics.logEvent("SyncServicesScreen", "SAVETOPHONE", "UPDATE", "");
			updateContactToAddressBook();
		}
	}

	private void showAlert(String message, final EditText view) {
		BCRAlert changePasswordAlert = new BCRAlert(this, "", message, getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
			@Override
			public void onYes() {
				// Both buttons hide the loading panel. OK also returns focus to the field, if one
				// was given.
				if (view != null) {
					view.requestFocus();
				}
				hideLoading();

			}

			@Override
			public void onNo() {
				hideLoading();
			}
		});
	}

	 /**
	  * Scrolls 5 dp and reposts itself every 50 ms, about 100 dp per second. It runs until
	  * onHoverExit removes it from the same handler it posts on.
	  */
	 Runnable scrollUpThread = new Runnable() {
	        @Override

	        public void run() {
	        	getScrollView(EditContactActivity.this).smoothScrollBy(0, dpToPx(5));
	        	getScrollUpHandler(EditContactActivity.this).postDelayed(scrollUpThread, 50);
	        }
	    };

	Runnable scrollDownThread = new Runnable() {
		@Override

		public void run() {
			getScrollView(EditContactActivity.this).smoothScrollBy(0, dpToPx(5)*-1);
			getScrollDownHandler(EditContactActivity.this).postDelayed(scrollDownThread, 50);
		}
	};

}
