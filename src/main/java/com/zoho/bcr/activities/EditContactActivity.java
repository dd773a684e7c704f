package com.zoho.bcr.activities;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.DragPageAdapter;
import com.zoho.bcr.city_country.CC_DB;
import com.zoho.bcr.city_country.CityVsCountry;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.iap.PaidUtilCallback;
import com.zoho.bcr.iap.PaidUtilCallbackImpl;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRFrameLayout;
import com.zoho.bcr.widget.BCRScrollView;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.DraggableLinearLayout;
import com.zoho.bcr.widget.DraggableTag;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.NavigationComponent;
import com.zoho.bcr.widget.SmartLayout;
import com.zoho.bcr.widget.StaticAccountPane;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {
	
	private  StaticNamePane personalPane;
    private  GrowableFormPane phonePane;
	
    private  GrowableFormPane emailPane;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public  static int draggableId;
    private  StaticFormPane socialPane;

    private  GrowableFormPane websitePane;
    private  StaticFormPane companyPane;
    private  StaticFormPane addressPane;
    private  StaticFormPane titlePane;
    private  StaticFormPane eventPane;
    private  StaticAccountPane accountPane;
    private  StaticFormPane leadOnlyPane;
    
    private  LinearLayout addContactForm;
    private ImageView frontCardView;
    private ImageView backCardView;
    private Address backCardAddressObj;
    private CardProcessHelper dataHandler;
    private Contact contact;
    private Contact oldContact;
    private Address addrObjafterMerge;
    private ImageView thumbImage;
    private String thumbImagePath;
    private boolean isBackCard;
    private String cardPath;
    private  BCRTextView deleteBtn;
    private  View saveBtn;
	private BCRTextView changBtn;
	private View changeOptions;
	private View changePaneEmptyArea;
	private  boolean isChangePanelShown;
	private BCRTextView galleryBtn;
	private BCRTextView takePhotoBtn;
	private ViewFlow mPager;
	private DraggableEditText currEditText;
	private DraggableEditText currentEditTextOnFocus;
	private NavigationComponent addNotesView;
	private  CustomFieldsView cFView;
	private  FrameLayout cFieldItemContainer;
	private  View changePanel;
	private  View picOptionsPane;
	private CircleFlowIndicator mIndicator;
	private ImageView fieldRectImage;
	private  DragArea dragArea;
    private BCRFrameLayout dragViewPager;
	private DraggableLinearLayout deleteDropArea;
	private View dragPagerHolder;
	private InputMethodManager inputManager;
	private DragPageAdapter mAdapter;
	private LinearLayout cf_container;
	private List<LinearLayout> viewsToSet = new ArrayList<>();
	private View loadingPanel;
	private BCRTextView loadingCapt;
	private BCRTextView suggestionText;
	private String sfaccountname;
	private String sfaccountid;
	private int selectedServicetype = -1;
	private BCRTextView cFVisibilityBtn;
	private String cardText;
	private ArrayList<Integer> unsavedNotes = new ArrayList<Integer>();

	private BCRScrollView scrollView;
	/**
	 * Reposts itself every 50 ms and scrolls 5 dp per tick, which is about 100 dp per second. It
	 * never stops on its own, so it keeps running until its callback is removed from
	 * scrollUpHandler.
	 */
	Runnable scrollUpThread = new Runnable() {
	    public void run(){
	    	scrollView.smoothScrollBy(0, dpToPx(5));
	    	scrollUpHandler.postDelayed(scrollUpThread, 50);
	    }
	};
	
	/**
	 * Mirror of scrollUpThread with a negative offset: 5 dp per 50 ms in the opposite direction.
	 * It also keeps reposting until its callback is removed from scrollDownHandler.
	 */
	Runnable scrollDownThread = new Runnable() {
	    public void run(){
	    	scrollView.smoothScrollBy(0, dpToPx(5) * -1);
	    	scrollDownHandler.postDelayed(scrollDownThread, 50);
	    }
	};
	
	private Handler scrollUpHandler, scrollDownHandler;
	private LinearLayout suggestionBox;
	private boolean isScannedResult = true;
	private LinearLayout dummyFocus;
	private boolean isDummyFocus = false;
	private List<String> tags;
	private FrameLayout tagAreaContainer;
	private boolean isZohoCRMService = false;
	private boolean isZohoCNCrmService = false;
	private String newThumbUrl;
	private String thumbNailName;
	private LinearLayout personalPaneForm;
	private int contactId;
	private LinearLayout collapsedDragBar;
	private SmartLayout collapsedSmartView;
	private DraggableTag editShadow;
	private boolean isInsertContactTask = false; //to determine whether the task is for insert contact or update contact
	private boolean thumbimageset = false;
	private int scrollViewXpos = 0, scrollViewYpos = 0;
	private boolean isnewsfaccount;
	private AccountUtil accountUtil;
	private SettingsUtil settingsUtil;
	private StorageUtils storageUtils;

private View.OnClickListener countryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EditContactActivity.this, ChoiceListActivity.class);
			if(v!=null){
				// The clicked view must be an EditText. This cast sits outside the try, so any
				// other view type throws here.
				EditText event = (EditText) v;
				if(event.getText()!=null){
					intent.putExtra("selection", event.getText().toString());
				}
			}
			try {
				// Builds a sorted list of distinct country names from all city rows. Any failure
				// in the query or launch shows a toast and opens nothing.
				List<CityVsCountry> cityVsCountry = CC_DB.Companion.invoke(EditContactActivity.this).cityCountryDao().getAllCityVsCountry();
				List<String> items = new ArrayList<>();
				for(CityVsCountry cC : cityVsCountry){
					// contains() scans the whole list on every row, so cost grows with the square
					// of the row count.
					if(!items.contains(cC.getCountry())){
						items.add(cC.getCountry());
					}
				}
				Collections.sort(items);
				ArrayList<String> countryList = new ArrayList<>(items);
				intent.putExtra("choice", countryList);
				// Request code 2 identifies the country choice result.
				startActivityForResult(intent, 2);
				slideFromRight();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EditContactActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
			}
			
		}
	};

private View.OnClickListener eventsListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {

		// The contact's own org id wins over the saved default, and a default of 0 means none is
		// saved. With neither one, the org must be resolved before the event list can open.
		if(contact.getOrgId() == null  && settingsUtil.getDefaultOrganizationID() == 0)
		{

			OrganizationListener organizationListener = new OrganizationListener() {
				@Override
				public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
					// Only a single org with a non-zero id is adopted. It becomes both the saved
					// default and the contact's org. A lone org whose id is 0 opens nothing. An
					// empty or multi-org list falls through to the picker.
					if(organizationArrayList.size() == 1)
					{
						Organization orgId = organizationArrayList.get(0);
						long id = orgId.getOrganizationID();
						if(id != 0){
							settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
							contact.setOrgId(orgId.getOrganizationID());
							launchEventListActivity(id);
						}
					}
					else {
						Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
						startActivityForResult(intent, 28);
					}
				}

				// A failed org fetch is ignored, so the tap silently does nothing.
				@Override
				public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

				}
			};

			// Offline, the list cannot be fetched, so the user picks the org in
			// ChooseOrganizationActivity. Request code 28 marks the event flow.
			if(isOnline()){
				retrieveOrganizationList(0, organizationListener);
			}else
			{
				Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
				startActivityForResult(intent,28);
			}
		}
		else {

			launchEventListActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());

		}
	}
};


	private View.OnClickListener companyListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only DraggableEditText taps count. The tapped field is kept in
			// currentEditTextOnFocus.
			if(v instanceof DraggableEditText) {
				currentEditTextOnFocus = (DraggableEditText)v;
            	// Service type 2 or CRM type 1 goes straight to the accounts list. Every other
            	// case asks the user to choose a service first.
            	if(settingsUtil.getServiceType() == 2 || contact.getCRMType() == 1){
            		launchAccountsActivity();
            	}
            	else{
            		launchAccountsServicePicker();
				}
			}
		}
	};
	
	private View.OnClickListener sourceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same org resolution as eventsListener. Request code 25 marks the lead source flow.
			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0)
			{

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								launchLeadSourceActivity(id);
							}
						}else
						{
							Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
							startActivityForResult(intent,25);
						}
					}

					@Override
					public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

					}
				};

				if(isOnline()){
					retrieveOrganizationList(0, organizationListener);
				}else
				{
					Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
					startActivityForResult(intent,25);
				}
			}
			else {

				launchLeadSourceActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	private View.OnClickListener statusListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Same org resolution as eventsListener. Request code 33 marks the lead status flow.
			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0){

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								launchLeadStatusActivity(id);
							}
						}
						else {
							Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
							startActivityForResult(intent,33);
						}
					}

					@Override
					public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

					}
				};

				if(isOnline()){
					retrieveOrganizationList(0, organizationListener);
				}else
				{
					Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
					startActivityForResult(intent,33);
				}
			}
			else {

				launchLeadStatusActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	private View.OnClickListener ownerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Same org resolution as eventsListener. Request code 26 marks the lead owner flow.
			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0){

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								launchLeadOwnerActivity(id);
							}
						}
						else {
							Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
							startActivityForResult(intent,26);
						}
					}

					@Override
					public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

					}
				};

				if(isOnline()){
					retrieveOrganizationList(0, organizationListener);
				}else
				{
					Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
					startActivityForResult(intent,26);
				}

			}else {

				launchLeadOwnerActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	private View.OnClickListener industryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Same org resolution as eventsListener. Request code 27 marks the industry flow.
			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0) {
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								launchIndustryActivity(id);
							}
						}
						else {
							Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
							startActivityForResult(intent,27);
						}
					}

					@Override
					public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

					}
				};

				if(isOnline()){
					retrieveOrganizationList(0, organizationListener);
				}else
				{
					Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
					startActivityForResult(intent,27);
				}

			}else
				{

					launchIndustryActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());

				}
		}
	};

private View.OnClickListener accountListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(EditContactActivity.this, AccountListActivity.class);
		
		// The saved account is passed only when it is non-empty. Request code 19 identifies the
		// account choice.
		if(sfaccountname!=null&&!TextUtils.isEmpty(sfaccountname)){
			intent.putExtra("savedaccount", sfaccountname);
		}
		startActivityForResult(intent, 19);
		slideFromRight();
		
	}
};

	private boolean thumbImageDeleted = false;

	private boolean thumbImageChanged = false;
	
	private View.OnClickListener phoneCategoryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The view's tag must hold an Integer index, and the view must be a BCRTextView, or
			// these casts throw.
			Integer index = (Integer) view.getTag();
			Intent intent = new Intent(EditContactActivity.this, PhoneCategoryActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("selection", ((BCRTextView)view).getText().toString());
			startActivityForResult(intent, 5);
			// Passing 0 and 0 turns off the transition animation for the category picker.
			overridePendingTransition(0, 0);
		}
	};

	private String defaultCountry;

	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	private boolean isContactThumbDefault = true;

	private boolean removePaneViews = false;
	private boolean saveToPhoneContact = false;

	/**
	 * Handler(Callback) binds to the looper of the thread creating the activity.
	 */
	private Handler twitterHandlerForEditText = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Acts only while the thumbnail is still the default, so a photo already set is never
			// replaced.
			if(!isContactThumbDefault) {
				return false;
			}

			String twitterId = fetchTwitterId();
			// Needs both a non-empty Twitter id from fetchTwitterId and a "uid" entry in the
			// message data.
			if(twitterId != null && !TextUtils.isEmpty(twitterId)) {
				if(message != null && message.getData() != null) {
					Bundle b = message.getData();
					String uid = b.getString("uid");
					fetchTwitterPic(uid);
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	public PaidUtilCallback paidUtilCallback = new PaidUtilCallbackImpl() {
		@Override
		public void onPurchaseSuccess(@Nullable Bundle bundle) {
			String operationToBeDone = bundle.getString("toDoOperation");
			// When this flag is set, the user must confirm an alert first. The same action then
			// runs from onYes, and onNo drops it.
			if(bundle.getBoolean("show_alert_for_no_purchase_done")) {
				new BCRAlert(EditContactActivity.this, getString(R.string.sf_alert_title), getString(R.string.sf_alert_desc), getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
					@Override
					public void onYes() {
						switch (operationToBeDone) {
							case "createContact":
								// A missing or zero "defaultservicetype" skips the save entirely.
								int defaultservicetype = bundle.getInt("defaultservicetype", 0);
								if(defaultservicetype != 0) {
									saveContact(defaultservicetype, saveToPhoneContact);
								}
								break;

							case "updateContact":
								updateContactInCloudFor();
								break;
						}
					}

					@Override
					public void onNo() {
					}
				});
			} else {
				switch (operationToBeDone) {
					case "createContact":
						int defaultservicetype = bundle.getInt("defaultservicetype", 0);
						if(defaultservicetype != 0) {
							saveContact(defaultservicetype, saveToPhoneContact);
						}
						break;

					case "updateContact":
						updateContactInCloudFor();
						break;
				}
			}
		}

		@Override
		public void onPurchaseFailure() {
			// Clears the loading state left by the purchase attempt. No contact action runs.
			hideLoading();
		}
	};

	/**
	 * Registered as a field initializer because AndroidX requires registerForActivityResult to be
	 * called before the activity reaches STARTED. Only RESULT_OK with non-null data is handled. A
	 * missing extra reaches initDefaultValuesForCRM as 0, because getInt defaults to 0.
	 */
	private ActivityResultLauncher<Intent> defaultValuesOrganizationResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if(result.getResultCode() == RESULT_OK){
					if (result.getData() != null){
						Intent intent = result.getData();
						int selectedCrmType = intent.getExtras().getInt("selectedCrmTypeForDefaultValues");
						initDefaultValuesForCRM(selectedCrmType);
					}
				}
			});

}
