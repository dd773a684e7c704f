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
import android.os.Looper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Name;
import java.sql.SQLException;
import java.util.HashMap;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.DatePicker;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.zoho.bcr.custom.ui.LookupBottomSheet;
import com.zoho.bcr.custom.ui.MultiSelectionListBottomSheet;
import com.zoho.bcr.custom.ui.PickListBottomSheet;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.datetimepicker.DateTimePickerDialog;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.RandomUtil;
import com.zoho.bcr.widget.CustomFieldItemView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener;
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;
import com.zoho.zlog.Log;
import java.io.IOException;
import java.util.Calendar;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.facedetection.FaceDetectionListener;
import com.zoho.bcr.facedetection.GMLkitFaceDetection;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.scanner.model.BCRContact;
import java.io.File;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.nineoldandroids.view.ViewHelper;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.widget.GrowableFormPane.FieldHolder;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.util.PhotoPicker;
import android.app.Activity;
import android.content.ContentResolver;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.RecognitionContext;
import com.zoho.bcr.camera.ZCamera;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import com.zoho.bcr.helpers.CustomFieldsFetchListener;
import android.os.AsyncTask;

/**
 * Edit screen for a contact. It holds the form panes and a drag bar with a pager of tag pages, and
 * it opens picker screens for organization, lead, industry, event and note values, whose results
 * return by request code.
 *
 * Most of its work runs in onActivityResult, where each request code
 * applies a picker, camera, scan or service-selection result to the contact and the form panes.
 */
@SuppressLint("InflateParams") public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {
	
	/**
	 * Name pane. Its edit text list holds the first name at index 0 and the last name at index 1;
	 * validateAndCollectData, isLastNameMissing and finish all rely on that order.
	 */
	private  StaticNamePane personalPane;
    /**
     * Growable pane whose FieldHolder rows line up by index with contact.getPhone(), so row j
     * updates the stored phone j or, past the end of the list, becomes a new phone.
     */
    private  GrowableFormPane phonePane;
	
    /**
     * Growable email pane; rows match contact.getEmail() by index the same way as the phone rows.
     */
    private  GrowableFormPane emailPane;
    /**
     * Counter handed out by getDraggableId. It is static, so ids keep counting across every
     * instance of this screen in the process.
     */
    public  static int draggableId;
    /**
     * Holds one Twitter handle field at index 0, read by getTwitterId and validateAndCollectData.
     */
    private  StaticFormPane socialPane;

    /**
     * Growable website pane; rows match contact.getWebsite() by index.
     */
    private  GrowableFormPane websitePane;
    /**
     * Company pane. Only row 0 decides whether the company counts as empty for the services that
     * require one.
     */
    private  StaticFormPane companyPane;
    /**
     * Address pane with rows in the order the loaders add them: 0 street, 1 city, 2 country, 3
     * region, 4 zip code. validateAndCollectData and case 2 of onActivityResult depend on this
     * order.
     */
    private  StaticFormPane addressPane;
    /**
     * Title pane; rows map by index to contact.getJob().
     */
    private  StaticFormPane titlePane;
    /**
     * Campaign pane with one row at index 0, written by case 4 of onActivityResult.
     */
    private  StaticFormPane eventPane;
    /**
     * Account pane, shown only for settings service type 6 on a new contact or SF CRM type 1 on a
     * stored one.
     */
    private  StaticAccountPane accountPane;
    /**
     * Lead pane. When all four rows are present: 0 lead source, 1 lead status, 2 industry, 3 lead
     * owner. The picker results and setDefaultValuesFromDBForCRMFields write by these indexes.
     */
    private  StaticFormPane leadOnlyPane;
    
    /**
     * Holds every pane except the name pane, in the order the loaders add them.
     * initializeCustomFieldsView changes its bottom margin to 10 or 80 dp.
     */
    private  LinearLayout addContactForm;
    private ImageView frontCardView;
    private ImageView backCardView;
    /**
     * Back-side address kept by showFieldConflictScreen; case 16 puts it on contact when the user
     * picks the back-card address.
     */
    private Address backCardAddressObj;
    /**
     * Created in onCreate; parses recognition results into contacts and saves contact to the
     * database.
     */
    private CardProcessHelper dataHandler;
    /**
     * The contact being edited. Cases 13 and 15 of onActivityResult replace it with the result of
     * processBackSideCardResult.
     */
    private Contact contact;
    /**
     * The duplicate contact being merged into contact; mergeContact and case 20 delete it once the
     * merge is saved.
     */
    private Contact oldContact;
    /**
     * c2's first address, kept by checkFieldConflictForMerge for case 20 to apply.
     */
    private Address addrObjafterMerge;
    private ImageView thumbImage;
    /**
     * "file:" URI string of the camera's temporary output file; case 0 parses it and onBackPressed
     * deletes the file for an unsaved scan.
     */
    private String thumbImagePath;
    /**
     * Set just before a back-card scan. While true, AsyncEditContactFormLoader adds the lead
     * status, industry and owner rows for an unsaved contact, then clears it.
     */
    private boolean isBackCard;
    /**
     * Card image path from the intent, used when there is no recognition result but OCR text
     * exists.
     */
    private String cardPath;
    private  BCRTextView deleteBtn;
    private  View saveBtn;
	private BCRTextView changBtn;
	private View changeOptions;
	private View changePaneEmptyArea;
	/**
	 * Tells hidePhotoChangeOption whether to close the change pane before running its animation.
	 */
	private  boolean isChangePanelShown;
	private BCRTextView galleryBtn;
	private BCRTextView takePhotoBtn;
	private ViewFlow mPager;
	/**
	 * Field checked by onBackPressed so the first back press only drops the keyboard; cleared when
	 * case 7 is cancelled.
	 */
	private DraggableEditText currEditText;
	/**
	 * Field that a picker result writes into. companyListener and setCurrentEditTextOnFocus set
	 * it; cases 7 and 31 read it.
	 */
	private DraggableEditText currentEditTextOnFocus;
	private NavigationComponent addNotesView;
	/**
	 * Custom field view; null until initializeCustomFieldsView finds custom fields for the CRM
	 * type. Many checks use null to mean no custom fields.
	 */
	private  CustomFieldsView cFView;
	/**
	 * Frame holding cFView. It starts hidden and the Show/Hide title toggles it.
	 */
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
	/**
	 * Looked up only when custom fields exist, so it stays null otherwise; callers check cFView
	 * before using it.
	 */
	private LinearLayout cf_container;
	/**
	 * Pages for the drag pager. Each page is a vertical LinearLayout of three SmartLayout rows;
	 * collapseDragBar reads the first row of the page on screen.
	 */
	private List<LinearLayout> viewsToSet = new ArrayList<>();
	private View loadingPanel;
	private BCRTextView loadingCapt;
	private BCRTextView suggestionText;
	/**
	 * Account name from case 19 or 12. The text "No Account", in any case, is never turned into an
	 * Account.
	 */
	private String sfaccountname;
	/**
	 * Id of the chosen account; when blank, a new-account flag is used instead.
	 */
	private String sfaccountid;
	/**
	 * Service picked on this screen, or -1 when none was. The save button falls back to the
	 * settings service type while it is negative.
	 */
	private int selectedServicetype = -1;
	/**
	 * Shows the literal text "Show" or "Hide", which onClick compares to decide the toggle
	 * direction.
	 */
	private BCRTextView cFVisibilityBtn;
	/**
	 * OCR text from the intent, used as the card text when recognition gave no contact.
	 */
	private String cardText;
	/**
	 * Ids of notes written before the contact was saved. saveContactInApp attaches them to
	 * contact; onBackPressed deletes them for an unsaved scan.
	 */
	private ArrayList<Integer> unsavedNotes = new ArrayList<Integer>();

	private BCRScrollView scrollView;
	/**
	 * Scrolls the content down by dpToPx(5) and reposts itself every 50 ms, so it keeps running
	 * until removeCallbacks is called on scrollUpHandler. The bottom sensor starts it while a tag
	 * is dragged over it.
	 */
	Runnable scrollUpThread = new Runnable() {
	    // The first run() comes directly from the sensor callback; only the repeats go through the
	    // handler.
	    public void run(){
	    	scrollView.smoothScrollBy(0, dpToPx(5));
	    	scrollUpHandler.postDelayed(scrollUpThread, 50);
	    }
	};
	
	/**
	 * Same loop with a negative step, moving the content toward its top. The top sensor starts it
	 * and removes it on hover exit.
	 */
	Runnable scrollDownThread = new Runnable() {
	    public void run(){
	    	scrollView.smoothScrollBy(0, dpToPx(5) * -1);
	    	scrollDownHandler.postDelayed(scrollDownThread, 50);
	    }
	};
	
	/**
	 * Both are created on the main looper in onCreate, before the sensors can fire.
	 */
	private Handler scrollUpHandler, scrollDownHandler;
	private LinearLayout suggestionBox;
	/**
	 * From the intent, true by default. With contactId -1 it decides what onBackPressed deletes
	 * and which animation finish uses.
	 */
	private boolean isScannedResult = true;
	/**
	 * Layout given focus so that no form field keeps it after a value is picked.
	 */
	private LinearLayout dummyFocus;
	/**
	 * True once focus has been parked on dummyFocus; onBackPressed then closes the screen instead
	 * of only hiding the keyboard.
	 */
	private boolean isDummyFocus = false;
	/**
	 * Tags built from the card text by prepareTagList; the pager pages and the collapsed bar both
	 * read this list.
	 */
	private List<String> tags;
	private FrameLayout tagAreaContainer;
	/**
	 * Turned on by default services 1 or 2, settings service type 1 or 2, a stored contact of CRM
	 * type 1 or 2, or a service chosen on this screen. It is never turned off again.
	 */
	private boolean isZohoCRMService = false;
	/**
	 * Turned on by service types 10 or 11; it changes which save and update paths need an
	 * organization.
	 */
	private boolean isZohoCNCrmService = false;
	/**
	 * Path of the new thumbnail; validateAndCollectData puts it on contact when thumbImageChanged
	 * is set.
	 */
	private String newThumbUrl;
	/**
	 * Random base name of the camera thumbnail; startPhoneCamera sets it and case 0 writes the
	 * square thumbnail under it.
	 */
	private String thumbNailName;
	private LinearLayout personalPaneForm;
	/**
	 * -1 for a new contact, otherwise the stored contact id read from the intent.
	 */
	private int contactId;
	/**
	 * Holds the one-row SmartLayout shown while the drag bar is collapsed.
	 */
	private LinearLayout collapsedDragBar;
	private SmartLayout collapsedSmartView;
	/**
	 * Hidden DraggableTag with id -1 placed in hiddenPane. Its drop listener rewrites the card
	 * text and rebuilds the tags.
	 */
	private DraggableTag editShadow;
	/**
	 * Set when saving first needs a login; case 1000 of onActivityResult checks it, saves and
	 * clears it.
	 */
	private boolean isInsertContactTask = false; //to determine whether the task is for insert contact or update contact
	/**
	 * True once a thumbnail was set in this session; it adds the delete option to the image source
	 * screen.
	 */
	private boolean thumbimageset = false;
	/**
	 * Scroll position restored after a value is picked in case 7; both stay 0 unless something
	 * else sets them.
	 */
	private int scrollViewXpos = 0, scrollViewYpos = 0;
	/**
	 * Marks the chosen account as one to create, used when no account id came back.
	 */
	private boolean isnewsfaccount;
	/**
	 * Created in onCreate and again in onResume if absent; passed to getContactOwner when saving
	 * to the cloud.
	 */
	private AccountUtil accountUtil;
	private SettingsUtil settingsUtil;
	/**
	 * Created first thing in onCreate; every thumbnail and card file write goes through it.
	 */
	private StorageUtils storageUtils;

/**
 * Opens the country list for the address country field.
 */
private View.OnClickListener countryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The field's current text goes along as "selection", presumably so the list can mark
			// it.
			Intent intent = new Intent(EditContactActivity.this, ChoiceListActivity.class);
			if(v!=null){
				EditText event = (EditText) v;
				if(event.getText()!=null){
					intent.putExtra("selection", event.getText().toString());
				}
			}
			try {
				// Reads every city row and collects each country name once, keeping the first
				// occurrence, before sorting them alphabetically.
				List<CityVsCountry> cityVsCountry = CC_DB.Companion.invoke(EditContactActivity.this).cityCountryDao().getAllCityVsCountry();
				List<String> items = new ArrayList<>();
				for(CityVsCountry cC : cityVsCountry){
					if(!items.contains(cC.getCountry())){
						items.add(cC.getCountry());
					}
				}
				Collections.sort(items);
				ArrayList<String> countryList = new ArrayList<>(items);
				intent.putExtra("choice", countryList);
				// Request code 2: the chosen country is written into address row 2.
				startActivityForResult(intent, 2);
				slideFromRight();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EditContactActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
			}
			
		}
	};

/**
 * Opens the campaign list, which needs an organization.
 */
private View.OnClickListener eventsListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {

		// The organization is resolved only when neither the contact nor the saved default has
		// one; a default of 0 means none is saved.
		if(contact.getOrgId() == null  && settingsUtil.getDefaultOrganizationID() == 0)
		{

			OrganizationListener organizationListener = new OrganizationListener() {
				@Override
				public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
					// With exactly one organization it becomes the saved default and the contact's
					// organization, and the list opens at once. An id of 0 stops here with nothing
					// opened.
					if(organizationArrayList.size() == 1)
					{
						Organization orgId = organizationArrayList.get(0);
						long id = orgId.getOrganizationID();
						if(id != 0){
							settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
							contact.setOrgId(orgId.getOrganizationID());
							callEventListActivity(id);
						}
					}
					else {
						// With zero or several organizations the user picks one; case 28 stores it
						// on contact and opens the campaign list.
						Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
						startActivityForResult(intent, 28);
					}
				}

				// A failed lookup leaves the screen as it is, with no message.
				@Override
				public void onOrgRetrieveFailure(int errorCode, String errorMessage) {

				}
			};

			// Online the list is fetched first; offline the chooser opens straight away.
			if(isOnline()){
				retrieveOrganizationList(0, organizationListener);
			}else
			{
				Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
				startActivityForResult(intent,28);
			}
		}
		else {

			// The contact's own organization wins over the saved default.
			callEventListActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());

		}
	}
};


	/**
	 * Opens an account picker for the company field.
	 */
	private View.OnClickListener companyListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only DraggableEditText clicks count. The field is remembered so that case 31 can
			// write the picked account name into it.
			if(v instanceof DraggableEditText) {
				currentEditTextOnFocus = (DraggableEditText)v;
            	// Settings service type 2, or a contact already of CRM type 1, goes straight to
            	// the accounts list (31). Otherwise a service is chosen first (32), and case 32
            	// then opens the same list.
            	if(settingsUtil.getServiceType() == 2 || contact.getCRMType() == 1){
            		callAccountsActivity();
            	}
            	else{
            		chooseServiceForAccounts();
				}
			}
		}
	};
	
	/**
	 * Opens the lead source list, resolving an organization first in the same way as
	 * eventsListener; the chooser returns through case 25.
	 */
	private View.OnClickListener sourceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same test as eventsListener: the contact's organization first, then the saved
			// default, with 0 meaning none.
			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0)
			{

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						// One organization with a nonzero id becomes the default and the list
						// opens; otherwise the chooser opens with request 25.
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								callLeadSourceActivity(id);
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

				// Offline the chooser opens without a lookup.
				if(isOnline()){
					retrieveOrganizationList(0, organizationListener);
				}else
				{
					Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
					startActivityForResult(intent,25);
				}
			}
			else {

				callLeadSourceActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	/**
	 * Opens the lead status list after the same organization resolution; the chooser returns
	 * through case 33.
	 */
	private View.OnClickListener statusListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0){

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						// One organization with a nonzero id becomes the default and the status
						// list opens; otherwise the chooser opens with request 33.
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								callLeadStatusActivity(id);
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

				callLeadStatusActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	/**
	 * Opens the lead owner list after the same organization resolution; the chooser returns
	 * through case 26.
	 */
	private View.OnClickListener ownerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0){

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						// One organization with a nonzero id becomes the default and the owner
						// list opens; otherwise the chooser opens with request 26.
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0){
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								callLeadOwnerActivity(id);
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

				callLeadOwnerActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());
			}
		}
	};

	/**
	 * Opens the industry list after the same organization resolution; the chooser returns through
	 * case 27.
	 */
	private View.OnClickListener industryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {

				OrganizationListener organizationListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int selectedIndex) {
						// One organization with a nonzero id becomes the default and the industry
						// list opens; otherwise the chooser opens with request 27.
						if(organizationArrayList.size() == 1)
						{
							Organization orgId = organizationArrayList.get(0);
							long id = orgId.getOrganizationID();
							if(id != 0) {
								settingsUtil.saveDefaultOrganizationID(orgId.getOrganizationID());
								contact.setOrgId(orgId.getOrganizationID());
								callIndustryActivity(id);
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

					callIndustryActivity(contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID());

				}
		}
	};

/**
 * Opens the account list; case 19 stores the choice and shows it in accountPane.
 */
private View.OnClickListener accountListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(EditContactActivity.this, AccountListActivity.class);
		
		// The saved name is passed only when it has text, so the list can preselect it.
		if(sfaccountname!=null&&!TextUtils.isEmpty(sfaccountname)){
			intent.putExtra("savedaccount", sfaccountname);
		}
		startActivityForResult(intent, 19);
		slideFromRight();
		
	}
};

	/**
	 * Set by deletePhoto. On save, validateAndCollectData clears it and removes the stored files
	 * through deleteUserThumb.
	 */
	private boolean thumbImageDeleted = false;

	/**
	 * Set when a camera, gallery, edit or face-crop thumbnail is chosen; on save newThumbUrl
	 * becomes the contact's thumbnail path.
	 */
	private boolean thumbImageChanged = false;

	/**
	 * Path that deletePhoto cleared from contact, kept so that deleteUserThumb can still delete
	 * the files later.
	 */
	private String deletedThumbPath;
	
	/**
	 * Opens the phone category list for one phone row.
	 */
	private View.OnClickListener phoneCategoryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The pane stores the row index in the label's tag; case 5 uses it to find the row
			// again.
			Integer index = (Integer) view.getTag();
			Intent intent = new Intent(EditContactActivity.this, PhoneCategoryActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("selection", ((BCRTextView)view).getText().toString());
			startActivityForResult(intent, 5);
			// No transition, so the category list appears over the form at once.
			overridePendingTransition(0, 0);
		}
	};

	/**
	 * Country taken from settings in onCreate; it fills an empty address country in the form and
	 * in the address book.
	 */
	private String defaultCountry;

	/**
	 * Does nothing on focus changes. Because a View holds only one focus listener, installing it
	 * replaces any listener a pane had set on its fields.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	/**
	 * True while the contact has no thumbnail. It gates the automatic Twitter picture fetch and
	 * chooses the animation in hidePhotoChangeOption.
	 */
	private boolean isContactThumbDefault = true;

	/**
	 * Set by reinitEditScreen so that AsyncEditContactFormLoader removes the old pane views before
	 * adding new ones.
	 */
	private boolean removePaneViews = false;
	/**
	 * From the default services screen (case 18); passed to saveContact so the contact also goes
	 * to the device address book.
	 */
	private boolean saveToPhoneContact = false;

	/**
	 * Receives messages from the social pane's handle field and may fetch the Twitter picture.
	 */
	private Handler twitterHandlerForEditText = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only fills an empty thumbnail: a contact that already has a picture never triggers a
			// download.
			if(!isContactThumbDefault) {
				return false;
			}

			// Nothing is fetched while the handle field is empty.
			String twitterId = getTwitterId();
			if(twitterId != null && !TextUtils.isEmpty(twitterId)) {
				if(message != null && message.getData() != null) {
					Bundle b = message.getData();
					// The uid from the message goes to getTwitterPic, but the request there uses
					// the handle read from socialPane.
					String uid = b.getString("uid");
					getTwitterPic(uid);
				}
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});

	public PaidUtilCallback paidUtilCallback = new PaidUtilCallbackImpl() {
		@Override
		public void onPurchaseSuccess(@Nullable Bundle bundle) {
			String operationToBeDone = bundle.getString("toDoOperation");
			// With show_alert_for_no_purchase_done set, the same resume waits for OK on an alert;
			// dismissing the alert resumes nothing.
			if(bundle.getBoolean("show_alert_for_no_purchase_done")) {
				new BCRAlert(EditContactActivity.this, getString(R.string.sf_alert_title), getString(R.string.sf_alert_desc), getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
					@Override
					public void onYes() {
						switch (operationToBeDone) {
							case "createContact":
								// A defaultservicetype of 0 (the default when absent) resumes
								// nothing.
								int defaultservicetype = bundle.getInt("defaultservicetype", 0);
								if(defaultservicetype != 0) {
									saveContact(defaultservicetype, saveToPhoneContact);
								}
								break;

							case "updateContact":
								updateContactInCloud();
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
						updateContactInCloud();
						break;
				}
			}
		}

		@Override
		public void onPurchaseFailure() {
			// A failed purchase only hides the loading panel; the contact stays as saved locally.
			hideLoading();
		}
	};

	/**
	 * Result of the chooser launched by getOrganizationToFetchDefaultValues. The CRM type travels
	 * through the chooser as an extra, and initializeDefaultValuesForCRMFields is run again with
	 * it.
	 */
	private ActivityResultLauncher<Intent> defaultValuesOrganizationResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if(result.getResultCode() == RESULT_OK){
					if (result.getData() != null){
						Intent intent = result.getData();
						int selectedCrmType = intent.getExtras().getInt("selectedCrmTypeForDefaultValues");
						initializeDefaultValuesForCRMFields(selectedCrmType);
					}
				}
			});

    // Static accessors used by the listeners and callbacks of this activity.
    static int getContactId(EditContactActivity activity) {
        return activity.contactId;
    }

    static void setCurrentEditTextOnFocus(EditContactActivity activity, DraggableEditText currentEditTextOnFocus) {
        activity.currentEditTextOnFocus = currentEditTextOnFocus;
    }

    static View.OnClickListener getCountryListener(EditContactActivity activity) {
        return activity.countryListener;
    }

    static void setEmailPane(EditContactActivity activity, GrowableFormPane emailPane) {
        activity.emailPane = emailPane;
    }

    static ActivityResultLauncher<Intent> getDefaultValuesOrganizationResultLauncher(EditContactActivity activity) {
        return activity.defaultValuesOrganizationResultLauncher;
    }

    static void setEventPane(EditContactActivity activity, StaticFormPane eventPane) {
        activity.eventPane = eventPane;
    }

    static BCRTextView getDeleteBtn(EditContactActivity activity) {
        return activity.deleteBtn;
    }

    static void setBackCard(EditContactActivity activity, boolean isBackCard) {
        activity.isBackCard = isBackCard;
    }

    static DraggableLinearLayout getDeleteDropArea(EditContactActivity activity) {
        return activity.deleteDropArea;
    }

    static void setContactThumbDefault(EditContactActivity activity, boolean isContactThumbDefault) {
        activity.isContactThumbDefault = isContactThumbDefault;
    }

    static DragArea getDragArea(EditContactActivity activity) {
        return activity.dragArea;
    }

    static void setLeadOnlyPane(EditContactActivity activity, StaticFormPane leadOnlyPane) {
        activity.leadOnlyPane = leadOnlyPane;
    }

    static View getDragPagerHolder(EditContactActivity activity) {
        return activity.dragPagerHolder;
    }

    static void setPersonalPane(EditContactActivity activity, StaticNamePane personalPane) {
        activity.personalPane = personalPane;
    }

    static DraggableTag getEditShadow(EditContactActivity activity) {
        return activity.editShadow;
    }

    static void setPhonePane(EditContactActivity activity, GrowableFormPane phonePane) {
        activity.phonePane = phonePane;
    }

    static GrowableFormPane getEmailPane(EditContactActivity activity) {
        return activity.emailPane;
    }

    static void setRemovePaneViews(EditContactActivity activity, boolean removePaneViews) {
        activity.removePaneViews = removePaneViews;
    }

    static StaticFormPane getEventPane(EditContactActivity activity) {
        return activity.eventPane;
    }

    static void setSfaccountname(EditContactActivity activity, String sfaccountname) {
        activity.sfaccountname = sfaccountname;
    }

    static View.OnClickListener getEventsListener(EditContactActivity activity) {
        return activity.eventsListener;
    }

    static void setSocialPane(EditContactActivity activity, StaticFormPane socialPane) {
        activity.socialPane = socialPane;
    }

    static ImageView getFrontCardView(EditContactActivity activity) {
        return activity.frontCardView;
    }

    static void setTags(EditContactActivity activity, List<String> tags) {
        activity.tags = tags;
    }

    static BCRTextView getGalleryBtn(EditContactActivity activity) {
        return activity.galleryBtn;
    }

    static void setTitlePane(EditContactActivity activity, StaticFormPane titlePane) {
        activity.titlePane = titlePane;
    }

    static View.OnClickListener getIndustryListener(EditContactActivity activity) {
        return activity.industryListener;
    }

    static void setViewsToSet(EditContactActivity activity, List<LinearLayout> viewsToSet) {
        activity.viewsToSet = viewsToSet;
    }

    static boolean isBackCard(EditContactActivity activity) {
        return activity.isBackCard;
    }

    static void setWebsitePane(EditContactActivity activity, GrowableFormPane websitePane) {
        activity.websitePane = websitePane;
    }

    static boolean isContactThumbDefault(EditContactActivity activity) {
        return activity.isContactThumbDefault;
    }

    static void openAccountsActivity(EditContactActivity activity) {
        activity.callAccountsActivity();
    }

    static boolean isZohoCRMService(EditContactActivity activity) {
        return activity.isZohoCRMService;
    }

    static void openEventListActivity(EditContactActivity activity, long id) {
        activity.callEventListActivity(id);
    }

    static StaticFormPane getLeadOnlyPane(EditContactActivity activity) {
        return activity.leadOnlyPane;
    }

    static void openIndustryActivity(EditContactActivity activity, long id) {
        activity.callIndustryActivity(id);
    }

    static CircleFlowIndicator getIndicator(EditContactActivity activity) {
        return activity.mIndicator;
    }

    static void openLeadOwnerActivity(EditContactActivity activity, long id) {
        activity.callLeadOwnerActivity(id);
    }

    static ViewFlow getPager(EditContactActivity activity) {
        return activity.mPager;
    }

    static void openLeadSourceActivity(EditContactActivity activity, long id) {
        activity.callLeadSourceActivity(id);
    }

    static View.OnClickListener getOwnerListener(EditContactActivity activity) {
        return activity.ownerListener;
    }

    static void openLeadStatusActivity(EditContactActivity activity, long id) {
        activity.callLeadStatusActivity(id);
    }

    static StaticNamePane getPersonalPane(EditContactActivity activity) {
        return activity.personalPane;
    }

    static void openNoteActivity(EditContactActivity activity) {
        activity.callNoteActivity();
    }

    static LinearLayout getPersonalPaneForm(EditContactActivity activity) {
        return activity.personalPaneForm;
    }

    static void runCustomFieldsCheck(EditContactActivity activity, int checkedServiceType, int serviceType) {
        // Used by saveContact's organization listener with 36 to continue the create flow once an
        // organization is set.
        activity.checkCustomFields(checkedServiceType, serviceType);
    }

    /**
     * Request 31: case 31 writes the picked account name into currentEditTextOnFocus.
     */
    private void callAccountsActivity() {
        Intent i = new Intent(EditContactActivity.this, ChooseAccountsActivity.class);
        startActivityForResult(i, 31);
        slideFromRight();
    }

    /**
     * Request 23: case 23 stores the owner and writes it into lead row 3 when that row exists.
     */
    private void callLeadOwnerActivity(long id) {
        Intent i = new Intent(EditContactActivity.this, LeadOwnerListActivity.class);
        i.putExtra("organizationID", id);
        startActivityForResult(i, 23);
        slideFromRight();
    }

    /**
     * Request 22: case 22 stores the source and writes it into lead row 0.
     */
    private void callLeadSourceActivity(long id) {
        LeadSource source = contact.getLeadSource();
        Intent i = new Intent(EditContactActivity.this, LeadSourceListActivity.class);
        if (source != null) {
            // The current source id is passed so the list can preselect it.
            i.putExtra("selectedLeadSource", source.getId());
        }
        // Per the comment below, CRM type 2 uses the Leads module and every other type uses
        // "crmcontact".
        String module = "crmcontact";
        int crmType = getCurrentZohoCrmType();
        // CRM type 2 is the Leads module
        if (crmType == 2)
            module = "Leads";
        i.putExtra("crmServiceName", module);
        i.putExtra("organizationID", id);
        startActivityForResult(i, 22);
        slideFromRight();
    }

    /**
     * Request 21: case 21 stores the industry and writes it into lead row 2.
     */
    private void callIndustryActivity(long id) {
        Industry industry = contact.getIndustry();
        Intent i = new Intent(EditContactActivity.this, IndustryListActivity.class);
        if (industry != null) {
            // The current industry id goes along for preselection.
            i.putExtra("selectedLeadStatus", industry.getId());
        }

        // Same module choice as callLeadSourceActivity: Leads for CRM type 2, "crmcontact"
        // otherwise.
        String module = "crmcontact";
        int crmType = getCurrentZohoCrmType();
        if (crmType == 2)
            module = "Leads";
        i.putExtra("crmServiceName", module);
        i.putExtra("organizationID", id);

        startActivityForResult(i, 21);
        slideFromRight();
    }

    /**
     * Request 34: case 34 stores the status and writes it into lead row 1.
     */
    private void callLeadStatusActivity(long id) {
        LeadStatus status = contact.getLeadStatus();
        Intent i = new Intent(EditContactActivity.this, LeadStatusActivity.class);
        i.putExtra("organizationID", id);
        if (status != null) {
            i.putExtra("selectedLeadStatus", status.getId());
        }
        String module = "crmcontact";
        int crmType = getCurrentZohoCrmType();
        if (crmType == 2)
            module = "Leads";
        i.putExtra("crmServiceName", module);
        startActivityForResult(i, 34);
        slideFromRight();
    }

    /**
     * Request 4: case 4 stores the campaign and writes its name into the campaign row.
     */
    private void callEventListActivity(long id) {
        Intent i = new Intent(EditContactActivity.this, EventsListActivity.class);
        i.putExtra("organizationID", id);
        // The selection extra is the current campaign id, or -1 when the contact has none.
        if (contact != null && contact.getCampaign() != null)
            i.putExtra("selection", contact.getCampaign().getId());
        else i.putExtra("selection", -1);
        i.putExtra("organizationID", id);
        startActivityForResult(i, 4);
        slideFromRight();
    }

    /**
     * Request 35: case 35 updates the note count, and for an unsaved contact the returned ids of
     * unsaved notes.
     */
    private void callNoteActivity() {
        Intent i = new Intent(EditContactActivity.this, NotesActivity.class);
        i.putExtra("contactId", contactId);
        // Unsaved note ids are passed so the notes screen can list notes not yet tied to a saved
        // contact.
        i.putExtra("unsavedContactNotes", unsavedNotes);
        startActivityForResult(i, 35);
        slideFromBottom();
    }

    /**
     * Sends an edited contact to its cloud service, resolving an organization and checking custom
     * fields first where the service needs them.
     */
    private void checkAndUpdateContactToCloud() {
        // A contact with a nonzero SF CRM type needs a purchase; without one the purchase screen
        // opens and paidUtilCallback resumes with updateContactInCloud.
        if (contact.getSFCRMType() != 0) {
            if (!BCRApplication.Companion.isPurchaseAvailable()) {
                Bundle config = new Bundle();
                config.putString("toDoOperation", "updateContact");
                showIAPFragment(paidUtilCallback, config);
                return;
            }
        }
        // Services with no organization step go straight to the update.
        if (!isZohoCRMService && !isZohoCNCrmService && !contact.isBigin()) {
            updateContactInCloud();
            return;
        }

        // Handles the online organization lookup; serviceType here is the value passed to
        // retrieveOrganizationList, 12 or 1.
        OrganizationListener organizationListener = new OrganizationListener() {
            @Override
            public void onOrgRetrieveSuccess(final ArrayList<Organization> organizations, final int serviceType) {
                // With exactly one organization, it is saved as the default for Bigin (12) or the
                // CRM, and set on the contact.
                if (organizations.size() == 1) {
                    Long organizationID = organizations.get(0).getOrganizationID();
                    // service type 12 is Bigin
                    if (serviceType == 12) {
                        accessSettingsUtil(EditContactActivity.this).saveDefaultBiginOrganizationID(organizationID);
                        contact.setBiginOrgId(organizationID);
                    } else {
                        accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(organizationID);
                        contact.setOrgId(organizationID);
                    }
                    // 37 makes proceedWithNormalFlowAfterCFCheck run updateContactInCloud once the
                    // custom-field check passes.
                    checkCustomFields(37, serviceType);
                } else {
                    Intent organizationChooseIntent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                    organizationChooseIntent.putExtra("defaultservicetype", serviceType);
                    // With several organizations the user picks one; the result comes back as case
                    // 24.
                    startActivityForResult(organizationChooseIntent, 24);
                }
            }

            @Override
            public void onOrgRetrieveFailure(final int errorCode, final String errorMessage) {
                // A failed lookup hides loading and shows a generic error; nothing is synced.
                hideLoading();
                Toast.makeText(EditContactActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }

        };

        // Online: a contact with no organization and no saved default is looked up first, Bigin
        // before the CRM services.
        if (isOnline()) {
            if(contact.isBigin() && contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() == 0){
                retrieveOrganizationList(12, organizationListener);
                return;
            }
            if ((isZohoCRMService || isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {
                retrieveOrganizationList(1, organizationListener);
                return;
            }
            // Otherwise the saved default fills an empty organization before the custom-field
            // check.
            if (contact.isBigin() && contact.getBiginOrgId() == null) {
                contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());

            } else if (isZohoCRMService || isZohoCNCrmService) {
                if (contact.getOrgId() == null) {
                    contact.setOrgId(settingsUtil.getDefaultOrganizationID());
                }
            }
            // Only isZohoCRMService passes the contact's CRM type; other services pass -1.
            int serviceType = -1;
            if (isZohoCRMService) {
                serviceType = contact.getCRMType();
            }
            checkCustomFields(37, serviceType);
        } else {
            if(contact.isBigin() && contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() == 0) {
                Intent orgList = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                orgList.putExtra("defaultservicetype", 12);
                startActivityForResult(orgList, 29);
                return;
            }
            if ((isZohoCRMService || isZohoCNCrmService) && contact.getOrgId() == null
                    && settingsUtil.getDefaultOrganizationID() == 0) {
                Intent orgList = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                orgList.putExtra("defaultservicetype", 1);
                startActivityForResult(orgList, 29);
                return;
            }

            if (contact.isBigin() && contact.getBiginOrgId() == null) {
                contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
            } else if (isZohoCRMService || isZohoCNCrmService) {
                if (contact.getOrgId() == null) {
                    contact.setOrgId(settingsUtil.getDefaultOrganizationID());
                }
            }
            updateContactInCloud();
        }

    }
    /**
     * Request 32: case 32 applies the chosen service and opens the account list.
     */
    private void chooseServiceForAccounts() {
        Intent i = new Intent(EditContactActivity.this, ChooseServicesForAccounts.class);
        startActivityForResult(i, 32);
        slideFromRight();
    }

    /**
     * Shrinks the drag pager to the one-row collapsed bar.
     */
    private void collapseDragBar() {
        // Animates the pager height from dpToPx(150) down to dpToPx(45) over 300 ms through the
        // view's height setter.
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", dpToPx(150), dpToPx(45));
        ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(dragViewPager, heightHolder).setDuration(300);
        oa1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The collapsed bar continues from the last tag of the first row on the page being
                // shown. With no pages, the collapsed bar keeps its previous content.
                if(viewsToSet.size() > 0){
                    SmartLayout smartLayout = (SmartLayout) ((LinearLayout)viewsToSet.get(mPager.getSelectedItemPosition())).getChildAt(0);
                    if (smartLayout != null) {
                        setUpCollapsedDragBarFor(EditContactActivity.this, smartLayout.getLastTagIndex());
                    }
                }
                getTagAreaContainer(EditContactActivity.this).setVisibility(View.VISIBLE);
                // The pager holder is hidden only after the animation, so the shrinking is
                // visible.
                dragPagerHolder.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        oa1.start();
    }

    /**
     * Opens the paged drag bar again and hides the collapsed tag row.
     */
    private void expandDragBar() {
        dragPagerHolder.setVisibility(View.VISIBLE);
        dragViewPager.setVisibility(View.VISIBLE);
        tagAreaContainer.setVisibility(View.GONE);

        // Grows the pager from dpToPx(50) to dpToPx(150) over 300 ms.
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", dpToPx(50), dpToPx(150));
        ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(dragViewPager, heightHolder).setDuration(300);
        oa1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scrolls the form up by dpToPx(15) once the bar is fully open.
                getScrollView(EditContactActivity.this).smoothScrollBy(0, dpToPx(15) * -1);
                mIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        oa1.start();
    }

    /**
     * Called when another contact already has one of this contact's emails; id is that contact's
     * cid.
     */
    private void confirmAndMergeContact(final int id) {
        SettingsUtil settingsUtil = new SettingsUtil(this);
        // With auto-merge on in settings, the merge runs without asking.
        if (settingsUtil.isAutoMergeEnabled()) {
            mergeContact(id);
            return;
        }
        BCRAlert alert = new BCRAlert(this, getResources().getString(R.string.duplicateemailalert_capt), getResources().getString(R.string.duplicateemailmergealert),
                getResources().getString(R.string.merge_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
            @Override
            public void onYes() {
                mergeContactAt(EditContactActivity.this, id);
            }

            @Override
            public void onNo() {
                // Cancelling only hides loading; validateAndCollectData has already returned
                // false, so nothing is saved.
                hideLoading();
            }
        });

    }

    static View.OnClickListener getPhoneCategoryListener(EditContactActivity activity) {
        return activity.phoneCategoryListener;
    }

    static void openServiceChooserForAccounts(EditContactActivity activity) {
        activity.chooseServiceForAccounts();
    }

    static GrowableFormPane getPhonePane(EditContactActivity activity) {
        return activity.phonePane;
    }

    static String accessTwitterId(EditContactActivity activity) {
        return activity.getTwitterId();
    }

    // Fills the empty name and address fields of the first contact from the second one and
    // opens the field merge screen when values are left to choose from.
    private boolean checkFieldConflictForMerge(Contact c1, Contact c2) {
        // Fills the empty first name, last name and address of c1 from c2 and counts how many were
        // filled.
        Name name2 = c2.getName();
        // Without a stored address on c2, address2 is a blank Address with an empty city rather
        // than null.
        Address address2 = new Address();
        if(c2.getAddress().isEmpty())
            address2.setCity("");
        else
            address2 = c2.getAddress().get(0);
        boolean doNameAddressFound = !(name2 == null && address2 == null);
        if (doNameAddressFound) {
            // Counts fields copied automatically; 3 means first name, last name and address were
            // all taken from c2 and nothing is left to choose.
            int indicator = 0;
            String c1Fname = c1.getName().getFname();
            String c1Lname = c1.getName().getLname();
            String c2Fname = name2 != null ? name2.getFname() : null;
            String c2Lname = name2 != null ? name2.getLname() : null;
            String c1Address = c1.getAddress().size() > 0 ? c1.getAddress().get(0).getFullAddress() : null;
            if(c1.getAddress().size()>0){
                // c2's address, applied when it is picked on the merge screen.
                addrObjafterMerge = address2;
            }
            String c2Address = c2.getAddress().size() > 0 ? c2.getAddress().get(0).getFullAddress() : null;

            // Nothing happens unless c2 has at least a first name, a last name or an address.
            if ((c2Fname != null && !TextUtils.isEmpty(c2Fname)) || (c2Lname != null && !TextUtils.isEmpty(c2Lname)) || (c2Address != null && !TextUtils.isEmpty(c2Address))) {
                if ((c1Fname == null || TextUtils.isEmpty(c1Fname)) && (c2Fname != null && !TextUtils.isEmpty(c2Fname))) {
                    c1.getName().setFname(c2Fname);
                    indicator++;
                }
                if ((c1Lname == null || TextUtils.isEmpty(c1Lname)) && (c2Lname != null && !TextUtils.isEmpty(c2Lname))) {
                    c1.getName().setLname(c2Lname);
                    indicator++;
                }
                if ((c1Address == null || TextUtils.isEmpty(c1Address)) && (c2Address != null && !TextUtils.isEmpty(c2Address))) {
                    c1.getAddress().add(address2);
                    indicator++;
                }
                // When both contacts have an address, the c2 address sent to the merge screen has
                // its commas removed.
                if (address2 != null && c1Address != null)
                    c2Address = address2.getFullAddress().replace(",", "");
                // Example: c1 has a first name and an address but no last name, and c2 has all
                // three. Only the last name is copied, indicator is 1, and the merge screen opens
                // for the first name and the address.
                if (indicator != 3) {
                    Intent fieldMergerIntent = new Intent(EditContactActivity.this, FieldMergeActivity.class);
                    fieldMergerIntent.putExtra("c1Fname", c1Fname);
                    fieldMergerIntent.putExtra("c2Fname", c2Fname);
                    fieldMergerIntent.putExtra("c1Lname", c1Lname);
                    fieldMergerIntent.putExtra("c2Lname", c2Lname);
                    fieldMergerIntent.putExtra("c1address", c1Address);
                    fieldMergerIntent.putExtra("c2address", c2Address);
                    // The result arrives as case 20, which applies the choices, deletes oldContact
                    // and saves.
                    startActivityForResult(fieldMergerIntent, 20);
                    slideFromBottom();
                    return true;
                }
            }
        }
        // false tells mergeContact to finish the merge itself.
        return false;
    }

    // Returns the id of another contact whose primary email matches, or -1.
    private int checkForDuplicateEmail(String emailAddress) {

        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // sqlEscapedString returns the trimmed, lower-cased address after
            // BCRUtil.normalizeString, with single quotes doubled and '%' at both ends. The next
            // line strips those two '%' characters, leaving an exact value for the equality query.
            emailAddress = sqlEscapedString(emailAddress.trim().toLowerCase());
            emailAddress = emailAddress.substring(1, emailAddress.length() - 1);// removing end quotes
            param.put("email", emailAddress);
            // Order 0 limits the match to the first email of each contact.
            param.put("order", 0);
            List<Email> emailList = getHelper().getEmailDao().queryForFieldValues(param);
            // Each matched email's contact is refreshed so that its cid can be read below.
            for (Email email : emailList) {
                getHelper().getContactDao().refresh(email.contact);
            }
            // No match, a match without a contact, or a match on this same contact returns -1;
            // only the first match is considered.
            if (emailList.size() == 0 || emailList.get(0).contact == null || emailList.get(0).contact.getCid() == contactId) {
                return -1;
            } else {
                return emailList.get(0).contact.getCid();
            }
        } catch (SQLException e) {
            // A query error counts as no duplicate.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the custom-field view for the given CRM type and shows it after a short delay.
     */
    private void checkForCustomFieldsView(int checkedSericeType) {
        initializeCustomFieldsView(checkedSericeType);
        // After 300 ms on the main thread: shows the notes row for CRM services, then the
        // custom-field container if it is hidden.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isZohoCRMService && addNotesView!=null && addNotesView.getVisibility() != View.VISIBLE)
                    addNotesView.setVisibility(View.VISIBLE);
                // Focus moves to cFView and loading is hidden only in this branch; with the
                // container already visible, the loading panel is left as it is.
                if(cf_container != null && cf_container.getVisibility() != View.VISIBLE) {
                    if (cf_container != null && cf_container.getVisibility() != View.VISIBLE) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addContactForm.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        cf_container.setVisibility(View.VISIBLE);
                        getCFView(EditContactActivity.this).requestFocus();
                        hideLoading();
                    }
                }
            }
        }, 300);
    }

    /**
     * checkedServiceType is the flow code: 36 continues a create, 37 continues an update, and
     * other codes such as 1047 only refresh the view.
     */
    private void checkCustomFields(int checkedServiceType, int serviceType) {
        boolean doCheckForCustomFields = false;
        // The check is skipped only for a CRM contact whose custom-field view exists and is
        // already visible.
        if (isZohoCRMService) {
            if (cFView != null) {
                if (cFView == null || cFView.getVisibility() == View.VISIBLE) {
                    doCheckForCustomFields = true;
                }
            }
            if (doCheckForCustomFields) {
                proceedWithNormalFlowAfterCFCheck(checkedServiceType, serviceType);
            } else {
                // Otherwise checkForCustomFields reports whether fields exist for serviceType, and
                // onCustomFieldsChecked either continues the flow or shows the view.
                checkForCustomFields(checkedServiceType, serviceType, success -> onCustomFieldsChecked(checkedServiceType, serviceType, success));
            }
        } else {
            // Services other than the CRM continue at once.
            proceedWithNormalFlowAfterCFCheck(checkedServiceType, serviceType);
        }
    }

    /**
     * Post-increment: the first call returns 0 and the next returns 1.
     */
    public static int getDraggableId() {
        return draggableId++;
    }

    // Static accessors used by inner classes
    static View getPicOptionsPane(EditContactActivity activity) {
        return activity.picOptionsPane;
    }

    static void loadTwitterPic(EditContactActivity activity, String twitterID) {
        activity.getTwitterPic(twitterID);
    }

    static boolean shouldRemovePaneViews(EditContactActivity activity) {
        return activity.removePaneViews;
    }

    static void initCustomFieldsView(EditContactActivity activity, int crmType) {
        activity.initializeCustomFieldsView(crmType);
    }

    static View getSaveBtn(EditContactActivity activity) {
        return activity.saveBtn;
    }

    static void initDefaultValuesForCRMFields(EditContactActivity activity, int crmType) {
        activity.initializeDefaultValuesForCRMFields(crmType);
    }

    static boolean isSaveToPhoneContact(EditContactActivity activity) {
        return activity.saveToPhoneContact;
    }

    static void mergeContactAt(EditContactActivity activity, int index) {
        activity.mergeContact(index);
    }

    /**
     * Closes the photo change pane by rotating it back to -90 degrees over 300 ms.
     */
    private void hideChangePane(Handler h) {
        isChangePanelShown = false;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(changeOptions, "rotation", 0),
                ObjectAnimator.ofFloat(changePanel, "rotation", -90)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The caller's handler gets message 0 only after the pane has closed; a null
                // handler skips this.
                if (h != null)
                    h.sendEmptyMessage(0);
            }
        });
        animatorSet.start();
    }

    /**
     * Downloads the Twitter profile picture into a thumbnail; needs a connection.
     */
    private void getTwitterPic(String twitterID) {
        if (isOnline()) {
            View picProgress = findViewById(R.id.pic_progress);
            picProgress.setVisibility(View.VISIBLE);
            // The request uses getTwitterId(), the handle currently in the social pane, rather
            // than the twitterID argument.
            CardScanSyncSDK.Companion.getInstance(this).getTwitterPicForUser(getTwitterId(), new TwitterProfileDownloadListener() {
                @Override
                public void onProgress(long bytesread, long totalbytes, final boolean done) {
                }

                @Override
                public void onSuccess(TwitterProfileImageResponse response) {
                    String imageurl = response.getProfile_image_url_https();
                    // One random name is used for both files written below.
                    final String thumbFileName = RandomUtil.randomstring();
                    if (imageurl != null) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.get(imageurl, null, new BinaryHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable error) {
                                Log.d("EditContact", "Failed to Download Image for twitter from user URL");
                                picProgress.setVisibility(View.GONE);
                                Toast.makeText(EditContactActivity.this, getResources().getString(R.string.twitterfailure_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                                try {
                                    // The square thumbnail is written first from the raw bytes.
                                    // The path returned by writeThumbImage is then decoded, made
                                    // circular and overwritten in place.
                                    accessStorageUtils(EditContactActivity.this).writeSquareThumbImage(b, thumbFileName);
                                    String path = accessStorageUtils(EditContactActivity.this).writeThumbImage(b, thumbFileName);
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                        final Bitmap congb = BitmapUtils.getCircularBitmap(bitmap);
                                        accessStorageUtils(EditContactActivity.this).writeBitmap(congb, path);

                                        // contact is updated from the HTTP callback; only the view
                                        // changes are posted to the UI thread.
                                        contact.setContactThumbImagePath(path);
                                        contact.setPhotoSynced(false);
                                        EditContactActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                picProgress.setVisibility(View.GONE);
                                                getThumbImage(EditContactActivity.this).setImageBitmap(congb);
                                            }
                                        });
                                    } catch (IOException e) {
                                        Log.d("EditContact", "Failed to convert twitter image into circular : " + e.getLocalizedMessage() + "  message : " + e.getMessage());
                                    }
                                } catch (IOException e) {
                                    Log.d("EditContact", "Failed to convert twitter image into square thumb : " + e.getLocalizedMessage() + "  message : " + e.getMessage());
                                }
                            }
                        });

                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // A failed profile lookup is only logged.
                    Log.d("EditContact", "Failed to Download Image for twitter errorCode : " + errorCode + " message : " + message);
                }
            });
        } else {
            // Offline only shows a toast.
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the alert text for required fields that are still empty.
     */
    private String getMissingRequiredFieldsAlertMessage() {
        List<String> labelList = new ArrayList<>();
        // Label order is last name, company, then the custom-field labels. Example: with last name
        // and one custom field empty, the text ends with ": " and the two labels joined by ", ".
        if (isLastNameMissing()) labelList.add(getString(R.string.lastname_capt));
        if (isCompanyRequiredAndMissing()) labelList.add(getString(R.string.company_capt));
        if (cFView != null) {
            List<String> labelsFromCFView = cFView.getMissingRequiredFieldLabels();
            if (labelsFromCFView != null && !labelsFromCFView.isEmpty()) {
                labelList.addAll(labelsFromCFView);
            }
        }
        String alertMsg;
        // With no label found, the generic sentence without a list is used.
        if (labelList.isEmpty()) { // Default alert message
            alertMsg = "Please fill up all the required fields";
        } else {
            String labelsString = TextUtils.join(", ", labelList);
            alertMsg = "Please fill up all the required fields: " + labelsString;
        }
        return alertMsg;
    }

    /**
     * Creates the custom-field view for CRM type 1 or 2 and sets the form's bottom margin.
     */
    private void initializeCustomFieldsView(int crmType) {

        List<CustomField> customFields = null;
        // Type 2 loads lead custom fields and type 1 contact custom fields; any other type gets
        // none and an 80 dp bottom margin.
        if(crmType == 2){
            customFields = getCustomFieldForContact(2);
        } else if (crmType == 1){
            customFields = getCustomFieldForContact(1);
        } else {
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        }
        if (customFields != null && customFields.size()> 0) {
            cf_container =  findViewById(R.id.cf_container);
            cFieldItemContainer = findViewById(R.id.cf_item_container);
            // The field list starts collapsed until the user taps Show.
            cFieldItemContainer.setVisibility(View.GONE);

            // Routes each custom-field kind to its picker; every picker reports the value through
            // mListener.onFieldUpdateListener.
            CustomFieldItemView.CustomFieldItemViewListener itemDelegate = new CustomFieldItemView.CustomFieldItemViewListener() {
                @Override
                public void onShowLookup(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showLookup(field, mListener);
                }

                @Override
                public void onShowDateTimePicker(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    ShowDateTimePicker(field, mListener);
                }

                @Override
                public void onShowDatePicker(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showDatePicker(field, mListener);
                }

                @Override
                public void onShowPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showPickList(field, mListener);
                }

                @Override
                public void onShowMultiPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showMultiSelectionList(field, mListener);
                }

                private void ShowDateTimePicker(CustomField field, final CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    DateTimePickerDialog.DateTimeListener dateTimeSelectedListener = new DateTimePickerDialog.DateTimeListener() {
                        @Override
                        public void onDateTimeSelected(int year, int month, int date, int hourOfDay, int minute, int amOrPm) {
                            // Builds "year-MM-dd", with month and day padded to two digits.
                            String completeDate = "";
                            completeDate += year + "-" + String.format("%02d", month) + "-" + String.format("%02d", date);
                            // -1 means no time part was picked, 0 means AM
                            if (amOrPm != -1) {
                                String completeTime = "";
                                // Example: hourOfDay 3 with amOrPm 1 gives " 15", and with amOrPm
                                // 0 gives " 03". The seconds come from the current clock because
                                // the picker has none.
                                if (amOrPm == 0) {
                                    completeTime += String.format(" %02d", hourOfDay);
                                } else {
                                    completeTime += String.format(" %02d", hourOfDay + 12);
                                }
                                int second = Calendar.getInstance().get(Calendar.SECOND);
                                android.util.Log.d("onDateTimeSelected", "seconds :: " + second);
                                completeTime += ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                                completeDate += completeTime;
                            }
                            mListener.onFieldUpdateListener(completeDate);
                        }
                    };

                    DateTimePickerDialog dialog = new DateTimePickerDialog(EditContactActivity.this, false, dateTimeSelectedListener);
                    // A stored value of "year-MM-dd HH:mm:ss" preselects the dialog; the month is
                    // made zero-based before updateDate.
                    if (!TextUtils.isEmpty(field.getFieldValues())) {
                        String[] dateSplit = field.getFieldValues().split(" ");
                        if (dateSplit.length == 2) {
                            String date = dateSplit[0];
                            String time = dateSplit[1];
                            String[] datesSplit = date.split("-");
                            String[] timeSplit = time.split(":");
                            if (datesSplit.length == 3) {
                                int year = Integer.parseInt(datesSplit[0].trim());
                                int month = Integer.parseInt(datesSplit[1].trim());
                                if (month > 0) {
                                    month--;
                                }
                                int day = Integer.parseInt(datesSplit[2].trim());
                                dialog.updateDate(year, month, day);
                            }

                            if (timeSplit.length == 3) {
                                int hour = Integer.parseInt(timeSplit[0].trim());
                                int minutes = Integer.parseInt(timeSplit[1].trim());
                                dialog.updateTime(hour, minutes);
                            }
                        }
                    }
                    dialog.show();
                }

                private void showLookup(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    LookupBottomSheet lookupBottomSheet = new LookupBottomSheet();
                    lookupBottomSheet.setCustomFieldUpdateListener(mListener);
                    lookupBottomSheet.setCustomField(field);
                    // The contact's own organization, when positive, overrides the saved default
                    // for the lookup search.
                    long orgId = accessSettingsUtil(EditContactActivity.this).getDefaultOrganizationID();
                    if(contact != null && contact.getOrgId() != null && contact.getOrgId() > 0){
                        orgId = contact.getOrgId();
                    }
                    lookupBottomSheet.setOrgId(orgId);
                    lookupBottomSheet.setModuleApiName(field.getLookupModuleApiName());

                    Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Clicked lookup field" +
                            " - Field Name : " + field.getFieldName() + " Module : " + field.getLookupModuleApiName() + " orgId : " + orgId);

                    lookupBottomSheet.show(getSupportFragmentManager(), "LookupBottomSheet");
                }

                private void showDatePicker(CustomField field, final CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    // The dialog opens on today unless the field already holds a date.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int date = calendar.get(Calendar.DATE);
                    if (!TextUtils.isEmpty(field.getFieldValues())) {
                        // Stored dates are month/day/year; a stored month of 3 becomes index 2 for
                        // the dialog.
                        String[] dateSplit = field.getFieldValues().split("/");
                        if (dateSplit.length == 3) {
                            month = Integer.parseInt(dateSplit[0].trim());
                            date = Integer.parseInt(dateSplit[1].trim());
                            year = Integer.parseInt(dateSplit[2].trim());
                            if (month > 0)
                                month--;
                        }

                    }

                    DatePickerDialog dpd = new DatePickerDialog(EditContactActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            String dateInText = "";
                            // The dialog month is zero-based, so 1 is added back; month index 0 is
                            // written as "01".
                            dateInText += String.format("%02d", month + 1) + "/" + String.format("%02d", day) + "/" + year;
                            mListener.onFieldUpdateListener(dateInText);
                        }
                    }, year, month, date);

                    dpd.show();
                    dpd.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                    dpd.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                }

                private void showPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    PickListBottomSheet pickListBottomSheet = new PickListBottomSheet();
                    pickListBottomSheet.setCustomFieldUpdateListener(mListener);
                    pickListBottomSheet.setCustomField(field);

                    Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Clicked field" +
                            " - Field Name : " + field.getFieldName() + " Field Id : " + field.getFieldId());

                    // The option list is fetched once for logging and again for the sheet.
                    List<PickListOption> optionList = getPickListOptionList(field.getFieldId());
                    for (PickListOption option : optionList) {
                        Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - PickListOption Name : " + option.getOptionName());
                    }

                    pickListBottomSheet.setPickListOptionList(getPickListOptionList(field.getFieldId()));
                    pickListBottomSheet.show(getSupportFragmentManager(), pickListBottomSheet.getTag());
                }

                private void showMultiSelectionList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    MultiSelectionListBottomSheet multiSelectionListBottomSheet = new MultiSelectionListBottomSheet();
                    multiSelectionListBottomSheet.setCustomFieldUpdateListener(mListener);
                    multiSelectionListBottomSheet.setCustomField(field);
                    multiSelectionListBottomSheet.setPickListOptionList(getPickListOptionList(field.getFieldId()));
                    multiSelectionListBottomSheet.show(getSupportFragmentManager(), multiSelectionListBottomSheet.getTag());
                }
            };
            // cFView receives the field list and itemDelegate; later checks read required values
            // and labels from it.
            cFView = new CustomFieldsView(this, customFields, itemDelegate);
            cFView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cFView.setOrientation(LinearLayout.VERTICAL);
            cFieldItemContainer.removeAllViews();
            cFieldItemContainer.addView(cFView);
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        } else {
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));

        }
    }

    private String getTwitterId() {
        String twitterId = "";
        List<DraggableEditText> socialpaneFields = new ArrayList<>();
        if (socialPane != null) {
            socialpaneFields = socialPane.getEditTextList();
        }
        if (socialpaneFields != null && socialpaneFields.size() > 0) {
            DraggableEditText twitterEditText = socialpaneFields.get(0);
            if (twitterEditText != null && twitterEditText.getText() != null) {
                twitterId = twitterEditText.getText().toString().replace("@", "");
            }
        }
        return twitterId;
    }

    /**
     * Finds an organization for reading CRM default values, then runs
     * initializeDefaultValuesForCRMFields again.
     */
    private void getOrganizationToFetchDefaultValues(final int crmType) {
        OrganizationListener listener = new OrganizationListener() {
            @Override
            public void onOrgRetrieveSuccess(ArrayList<Organization> orgList, int currentPage) {
                // One organization with a nonzero id becomes the default and the contact's
                // organization; otherwise the chooser opens through the launcher.
                if (orgList.size() == 1) {
                    Long defaultOrgId  = orgList.get(0).getOrganizationID();
                    if(defaultOrgId != 0){
                        accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(defaultOrgId);
                        contact.setOrgId(defaultOrgId);
                        initializeDefaultValuesForCRMFields(crmType);
                    }
                } else {
                    Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                    intent.putExtra("selectedCrmTypeForDefaultValues", crmType);
                    getDefaultValuesOrganizationResultLauncher(EditContactActivity.this).launch(intent);
                }
            }

            @Override
            public void onOrgRetrieveFailure(int errorCode, String msg) {

            }
        };
        // Offline the chooser opens without a lookup.
        if (isOnline()) {
            retrieveOrganizationList(0, listener);
        } else {
            Intent intent = new Intent(this, ChooseOrganizationActivity.class);
            intent.putExtra("selectedCrmTypeForDefaultValues", crmType);
            defaultValuesOrganizationResultLauncher.launch(intent);
        }
    }

    /**
     * Fills lead source, and for Leads also status and industry, with the organization's default
     * values; only for CRM services.
     */
    private void initializeDefaultValuesForCRMFields(final int selectedCrmType) {
        if(contact != null && isZohoCRMService ) {
            // Type 2 reads defaults from the Leads module and every other type from "crmcontact".
            String defaultValuFor = selectedCrmType == 2 ? "Leads" : "crmcontact";
            // With no organization anywhere, one is found first and this method runs again.
            if(contact.getOrgId() == null && (settingsUtil.getDefaultOrganizationID() == 0)){
                getOrganizationToFetchDefaultValues(selectedCrmType);
                return;
            }
            Long defaultOrgId = contact.getOrgId();
            if(isOnline()) {
                if (defaultOrgId == null) {
                    defaultOrgId = settingsUtil.getDefaultOrganizationID();
                    contact.setOrgId(defaultOrgId);
                }
                // Lead source always; lead status and industry only for Leads.
                ArrayList<String> apiNameList = new ArrayList<>();
                apiNameList.add("Lead_Source");
                if (selectedCrmType == 2) {
                    apiNameList.add("Lead_Status");
                    apiNameList.add("Industry");
                }
                final Long finalOrgId = defaultOrgId;
                // Fetches the server defaults for these fields, then reads them back from the
                // database. A load failure leaves the fields as they are.
                getDefaultValuesForField(defaultOrgId, defaultValuFor, apiNameList, new FieldListLoader() {
                    @Override
                    public void onFieldsListLoaded() {
                        EditContactActivity.setCRMFieldDefaultsFromDB(EditContactActivity.this, selectedCrmType, finalOrgId);
                    }

                    @Override
                    public void onLoadingFailed(int errorCode, @NonNull String errorDesc) {

                    }
                });
            } else {
                // Offline, defaults already stored in the database are used.
                setDefaultValuesFromDBForCRMFields(selectedCrmType,defaultOrgId);
            }
        }
    }

    /**
     * Picks the CRM type whose lists the pickers should show.
     */
    private int getCurrentZohoCrmType() {
        int selectedCrmType;
        // A service chosen on this screen maps 2 to 1 and any other value to 2; without one, the
        // contact's CRM type is used.
        if(selectedServicetype >= 0) {
            selectedCrmType = selectedServicetype == 2 ? 1 : 2;
        } else {
            selectedCrmType = contact.getCRMType();
        }
        // A CRM type of 0 falls back to the settings service type with the same mapping: 2 gives
        // 1, 1 gives 2, and anything else stays 0.
        if(selectedCrmType == 0){
            if(settingsUtil.getServiceType() ==  2) {
                return 1;
            } else if(settingsUtil.getServiceType() ==  1) {
                return 2;
            }
        }
        return selectedCrmType;
    }
	
	/**
	 * Writes contact to the device address book in one batch.
	 */
	private void insertContacttoAddressBook() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Operation 0 creates the raw contact with no account type or name; every later row points
		// back to its id through withValueBackReference(..., 0).
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, contact.getName().getName()).build());
		final String title = contact.getJob()!=null && contact.getJob().size()>0 ? contact.getJob().get(0).getJob() : "";
		final String company = contact.getCompany() != null && contact.getCompany().size()>0 ? contact.getCompany().get(0).getName() : "";
		// An organization row is added only when the first title or the first company has text.
		if ((title != null && !title.isEmpty()) || (company != null && !company.isEmpty()))
		{
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(CommonDataKinds.Organization.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Organization.COMPANY, company).withValue(CommonDataKinds.Organization.TITLE, title).withValue(CommonDataKinds.Organization.TYPE,CommonDataKinds.Organization.TYPE_WORK).build());
		}
		for (Phone phone : contact.getPhone())
		{
			final int phoneType;
			// App phone categories map to device types: 0 home, 1 work fax, 2 mobile, 3 other; any
			// other value becomes home.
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
			// The first email is work and the rest are other. Phone.TYPE names the same data
			// column as Email.TYPE, so this sets the email type.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Email.ADDRESS, contact.getEmail().get(i).getEmail()).withValue(CommonDataKinds.Phone.TYPE, i == 0 ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_OTHER).build());
		}
		if (contact.getAddress().size()>0) {
			Address address=contact.getAddress().get(0);
			// Only the first address is written; an empty country takes the default country.
			String country = TextUtils.isEmpty(address.getCountry()) ? getDefaultCountry() : address.getCountry();
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.STREET, address.getStreet()).withValue(StructuredPostal.CITY, address.getCity()).withValue(StructuredPostal.REGION, address.getState()).withValue(StructuredPostal.POSTCODE, address.getZipCode()).withValue(StructuredPostal.COUNTRY, country).withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
		}
		// Extra logging: Device and OS stats
		String deviceModel = "";
		String osVersion = "";
		String appVersion = "";
		try {
			appVersion = getAppVersion();
			osVersion = Build.VERSION.RELEASE;
			deviceModel = getDeviceName();
		} catch (Exception e) {
			Log.d("EditContactActivity", e + "");
		}
		// Device details are gathered only for the analytics and log lines below.
		String deviceInfo = "Device: " + deviceModel + " | OS: " + osVersion + " | App: " + appVersion;
		try
		{
			ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// The first result is the raw contact insert, and its URI's last segment is the new
			// raw contact id. Storing it makes later saves go to updateContactToAddressBook
			// instead.
			final String ContactId = results[0].uri.getLastPathSegment();
			if (Integer.parseInt(ContactId) >= 0)
			{
				contact.setRawContactId(ContactId);
				contact.save(getHelper());
			}
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "INSERT", "SUCCESS | " + deviceInfo);
			Log.d("EditContact", "insertContacttoAddressBook SUCCESS. " + deviceInfo);
		}
		catch (Exception e)
		{
			// On failure the contact keeps no raw contact id, so the next save tries an insert
			// again.
			Analytics.logEvent("EditScreen", "SAVETOPHONE", "INSERT", "FAILURE | " + deviceInfo);
			Log.e("EditContact", "insertContacttoAddressBook FAILURE. " + deviceInfo, e);
			e.printStackTrace();
		}
	}

	/**
	 * Swaps first and last name when the device region is Japan.
	 */
	private void interchangeNameForJapan(Name name) {
		if (name != null && getSettingsUtil().isDeviceRegionJapan()) {
			String fName = name.getFname();
			name.setFname(name.getLname());
			name.setLname(fName);
		}
	}

	/**
	 * True when the company is required and company row 0 is blank.
	 */
	private boolean isCompanyRequiredAndMissing() {

		if (companyPane == null) return false;

		boolean isZohoCRM = contact.getSFCRMType() == 2;
		boolean isEngineService = new SettingsUtil(this).getServiceType() == 5;
		boolean isEngineFromTemplate = selectedServicetype == 5;

		// Company is required for SF CRM type 2, settings service type 5, or service 5 chosen on
		// this screen.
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
	 * True when the name pane has a last name row and it is blank.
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
	 * True when any marker ties the contact to a cloud service: contact manager, contacts, Bigin,
	 * CRM type 1, 2, 11 or 12, SF CRM type 1 or 2, or CRM platform type 1 or 2.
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
	 * hasCF false continues the flow. When custom fields exist, only the view is built and shown,
	 * and the save stops there for the user to fill them and press save again.
	 */
	private void onCustomFieldsChecked(int where, int serviceType, boolean hasCF) {
		if (!hasCF) {
			proceedWithNormalFlowAfterCFCheck(where, serviceType);
			return;
		}

		// Case: When custom fields are available
		checkForCustomFieldsView(serviceType);
	}


	/**
	 * Builds AccountOptions with the CRM and contacts scopes for serviceName, then clears the
	 * forced-logout flag.
	 */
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

	/**
	 * Request 38: case 38 shows the edited image as the thumbnail.
	 */
	private void openImageEditActivity() {
		Intent in = new Intent(this, EditImageActivity.class);
		in.putExtra("filePath", contact.getOriginalFrontCardPath());
		in.putExtra("savefilePath",contact.getContactThumbImagePath());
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

	/**
	 * Puts the custom save button and thumbnail into the action bar.
	 */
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
		// A new contact (id 0 or -1) with the default services screen on and no service chosen
		// shows "next" instead of save.
		if (settingsUtil.isDefaultServiceScreen() && settingsUtil.getServiceType() <= 0)
			if (contactId == 0 || contactId == -1)
				saveTextView.setText(getResources().getString(R.string.next_capt));
		thumbImage = mCustomView.findViewById(R.id.contact_thumbnail);
		thumbImage.setOnClickListener(this);
		thumbImage.setVisibility(View.GONE);
		saveBtn = mCustomView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		saveBtn.setEnabled(true);
	}

	private void prepareCardPreviewPage(String cardradiaplayurl) {
		Intent intentCardPreview = new Intent(this, CardPreviewActivity.class);
		intentCardPreview.putExtra("path", cardradiaplayurl);
		// The name extra is the display name with contactId appended.
		intentCardPreview.putExtra("name", contact.getName().getName()+contactId);
		startActivity(intentCardPreview);
	}

	/**
	 * Turns the card text into tags: it splits by line, then by comma, and drops blank pieces and
	 * any piece containing "null". Example: "Acme, Inc\nBob" gives Acme, Inc and Bob.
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
	 * 36 saves a new contact to the cloud, 37 updates an existing one, and any other code stops
	 * here.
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
	 * Merges the static recognition result into the current contact and marks the card unsynced.
	 * The static result is left in place because showFieldConflictScreen reads it next.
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
	 * Turns the static recognition result into a new contact and looks for a face on the front
	 * card for the thumbnail.
	 */
	private Contact processBusinessCardResult() {
		final BCRContact incomingContact = RecognitionService.businessCardResult;
		// The static result is consumed; it is set to null below whether or not parsing gave a
		// contact.
		if (incomingContact != null) {
			final Contact contact = dataHandler.parseAndCreateContact(incomingContact);
			if (contact != null) {
				interchangeNameForJapan(contact.getName());
				if (!contact.getCardFrontImagePath().isEmpty()) {

					final String originalPath = getIntent().getStringExtra("originalFrontCardPath");
					// The unedited front card from the intent is preferred for face detection when
					// present.
					final String imagePath = (originalPath != null) ? originalPath : contact.getCardFrontImagePath();

					// Runs with the path of a face crop: it marks the thumbnail as changed and
					// sets it on contact and the action bar.
					FaceDetectionListener listener = editedThumbPath -> {
						thumbImageChanged = true;
						isContactThumbDefault = false;
						thumbImageDeleted = false;

						// Process bitmap
						Bitmap bitmap = BitmapUtils.getCircularBitmap(
								storageUtils.getImageFromPath(editedThumbPath));
						File nameFile = new File(editedThumbPath);
						// The circular copy is written under the current storing path with the
						// crop's file name; if writing fails, the crop path itself is kept.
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

					try {
						new GMLkitFaceDetection(this).detectFaceInFrontCard(imagePath, listener);
					} catch (IOException e) { // the card image could not be read: the thumbnail stays as it is
						// A card image that cannot be read leaves the thumbnail empty; the contact
						// is still returned.
						Log.d("FaceDetection", String.valueOf(e.getMessage()));
					}
				}

			}
			RecognitionService.businessCardResult = null;
			return contact;
		}
		return null;
	}

	/**
	 * Rebuilds every pane from contact. removePaneViews makes the loader clear the old views,
	 * dragArea is reset, and loading stays until the loader hides it.
	 */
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

	/**
	 * Saves contact to the app database and attaches the notes written before the first save.
	 */
	private void saveContactInApp() {
		Analytics.logEvent("SyncServicesScreen", "SAVETOAPP", "SELECTED", "");
		// The stored contact name is taken from the name object each time.
		contact.setContactName(contact.getName().getName());
		dataHandler.saveContact(contact);
		if(!unsavedNotes.isEmpty())
		{
			// Each unsaved note is tied to the now-saved contact and stored again.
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

	/**
	 * Saves a new contact locally and sends it to serviceType through the sync SDK.
	 */
	private void saveContactInCloud(int serviceType) {
		// validateForCustomFields(true) also copies the custom-field values onto contact before
		// saving.
		if (!validateForCustomFields(true)) {
			showAlert(getMissingRequiredFieldsAlertMessage(), cFView);
			return;
		}
		setCRMType(contact, serviceType);
		// Offline only shows a toast; the contact is still saved locally and handed to the SDK.
		if(!isOnline()) {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		// The text "No Account", in any case, adds no Account.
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
		if(!TextUtils.isEmpty(accountOwner)){
			contact.setContactOwner(accountOwner);
		}
		else{
			contact.setContactOwner("");
		}
		contact.setContactName(contact.getName().getName());
		// These flags mark the record as waiting for sync before it is saved.
		contact.setToBeSynced(true);



		contact.setSynced(false);
		contact.setRecordSynced(false);

		dataHandler.saveContact(contact);

		Log.d("EditContact", "contact sync started to " + getNameForService(serviceType));
		// Success finishes with contactsynced. On failure showAlertForTheFailure finishes with
		// contactsaved false after either button.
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

	/**
	 * A stored raw contact id means the contact is already in the address book, so it is updated;
	 * otherwise it is inserted.
	 */
	private void saveContactToPhone() {
		if (!TextUtils.isEmpty(contact.getRawContactId())) {
			updateContactToAddressBook();
		} else {
			insertContacttoAddressBook();
		}
	}

    static FrameLayout getTagAreaContainer(EditContactActivity activity) {
        return activity.tagAreaContainer;
    }

    static LinearLayout getAddContactForm(EditContactActivity activity) {
        return activity.addContactForm;
    }


    static NavigationComponent getAddNotesView(EditContactActivity activity) {
        return activity.addNotesView;
    }

    static List<String> getTags(EditContactActivity activity) {
        return activity.tags;
    }


    /**
     * Both buttons finish with RESULT_OK and contactsaved false, so the caller learns the contact
     * was not saved to the service.
     */
    private void showAlertForTheFailure(String msg) {
        new BCRAlert(EditContactActivity.this, R.string.app_title, R.string.syncerror_message, R.string.ok_capt,
                R.string.cancel_capt,
                new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        getIntent().putExtra("contactsaved", false);
                        setResult(RESULT_OK, getIntent());
                        EditContactActivity.this.finish();
                    }

                    @Override
                    public void onNo() {
                        getIntent().putExtra("contactsaved", false);
                        setResult(RESULT_OK, getIntent());
                        EditContactActivity.this.finish();
                    }
                });

    }

    /**
     * Saves an edited contact locally and, when it belongs to a service, syncs it again.
     */
    private void updateContactInCloud() {
        if (!isOnline()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        // Computed before the fields below change, from the contact's service markers.
        boolean isSavedOnCloud = isSavedOnCloud();
        if (sfaccountname != null && !TextUtils.isEmpty(sfaccountname) && !sfaccountname.equalsIgnoreCase("No Account")) {
            Account account = new Account(sfaccountname);
            if (sfaccountid != null && !TextUtils.isEmpty(sfaccountid)) {
                account.setSFAccountId(sfaccountid);
            } else if (isnewsfaccount) {
                account.setNewSFAccount(true);
            }
            contact.getAccount().add(account);
        }
        contact.setContactName(contact.getName().getName());
        // Only a contact tied to a service is marked for sync; others are saved locally and the
        // screen finishes.
        if (isSavedOnCloud) {
            contact.setToBeSynced(true);
            contact.setSynced(false);
            contact.setRecordSynced(false);
        }
        dataHandler.saveContact(contact);

        if (isSavedOnCloud) {
            Log.d("EditContact", "update contact sync started");
            // Success finishes with contactsynced; failure shows the sync error alert, which
            // finishes the screen.
            CardScanSyncSDK.Companion.getInstance(this).createOrUpdateContact(contact.getCid(), new APIContactAdapter() {

                @Override
                public void onProgress(long totalBytes, long uploadedBytes, boolean isUploadDone) {
                    Log.d("EditContact", "update contact sync in progress");
                }

                @Override
                public void onSuccess(APIContactResponse response) {
                    Log.d("EditContact", "update contact sync success");
                    getIntent().putExtra("contactsynced", true);
                    hideLoading();
                    setResult(RESULT_OK, getIntent());
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Log.d("EditContact", "update contact sync failed errorCode : " + errorCode + " msg : " + msg);
                    hideLoading();
                    EditContactActivity.showAlertForTheFailureFor(EditContactActivity.this, msg);

                }
            });
        } else {
            Log.d("EditContact", "contact updated in local");
            hideLoading();
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Removes the first occurrence of cardText from the card text, together with the character
     * before it, and appends "," plus repString. Example: "Acme,Bob,Sales" with "Bob" and "x"
     * becomes "Acme,Sales,x".
     */
    private void updateContactOtherText(String cardText, String repString) {
        String otherText = contact.getCardAsText();
        int index = otherText.indexOf(cardText);
        if (index != -1) {
            int prev = index - 1;
            String temp;
            // At index 0 or 1 no preceding character is dropped.
            if (prev > 0) {
                temp = otherText.substring(0, index - 1);
            } else {
                temp = otherText.substring(0, index);
            }
            otherText = temp + otherText.substring(index + cardText.length(), otherText.length()) + "," + repString;
            contact.setCardAsText(otherText);
        }
    }

    /**
     * Starts recognition of a back-card image; the result returns as case 15.
     */
    private void startRecognitionActivityForBackSide(String path) {
        if (path == null || TextUtils.isEmpty(path)) return;
        Intent intent = new Intent(this, BusinessCardExtractionActivity.class);
        // The same path serves as both the full image and the preview.
        intent.putExtra(BusinessCardExtractionActivity.EXTRA_ORIGINAL_IMAGE_PATH, path);
        intent.putExtra(BusinessCardExtractionActivity.EXTRA_PREVIEW_IMAGE_PATH, path);
        intent.putExtra(BusinessCardExtractionActivity.EXTRA_CARD_REQUEST_TYPE, "BackCard");
        startActivityForResult(intent, 15);
        // Set so that the reloaded form keeps the lead rows for an unsaved contact.
        isBackCard = true;
    }

    /**
     * For an input whose normalized form is a'b, the result is %a''b%: sqlEscapeString doubles the
     * quote and wraps it in single quotes, which are then removed.
     */
    private String sqlEscapedString(String str) {
        // Let the library generate the SQL compatible string (will give a string with single quotes around it)
        String rawEscapedValue = DatabaseUtils.sqlEscapeString("%" + BCRUtil.normalizeString(str.trim()) + "%");
        // Get rid of the single quotes inserted by the utility
        return rawEscapedValue.substring(1, rawEscapedValue.length() - 1);
    }

    /**
     * Alert for a growable pane; OK focuses the row at position, and either button hides loading.
     */
    private void showAlert(String msg, final int position, final GrowableFormPane view) {
        new BCRAlert(this, "", msg,
                getResources().getString(R.string.ok_capt), "",
                new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        if (view != null) {
                            view.requestEditTextFocus(position);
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
     * Applies a service chosen on this screen to the form.
     */
    private void setServiceTypeForContactAndRenderUi(int serviceType) {
        BCRTextView textView = (BCRTextView) findViewById(R.id.save_textview);
        // Any chosen service turns the "next" caption back into save.
        if (serviceType > 0) {
            textView.setText(getResources().getString(R.string.save_capt));
        }
        selectedServicetype = serviceType;
        // Service 1 or 2 turns on isZohoCRMService; nothing here turns it off.
        if (serviceType == 2 || serviceType == 1) {
            isZohoCRMService = true;

        }

        // Service 5 makes the company field show as required.
        if (serviceType == 5) {
            companyPane.showCompanyMandatoryView();
        }
        if (isZohoCRMService) {
            eventPane.setVisibility(View.VISIBLE);
            leadOnlyPane.setVisibility(View.VISIBLE);

            // For service 2 only the lead source row is kept: rows are removed from the end while
            // more than one remains.
            if (serviceType == 2) {
                if (leadOnlyPane.size() > 1) {
                    while (leadOnlyPane.size() > 1) {
                        leadOnlyPane.removeFormItemAtIndex(leadOnlyPane.size() - 1);
                    }
                }
            }
            addNotesView.setVisibility(View.VISIBLE);
            // Maps the service to its CRM type for the defaults: 1 gives 2 and any other service
            // gives 1.
            int serviceTypeForDefaultVal = serviceType;
            if (serviceTypeForDefaultVal != 1) {
                serviceTypeForDefaultVal = 1;
            } else {
                serviceTypeForDefaultVal = 2;
            }
            initializeDefaultValuesForCRMFields(serviceTypeForDefaultVal);
        } else {
            eventPane.setVisibility(View.GONE);
            leadOnlyPane.setVisibility(View.GONE);
            addNotesView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes default lead source, status and industry from the database onto contact and the lead
     * rows.
     */
    private void setDefaultValuesFromDBForCRMFields(int serviceForDefaultVal, Long defaultAccountId) {
        Industry defaultIndustry = getDefaultIndustry(defaultAccountId);
        // The second argument asks for the Leads default when the type is 2.
        LeadSource defaultLeadSource = getDefaultLeadSource(defaultAccountId, serviceForDefaultVal == 2);
        LeadStatus defaultLeadStatus = getDefaultLeadStatus(defaultAccountId);
        if (defaultLeadSource != null) {
            contact.setLeadSource(defaultLeadSource);
            DraggableEditText edittext = (DraggableEditText) leadOnlyPane.getEditTextList().get(0);
            edittext.setText(defaultLeadSource.getOptionName());

        }
        // Status and industry rows exist only for Leads, so type 1 sets only the source.
        if (serviceForDefaultVal == 2) {
            if (defaultIndustry != null) {
                contact.setIndustry(defaultIndustry);
                DraggableEditText edittext = (DraggableEditText) leadOnlyPane.getEditTextList().get(2);
                edittext.setText(defaultIndustry.getOptionName());
            }
            if (defaultLeadStatus != null) {
                contact.setLeadStatus(defaultLeadStatus);
                DraggableEditText edittext = (DraggableEditText) leadOnlyPane.getEditTextList().get(1);
                edittext.setText(defaultLeadStatus.getOptionName());
            }
        }
        // Ends by refreshing the custom-field view for the same type.
        checkForCustomFieldsView(serviceForDefaultVal);
    }

    /**
     * Rebuilds the collapsed tag row starting at the given tag index.
     */
    private void setUpCollapsedDragBar(int contactType) {
        // The old tags are detached from dragArea before being dropped, so stale tags stop
        // listening to drags.
        if (collapsedSmartView != null) {
            List<DraggableTag> tags = collapsedSmartView.getTagsList();
            for (DraggableTag tag : tags) {
                tag.removeDragListener(dragArea);
            }
        }
        collapsedDragBar.removeAllViews();
        // Smart View
        collapsedSmartView = new SmartLayout(this, contactType, tags, dragArea, (getDisplayWidth() - dpToPx(50)), dpToPx(30), 5, 0, dpToPx(30), editShadow);
        collapsedDragBar.addView(collapsedSmartView);

    }

    /**
     * Opens the photo source screen with only the options that apply; the choice returns as case
     * 17.
     */
    private void startImageSourceActivity() {
        Intent intent = new Intent(EditContactActivity.this, ImageSourceActivity.class);
        if (!TextUtils.isEmpty(getTwitterId()))
            intent.putExtra("twitter", true);
        // Delete is offered when contact has a thumbnail path or one was set in this session.
        if (!TextUtils.isEmpty(contact.getContactThumbImagePath()) || thumbimageset)
            intent.putExtra("deletephoto", true);
        // Editing is offered only when the unedited front card path is known.
        if (!TextUtils.isEmpty(contact.getOriginalFrontCardPath())) {
            intent.putExtra("editPhoto", true);
        }
        startActivityForResult(intent, 17);
        slideFromBottom();
    }

    /**
     * Fills the empty front-card name and address from the back card, and opens the conflict
     * screen for the rest.
     */
    private boolean showFieldConflictScreen() {
        Name alternateNameObj = dataHandler.getBackSideCardName(RecognitionService.businessCardResult);
        interchangeNameForJapan(alternateNameObj);
        Address alternateAddressObj = dataHandler.getBackSideCardAddress(RecognitionService.businessCardResult);
        if (alternateNameObj != null || alternateAddressObj != null) {
            String frontFname = contact.getName().getFname();
            String frontLname = contact.getName().getLname();
            String backFname = null;
            String backLname = null;
            String frontAddress = null;
            String backAddress = null;
            if (alternateNameObj != null) {
                backFname = alternateNameObj.getFname();
                backLname = alternateNameObj.getLname();
            }
            if (contact.getAddress().size() > 0) {
                frontAddress = contact.getAddress().get(0).getFullAddress();
            }
            if (alternateAddressObj != null) {
                backAddress = alternateAddressObj.getFullAddress();
            }
            // A back card with no name and no address leaves the contact as it is.
            if ((backFname == null || TextUtils.isEmpty(backFname)) && (backLname == null || TextUtils.isEmpty(backLname)) && (backAddress == null || TextUtils.isEmpty(backAddress))) {
                return false;
            } else {
                int valueSetCount = 0;
                if ((frontFname == null || TextUtils.isEmpty(frontFname)) && (backFname != null && !TextUtils.isEmpty(backFname))) {
                    contact.getName().setFname(backFname);
                    valueSetCount++;
                }
                if ((frontLname == null || TextUtils.isEmpty(frontLname)) && (backLname != null && !TextUtils.isEmpty(backLname))) {
                    contact.getName().setLname(backLname);
                    valueSetCount++;
                }
                if ((frontAddress == null || TextUtils.isEmpty(frontAddress)) && (backAddress != null && !TextUtils.isEmpty(backAddress))) {
                    contact.getAddress().add(alternateAddressObj);
                    valueSetCount++;
                }
                // When all three were filled automatically there is nothing to choose, so no
                // screen opens.
                if (valueSetCount == 3) {
                    return false;
                } else {
                    // Kept so that case 16 can apply the back address if the user picks it.
                    backCardAddressObj = alternateAddressObj;
                    Log.d("EditContact", "Back Card conflicts");
                    Intent intent = new Intent(this, FieldConflictActivity.class);
                    intent.putExtra("fcardFname", frontFname);
                    intent.putExtra("bcardFname", backFname);
                    intent.putExtra("fcardLname", frontLname);
                    intent.putExtra("bcardLname", backLname);
                    intent.putExtra("fcardaddress", frontAddress);
                    intent.putExtra("bcardaddress", backAddress);
                    startActivityForResult(intent, 16);
                    slideFromBottom();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the camera to take a thumbnail photo into a new temporary file.
     */
    private void startPhoneCamera() {
        try {
            AppLockPreferences pref = new AppLockPreferences(EditContactActivity.this);
            // Flags the coming camera launch in AppLockPreferences as an event from the app
            // itself.
            pref.setEventFromApp(true);
            // thumbNailName is set inside this call; case 0 uses it for the square thumbnail.
            File imagePath = File.createTempFile(thumbNailName = RandomUtil.randomstring(), ".jpg", storageUtils.getProfilePicStoringDir());
            // FileProvider needs an authority that matches a provider declared for the app.
            Uri uriForFile = FileProvider.getUriForFile(this, "com.zoho.android.cardscanner.provider", imagePath);
            thumbImagePath = "file:" + imagePath.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs focusChangeListener on each growable-pane field.
     */
    private void setOnFocusListenersForGrowablePane(List<GrowableFormPane.FieldHolder> fieldViews) {

        for (GrowableFormPane.FieldHolder holder : fieldViews) {
            holder.getEditText().setOnFocusChangeListener(focusChangeListener);
        }

    }

    /**
     * Installs focusChangeListener on each static-pane field.
     */
    private void setOnFocusListenersForStaticPane(List<DraggableEditText> editTexts) {

        for (DraggableEditText editText : editTexts) {
            editText.setOnFocusChangeListener(focusChangeListener);
        }

    }

    /**
     * Rebuilds tags and pager pages from contact's card text.
     */
    private void setUpTags() {
        new AsyncSetupTags().execute();
    }


    /**
     * The adapter is always cleared; pages are set only when there are any, with forced
     * recreation.
     */
    private void setViewPagerAdapter() {
        mAdapter.clear();
        if (viewsToSet.size() > 0) {
            mAdapter.setForceReCreate(true);
            mAdapter.setViews(viewsToSet);
        }
    }

    /**
     * Opens the photo change pane by rotating it from -90 degrees to 0 over 300 ms.
     */
    private void showChangePane() {
        isChangePanelShown = true;
        ViewHelper.setRotation(changePanel, -90);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(changeOptions, "rotation", 90),
                ObjectAnimator.ofFloat(changePanel, "rotation", 0)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The Twitter button shows only when a handle is entered.
                View view = findViewById(R.id.twitter_btn_panel);
                if (TextUtils.isEmpty(accessTwitterId(EditContactActivity.this))) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                ViewHelper.setAlpha(getPicOptionsPane(EditContactActivity.this), 1);
                // Zero-duration animators set the options pane to the display width and the empty
                // area to dpToPx(80) at once.
                ObjectAnimator.ofInt(getPicOptionsPane(EditContactActivity.this), "width", getDisplayWidth()).setDuration(0).start();
                ObjectAnimator.ofInt(changePaneEmptyArea, "width", dpToPx(80)).setDuration(0).start();
            }
        });
        set.setDuration(300).start();
    }

	/**
	 * Updates the device address book rows of a contact inserted earlier.
	 */
	private void updateContactToAddressBook() {

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		String rawContactId = contact.getRawContactId();
		// The name row is chosen by raw contact id and mimetype.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID+"=? AND "+ContactsContract.Data.MIMETYPE+"=?", new String[] {rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,  contact.getName().getName())
				.build());

		String job= "", orgname= "";
		if(contact.getJob()!=null && contact.getJob().size() > 0)
			job=contact.getJob().get(0).getJob();
		if((contact.getCompany() != null) && (contact.getCompany().size()>0))
			orgname=contact.getCompany().get(0).getName();
		// The organization row is updated only when title or company has text; a raw contact
		// without that row is left unchanged.
		if((job!=null && !job.isEmpty()) || (orgname!=null && !orgname.isEmpty())) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, orgname)
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, job)
					.withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());
		}
		// Existing phone rows in insertion order, so each stored phone updates its own row.
		List<Long> phoneRowIds = new ArrayList<>();
		try {
			phoneRowIds = dataRowIds(rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int phoneRow = 0;
		for(Phone phone : contact.getPhone()) {
			ArrayList<ContentProviderOperation> phoneOps = new ArrayList<>();
			// 1 is the device's home type, kept when the category matches no case.
			int phoneType=1;
			// Maps the app's phone category to the ContactsContract phone type: 0 to home (1), 1
			// to work fax (4), 2 to mobile (2), 3 to other (7). Any other category keeps the home
			// default.
			switch(phone.getCategory()) {
				case 0: phoneType=1;
					break;
				case 1: phoneType=4;
					break;
				case 2: phoneType=2;
					break;
				case 3: phoneType=7;
					break;
			}
			// New phones are inserted in the main batch and lose their new flag, so a later save
			// updates them instead.
			if(phone.isNewField())
			{
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, Integer.parseInt(rawContactId))
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhone())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
						.build());
				phone.setNewField(false);
			}
			else if(phoneRow < phoneRowIds.size()){

				// An existing phone updates its own row, in row order. Each one runs in its own
				// batch right away; a failure is only printed, and these updates stay applied even
				// if the main batch later fails.
				phoneOps.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data._ID+"=?", new String[] {String.valueOf(phoneRowIds.get(phoneRow++))})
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
		// Existing email rows in insertion order, so each stored email updates its own row.
		List<Long> emailRowIds = new ArrayList<>();
		try {
			emailRowIds = dataRowIds(rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int emailRow = 0;
		for(int i = 0; i < contact.getEmail().size() ; i++) {
			// The first email by position, counting null or deleted entries, is stored as work and
			// the rest as other. An existing email's update matches its own row, in row order.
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
				else if(emailRow < emailRowIds.size()){
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
							.withSelection(ContactsContract.Data._ID+"=?", new String[] {String.valueOf(emailRowIds.get(emailRow++))})
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getEmail())
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
							.build());
				}
			}
		}
		// Only the first address is written, as an update; a raw contact without a postal row gets
		// none.
		if(contact.getAddress().size()>0){
			Address address = contact.getAddress().get(0);
			// An empty country falls back to the default country.
			String country = "";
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
	 * Copies every pane into contact and checks it; returns true only when the save can go on.
	 */
	private boolean validateAndCollectData(boolean isSave) {

		// With isSave false no thumbnail work, alerts or merges happen, but an empty last name
		// still returns false before any other field is copied.
		if(isSave) {
			if(thumbImageDeleted) {
				thumbImageDeleted = false;
				// Removing a stored photo for a CRM contact needs an organization; when none is
				// known it is found or chosen (case 30), and deleteUserThumb runs once it is set.
				boolean organizationExist = ((isZohoCRMService ||isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0);
				if(organizationExist) {
					OrganizationListener listener = new OrganizationListener() {
						@Override
						public void onOrgRetrieveSuccess(ArrayList<Organization> orgs, int requestCode) {
							if(orgs.size()==1) {
								Long org=orgs.get(0).getOrganizationID();
								if(org!=0) {
									accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(org);
									contact.setOrgId(org);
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
				// Marked unsynced right away, even while the organization lookup may still be
				// running.
				contact.setPhotoSynced(false);
			}
			if(thumbImageChanged) {
				thumbImageChanged = false;
				// A changed photo also needs the organization resolved; the new path is set on
				// contact immediately.
				boolean organizationExist = ((isZohoCRMService ||isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0);
				if(organizationExist) {
					OrganizationListener listener = new OrganizationListener() {
						@Override
						public void onOrgRetrieveSuccess(ArrayList<Organization> orgs, int requestCode) {

							if(orgs.size()==1) {
								Long org=orgs.get(0).getOrganizationID();
								if(org!=0) {
									accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(org);
									contact.setOrgId(org);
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
		// Index 1 is the last name, which is required.
		txt = (editTextList!=null && editTextList.size()>0)?editTextList.get(1):null;
		if (txt == null || txt.getText() == null || TextUtils.isEmpty(txt.getText().toString().trim())) {
			// The alert is shown only when saving and the field exists; otherwise false is
			// returned with no message.
			if(isSave && txt != null && txt.getText() != null) showAlert(getResources().getString(R.string.lastnameempty_alert), txt);
			return false;
		} else {
			if (contact.getName() == null) { contact.setName(new Name()); }

			editTextList = personalPane.getEditTextList();
			for (int j = 0; j < editTextList.size(); j++) {
				txt = editTextList.get(j);
				if (txt == null || txt.getText() == null) continue;

				// '<' and '>' are removed from name, title, company, phone and address text.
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

			// Rows line up with stored jobs by index. A stored job whose row is blank is marked
			// deleted, not removed; text beyond the stored list becomes new jobs. Example: two
			// stored jobs and three rows with row 1 blank: job 1 is deleted and row 2 is added
			// with order 2.
			if (contact.getJob().size() > j) {
				if(TextUtils.isEmpty(value))
					contact.getJob().get(j).setDeleted(true);
				else {
					contact.getJob().get(j).setJob(value);
					contact.getJob().get(j).setOrder(j);
					contact.getJob().get(j).setDeleted(false);
				}
			} else if (!TextUtils.isEmpty(value)) {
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
			// Only row 0 decides whether the company counts as empty.
			if(!TextUtils.isEmpty(value) && (j==0))
				companyEmpty=false;
			if(value!=null)
				value=value.replaceAll("<","").replaceAll(">","");
			// Companies follow the same index rule as jobs.
			if (contact.getCompany().size() > j) {
				if(TextUtils.isEmpty(value))
					contact.getCompany().get(j).setDeleted(true);
				else {
					contact.getCompany().get(j).setName(value);
					contact.getCompany().get(j).setOrder(j);
					contact.getCompany().get(j).setDeleted(false);
				}
			} else if (!TextUtils.isEmpty(value)) {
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
			// Focus goes to the first company row.
			showAlert(getResources().getString(R.string.companyempty_alert), editTextList.get(0));
			return false;
		}

		List<FieldHolder> phoneEditTextList = phonePane.getEditTextList();

		for (int j = 0; j < phoneEditTextList.size(); j++) {
			txt = phoneEditTextList.get(j).getEditText();
			if (txt == null || txt.getText() == null) continue;
			String value = txt.getText().toString();
			if(value != null)
				value = value.replaceAll("<","").replaceAll(">","");

			if (contact.getPhone().size() > j) {
				// A phone row that was dragged to delete, or left blank, marks the stored phone
				// deleted.
				if( (phoneEditTextList.get(j).isDeleted()) || TextUtils.isEmpty(value) )
					contact.getPhone().get(j).setDeleted(true);
				else {
					contact.getPhone().get(j).setPhone(value);
					contact.getPhone().get(j).setOrder(j);
					contact.getPhone().get(j).setDeleted(false);
				}
			} else {
				if( (!phoneEditTextList.get(j).isDeleted()) && !TextUtils.isEmpty(value) ) {
					// A new phone takes its category from its row label: phone 0, mobile 2, fax 1,
					// other 3, checked in that order with the first match used. A row without a
					// label is not added.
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
				// All whitespace is removed from emails, inside the address too.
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

		// Each email from getLiveEmail is validated. For an invalid one, mainIndex becomes the
		// last row whose text equals it, so the alert focuses that row.
		boolean anyInvalidEmail = false;
		int mainIndex = 0;
		for(Email email : contact.getLiveEmail())
		{
			// A null email is checked as "".
			String emailId =  (email==null)?"":email.getEmail();
			if(!validateEmail(emailId))
			{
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
			
			// Websites follow the same index rule. A new website keeps the row text untrimmed,
			// while an updated one is trimmed.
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
		// Edits go into the first stored address in place. A new Address is added only when street
		// or city has text; for example, only a zip code adds nothing.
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
		// A handle of one character or less, such as a bare "@", clears the stored uid instead of
		// saving it.
		txt = (editTextList!=null)?editTextList.get(0):null;
		
		if(txt!=null && txt.getText()!=null && txt.getText().toString().length() > 1) {
			if (contact.getSocial().size() == 0) 
				contact.getSocial().add(new Social(txt.getText().toString().replace("@",""), "Twitter"));
			else
				contact.getSocial().get(0).setUid(txt.getText().toString().replace("@",""));
			
		} else {
			if (contact.getSocial().size() > 0)
				contact.getSocial().get(0).setUid("");
		}


		// validateForCustomFields runs even when not saving, so the custom-field values are copied
		// onto contact either way.
		if((cFView != null && !validateForCustomFields(true)) && isSave) {
			showAlert(getMissingRequiredFieldsAlertMessage(), cFView);
			return false;
		}

		// Every non-deleted email, including new ones, is checked against other contacts. The
		// first hit starts a merge and returns false, and the merge path saves the contact itself.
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

    /**
     * Returns false only when a required custom field is empty; a null cFView passes.
     */
    private boolean validateForCustomFields(boolean isAdd) {
        if (cFView != null) {
            if (cFView.isRequiredCFEmpty()) {
                return false;
            } else {
                // With isAdd the contact's custom field list is rebuilt, reusing the stored
                // ContactCustomField for each field id when there is one, or making a new one.
                if (isAdd) {
                    List<CustomField> cFieldFList = cFView.getCustomFieldsFList();
                    List<ContactCustomField> cFieldList = new ArrayList<>();
                    for (CustomField cf : cFieldFList) {
                        ContactCustomField ccf = getContactCustomField(cf.getFieldId(), contact.getCid());
                        if (ccf != null) {
                            ccf.setFieldName(cf.getFieldName());
                            ccf.setFieldLabel(cf.getFieldLabel());
                            ccf.setFieldValues(cf.getFieldValues());
                            ccf.setFieldType(cf.getFieldType());
                            ccf.setLookupDisplayValue(cf.getLookupDisplayValue());
                            cFieldList.add(ccf);
                        } else {
                            ccf = new ContactCustomField();
                            ccf.setFieldName(cf.getFieldName());
                            ccf.setFieldLabel(cf.getFieldLabel());
                            ccf.setFieldId(cf.getFieldId());
                            ccf.setFieldValues(cf.getFieldValues());
                            ccf.setFieldType(cf.getFieldType());
                            ccf.setLookupDisplayValue(cf.getLookupDisplayValue());
                            cFieldList.add(ccf);
                        }
                    }
                    contact.setCustomField(cFieldList);
                }
            }
        }
        return true;
    }

    static ImageView getBackCardView(EditContactActivity activity) {
        return activity.backCardView;
    }

    static ImageView getThumbImage(EditContactActivity activity) {
        return activity.thumbImage;
    }

    static CustomFieldsView getCFView(EditContactActivity activity) {
        return activity.cFView;
    }

    static boolean isThumbImageDeleted(EditContactActivity activity) {
        return activity.thumbImageDeleted;
    }

    static BCRTextView getCFVisibilityBtn(EditContactActivity activity) {
        return activity.cFVisibilityBtn;
    }

    static StaticFormPane getTitlePane(EditContactActivity activity) {
        return activity.titlePane;
    }

    static FrameLayout getCFieldItemContainer(EditContactActivity activity) {
        return activity.cFieldItemContainer;
    }

    static Handler getTwitterHandlerForEditText(EditContactActivity activity) {
        return activity.twitterHandlerForEditText;
    }

    /**
     * Request 1: case 1 turns the picked image into a circular thumbnail.
     */
    public void choosePhotoFromGallery() {
        hidePhotoChangeOption();
        startActivityForResult(PhotoPicker.createImagePickerIntent(), 1);
    }

    /**
     * Closes the photo options, first closing the change pane when it is open.
     */
    public void hidePhotoChangeOption() {
        Handler.Callback callBack = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // With no thumbnail, the options pane shrinks to dpToPx(130) and fades out.
                // Otherwise the buttons slide back and fade.
                if (isContactThumbDefault(EditContactActivity.this) == true) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofInt(getPicOptionsPane(EditContactActivity.this),
                                    "width", dpToPx(110 + 20)),
                            ObjectAnimator.ofInt(changePaneEmptyArea, "width", 0),
                            ObjectAnimator.ofFloat(getPicOptionsPane(EditContactActivity.this), "alpha", 0.0f));
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            changBtn.setEnabled(false);
                            getDeleteBtn(EditContactActivity.this).setEnabled(false);
                            accessTakePhotoBtn(EditContactActivity.this).setEnabled(false);
                            getGalleryBtn(EditContactActivity.this).setEnabled(false);
                        }
                    });
                    set.start();
                } else {
                    // A photo deleted in this session makes the thumbnail count as default again.
                    if (isThumbImageDeleted(EditContactActivity.this))
                        setContactThumbDefault(EditContactActivity.this, true);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(changBtn, "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getDeleteBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getGalleryBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(accessTakePhotoBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(changBtn, "alpha", 0.0f),
                            ObjectAnimator.ofFloat(accessTakePhotoBtn(EditContactActivity.this), "alpha", 0.0f),
                            ObjectAnimator.ofFloat(getDeleteBtn(EditContactActivity.this), "alpha", 0.0f),
                            ObjectAnimator.ofFloat(getGalleryBtn(EditContactActivity.this), "alpha", 0.0f));
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            changBtn.setEnabled(false);
                            getDeleteBtn(EditContactActivity.this).setEnabled(false);
                            accessTakePhotoBtn(EditContactActivity.this).setEnabled(false);
                            getGalleryBtn(EditContactActivity.this).setEnabled(false);
                        }
                    });
                    set.start();
                }
                return false;
            }
        };
        Handler h = new Handler(callBack);
        // When the change pane is open, it is closed first and the handler runs afterwards
        if (isChangePanelShown) {
            hideChangePane(h);
        } else
            h.sendEmptyMessage(0);
    }

    /**
     * Clears the thumbnail on screen and in contact only. The files are removed at save by
     * deleteUserThumb, so backing out keeps them.
     */
    public void deletePhoto() {
        hidePhotoChangeOption();
        thumbImageDeleted = true;
        thumbimageset = false;
        thumbImage.setImageResource(R.drawable.no_thumbnail);
        if (contact != null) {
            // The old path is remembered before contact's path is emptied.
            if (!TextUtils.isEmpty(contact.getContactThumbImagePath()))
                deletedThumbPath = contact.getContactThumbImagePath();
            contact.setContactThumbImagePath("");
            contact.setPhotoSynced(false);
        }
    }

    /**
     * Deletes the thumbnail files and asks the service to remove the photo.
     */
    public void deleteUserThumb() {
        if (contact != null) {
            // Uses the contact's current path, or the path remembered by deletePhoto when the
            // current one is already empty.
            String thumbPath = TextUtils.isEmpty(contact.getContactThumbImagePath()) ? deletedThumbPath : contact.getContactThumbImagePath();
            if (!TextUtils.isEmpty(thumbPath)) {
                storageUtils.deleteImage(thumbPath);
                storageUtils.deleteSquareThumb(thumbPath);
                contact.setContactThumbImagePath("");
                deletedThumbPath = null;
                new AccountUtil(this);
                // Offline, only the local files are removed.
                if (isOnline()) {
                    CardScanSyncSDK.Companion.getInstance(this).deletePhotoFromCRM(contact.getCid(), null);
                }
            }
        }
    }

    /**
     * A new contact that was not scanned slides down; every other case slides right. The keyboard
     * is hidden using the first name field's window token.
     */
    @Override
    public void finish() {
        super.finish();
        android.util.Log.d("ActivityCycle", "finish");
        if (contactId == -1 && !isScannedResult)
            slideToBottom();
        else
            slideToRight();
        if (personalPane != null && personalPane.getEditTextList().size() > 0)
            inputManager.hideSoftInputFromWindow(
                    ((DraggableEditText) personalPane.getEditTextList().get(0)).getWindowToken(), 0);
    }


    public String getDefaultCountry() {
        return defaultCountry;
    }

    public SettingsUtil getSettingsUtil() {
        if (settingsUtil == null)
            settingsUtil = new SettingsUtil(this);
        return settingsUtil;
    }

    protected void hideLoading() {
        loadingPanel.setVisibility(View.GONE);

    }

    /**
     * Merges oldContact's companies, emails, jobs, websites and phones into contact and returns
     * contact.
     */
    public Contact mergeContact(Contact contact, Contact oldContact) {
        int order = 1;
        // Each old entry whose value matches a new entry, ignoring case, is marked deleted. The
        // others get orders counted from the new list's size plus one, renumbered on each pass of
        // the outer loop.
        if (contact.getCompany().size() > 0 && oldContact.getCompany().size() > 0) {
            order = contact.getCompany().size() + 1;
            for (Company c1 : contact.getCompany()) {
                if (c1 != null) {
                    if (c1.getName() != null) {
                        for (Company c2 : oldContact.getCompany()) {
                            if (c2 != null) {
                                if (c2.getName() != null) {
                                    if (c2.getName().equalsIgnoreCase(c1.getName())) {
                                        c2.setDeleted(true);
                                    } else {
                                        c2.setOrder(order);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        // All old entries are then appended, the deleted ones included, so saving records the
        // deletions.
        contact.getCompany().addAll(oldContact.getCompany());
        if (contact.getEmail().size() > 0 && oldContact.getEmail().size() > 0) {
            order = contact.getEmail().size() + 1;
            for (Email e1 : contact.getEmail()) {
                if (e1 != null) {
                    if (e1.getEmail() != null) {
                        for (Email e2 : oldContact.getEmail()) {
                            if (e2 != null) {
                                if (e2.getEmail() != null) {
                                    if (e2.getEmail().equalsIgnoreCase(e1.getEmail())) {
                                        e2.setDeleted(true);
                                    } else {
                                        e2.setOrder(order);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        contact.getEmail().addAll(oldContact.getEmail());
        if (contact.getJob().size() > 0 && oldContact.getJob().size() > 0) {
            order = contact.getJob().size() + 1;
            for (Job j1 : contact.getJob()) {
                if (j1 != null) {
                    if (j1.getJob() != null) {
                        for (Job j2 : oldContact.getJob()) {
                            if (j2 != null) {
                                if (j2.getJob() != null) {
                                    if (j2.getJob().equalsIgnoreCase(j1.getJob())) {
                                        j2.setDeleted(true);
                                    } else {
                                        j2.setOrder(order);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        contact.getJob().addAll(oldContact.getJob());
        if (contact.getWebsite().size() > 0 && oldContact.getWebsite().size() > 0) {
            order = contact.getWebsite().size() + 1;
            for (Website w1 : contact.getWebsite()) {
                if (w1 != null) {
                    if (w1.getSite() != null) {

                        for (Website w2 : oldContact.getWebsite()) {
                            if (w2 != null) {
                                if (w2.getSite() != null) {

                                    if (w2.getSite().equalsIgnoreCase(w1.getSite())) {
                                        w2.setDeleted(true);
                                    } else {
                                        w2.setOrder(order);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        contact.getWebsite().addAll(oldContact.getWebsite());
        if (contact.getPhone().size() > 0 && oldContact.getPhone().size() > 0) {
            order = contact.getPhone().size() + 1;
            for (Phone p1 : contact.getPhone()) {
                if (p1 != null) {
                    if (p1.getPhone() != null) {
                        for (Phone p2 : oldContact.getPhone()) {
                            if (p2 != null) {
                                if (p2.getPhone() != null) {
                                    // Phones count as the same only when both category and number
                                    // match.
                                    if (p2.getCategory() == p1.getCategory() && p2.getPhone().equalsIgnoreCase(p1.getPhone())) {
                                        p2.setDeleted(true);
                                    } else {
                                        p2.setOrder(order);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        contact.getPhone().addAll(oldContact.getPhone());
        return contact;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Dispatches by request code. super.onActivityResult runs after every case except the
        // early returns in 12, 18 and 1000.
        switch (requestCode) {
          case 19:
              // Account list result: stores the name, id and new-account flag and shows the name.
              // The pane's click is allowed again whenever the result is OK.
              if (resultCode == RESULT_OK) {
                  if (data != null) {
                      sfaccountname = data.getStringExtra("selectedsfaccountname");
                      sfaccountid = data.getStringExtra("selectedsfaccountid");
                      isnewsfaccount = data.getBooleanExtra("isnewsfaccount", false);
                      if (accountPane != null) {
                          accountPane.changeSFAccount(sfaccountname);
                      }
                  }
                  if (accountPane != null) {
                      accountPane.allowListenerClick();
                  }
              }
              break;

            case 21:
                if (resultCode == RESULT_OK) {
                    // Industry result: -1 clears the row but leaves the contact's stored industry
                    // as it was.
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        Industry retIndustry = getIndustryForId(intentresult);
                        contact.setIndustry(retIndustry);
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(2)).setText(retIndustry.getOptionName());
                    } else {
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(2)).setText("");
                    }
                    // Saved right away; checkCustomFields with 1047 can only refresh the
                    // custom-field view.
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;
            case 22:
                if (resultCode == RESULT_OK) {
                    // Lead source result, handled like industry but in lead row 0.
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        LeadSource retLeadSource = getLeadSourceForId(intentresult);
                        contact.setLeadSource(retLeadSource);
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(0)).setText(retLeadSource.getOptionName());
                    } else {
                        ((DraggableEditText) leadOnlyPane.getEditTextList().get(0)).setText("");
                    }
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    // Lead owner result; the owner is stored even when row 3 is absent.
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        LeadOwner retLeadOwner = getLeadOwnerForId(intentresult);
                            contact.setLeadOwner(retLeadOwner);
                        if (leadOnlyPane.getEditTextList().size() >= 4) {   // adapts to fact that leadstatus may or may not be present
                            ((DraggableEditText) leadOnlyPane.getEditTextList().get(3)).setText(retLeadOwner.getName());
                        }
                    } else if (leadOnlyPane.getEditTextList().size() >= 4){ // adapts to fact that leadstatus may or may not be present
                            ((DraggableEditText) leadOnlyPane.getEditTextList().get(3)).setText("");
                    }
                    dataHandler.saveContact(contact);
                    checkCustomFields(1047, -1);
                }
                break;

            case 12: {
                if (resultCode == RESULT_OK && data != null) {
                    // Service selection with organizations: a cancelled save does nothing.
                    // Otherwise the account choice is stored, the form is checked, and the contact
                    // is saved to each listed service.
                    boolean saveCancelled = data.getBooleanExtra("SaveCancelled", false);
                    data.getBooleanExtra("DefaultServicesSelected", false);
                    if (!saveCancelled) {
                        String selectedOrganizations = data.getStringExtra("SelectedOrganizations");
                        sfaccountname = data.getStringExtra("selectedsfaccountname");
                        sfaccountid = data.getStringExtra("selectedsfaccountid");
                        isnewsfaccount = data.getBooleanExtra("isnewsfaccount", false);
                        showLoading(getResources().getString(R.string.saving_capt));
                        if (!validateAndCollectData(true)) {
                            hideLoading();
                            return;
                        }
                        saveContact(selectedOrganizations);
                        // Extras are added 100 ms later, after saveContact has given contact its
                        // cid.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getIntent().putExtra("contactid", contact.getCid());
                                getIntent().putExtra("contactsaved", true);
                            }
                        }, 100);
                    }
                }
                break;
            }

            case 31: {
                String accountname;
                // Account picked for the company field; the remembered field receives the name and
                // is then forgotten.
                if (resultCode == RESULT_OK&& data != null) {
                    accountname = data.getStringExtra("accountName");
                    
                    if(accountname!=null) {
                        currentEditTextOnFocus.setText(accountname);
                        currentEditTextOnFocus = null;
                    }
                    
                }

                break;
            }

            case 16: {
                // Back-card conflict result: chosen names replace the front ones, and a chosen
                // address replaces the whole address list with the back address.
                if (resultCode == RESULT_OK) {

                    String bcardfname=null, bcardlname=null, bcardaddress=null;
                    if(data !=null) {
                        bcardfname = data.getStringExtra("bcardfname");
                        bcardlname = data.getStringExtra("bcardlname");
                        bcardaddress = data.getStringExtra("bcardaddress");
                    }



                    if(bcardfname != null && !TextUtils.isEmpty(bcardfname) && contact.getName() != null){
                        contact.getName().setFname(bcardfname);

                    }
                    if(bcardlname != null && !TextUtils.isEmpty(bcardlname) && contact.getName() != null){
                        contact.getName().setLname(bcardlname);

                    }
                    if(bcardaddress != null && !TextUtils.isEmpty(bcardaddress) && backCardAddressObj != null){
                        ArrayList<Address> addrList = new ArrayList<Address>();
                        addrList.add((Address)backCardAddressObj);
                        contact.setAddress(addrList);
                    }

                    // The form reloads in every OK case, even when no values came back.
                    reinitEditScreen();

                    break;
                } else {

                    break;
                }
            }

            case 20: {
                // Merge screen result: chosen names replace contact's names.
                if (resultCode == RESULT_OK) {
                    String address2= null, fname2=null, lname2=null;


                    if (data != null) {
                        fname2 = data.getStringExtra("fname2");

                        lname2 = data.getStringExtra("lname2");
                        address2 = data.getStringExtra("address2");

                        if (fname2 != null && !TextUtils.isEmpty(fname2) && contact.getName() != null) {
                            contact.getName().setFname(fname2);
                        }
                        if (lname2 != null && !TextUtils.isEmpty(lname2) && contact.getName() != null) {
                            contact.getName().setLname(lname2);
                        }

                        // As in case 16, the replacement address is the prepared addrObjafterMerge
                        // rather than the returned string. A stored address it replaces is deleted.
                        if (address2 != null && !TextUtils.isEmpty(address2)
                                && addrObjafterMerge != null) {
                            // Deleting the replaced addresses from the database keeps them from
                            // staying stored next to the new one.
                            for (Address replaced : contact.getAddress()) replaced.delete(getHelper());
                            ArrayList<Address> addrList = new ArrayList<Address>();
                            addrList.add(addrObjafterMerge);
                            contact.setAddress(addrList);
                        }

                    }

                    // Reloads the form, deletes the duplicate and saves the merged contact; the
                    // delayed runnable hides loading and finishes.
                    reinitEditScreen();
                    oldContact.delete(getHelper(), storageUtils);
                    updateContact();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            getIntent().putExtra("contactid", contact.getCid());
                            getIntent().putExtra("contactsaved", true);
                            getIntent().putExtra("openDetailActivity", true);
                            setResult(Activity.RESULT_OK, getIntent());
                            EditContactActivity.this.finish();
                        }
                    }, 100);


                }
                break;
            }
            case 17:{
            	if (resultCode == RESULT_OK) {
            		// Photo source choice: 0 camera, 1 gallery, 2 Twitter, 4 delete, 5 edit image.
            		int selection = data.getIntExtra("type", -1);
            		switch (selection) {
                    case 0:
                    	startPhoneCamera();
                    	break;
                    case 1:
                       startActivityForResult(
                                PhotoPicker.createImagePickerIntent(), 1);
                        break;
                    case 2:
                        getTwitterPic(getTwitterId());
                        break;
                    case 4:
                    	deletePhoto();
                    	break;
                    case 5:
                    	openImageEditActivity();
                    	break;
                    	
                    default:
                    	break;
                    } 	
            	}
            	
            	break;
            }
            case 6: {
                if (resultCode == RESULT_OK) {
                    // Older photo source result with codes 0 camera, 1 gallery and 2 Twitter.
                    int selection = data.getIntExtra("selection", -1);
                    switch (selection) {
                    case 0:
                        startPhoneCamera();
                        break;
                    case 1:
                        startActivityForResult(
                                PhotoPicker.createImagePickerIntent(), 1);
                        break;
                    case 2:
                        getTwitterPic(getTwitterId());
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            case 38:
            {
            	if (resultCode == RESULT_OK) {
            		// Edited image from EditImageActivity becomes the pending thumbnail; a null
            		// path changes nothing.
            		String filePath = data.getStringExtra("filePath");
            		if(filePath != null) {
            			thumbImageChanged = true;
            			isContactThumbDefault=false;
            			thumbImageDeleted = false;
            			thumbImage.setImageBitmap(BitmapUtils.getCircularBitmap(storageUtils.getImageFromPath(filePath)));
            			newThumbUrl = filePath;
            			thumbimageset = true;
            		}
            	}
            	break;
            }
            case 32: {
                if (resultCode == RESULT_OK&& data != null) {
                    // Service chosen for accounts: sets the CRM type, opens the account list and
                    // prepares custom fields and the form for that service.
                    int serviceType = data.getIntExtra("defaultservicetype", 0);
                    setCRMType(contact, serviceType);
                    isZohoCRMService = true;
                    callAccountsActivity();
                    checkForCustomFieldsView(serviceType);
                    
                    setServiceTypeForContactAndRenderUi(serviceType);
                }

                break;
            }

            case 15: {
                if (resultCode == RESULT_OK) {

                    // Back-card recognition result: merges it, then opens the conflict screen or
                    // reloads the form.
                    String cardPath= data.getStringExtra("result_card_path");

                    contact = processBackSideCardResult(cardPath);
                    if(!showFieldConflictScreen()){
                        Log.d("EditContact", "Back Card Edit Screen");
                        reinitEditScreen();
                    }
                }
                break;
            }
            case 18: {
                if (resultCode == RESULT_OK && data != null) {
                        // Default services screen. With skipandsave the contact is saved locally
                        // with service 0 and the screen finishes after 100 ms; otherwise the
                        // chosen service is applied to the form.
                        final SettingsUtil settingsUtil = new SettingsUtil(this);
                        boolean skipAndSave = data.getBooleanExtra("skipandsave", false);
                        int serviceType = data.getIntExtra("defaultservicetype", 0);
                        saveToPhoneContact = data.getBooleanExtra("saveToPhoneContact", false);
                        if (skipAndSave) {
                            showLoading(getResources().getString(R.string.saving_capt));
                            if (validateAndCollectData(true)) {
                                saveContact(0, saveToPhoneContact);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        getIntent().putExtra("contactid", contact.getCid());
                                        getIntent().putExtra("contactsaved", true);
                                        getIntent().putExtra("openDetailActivity", true);
                                        getIntent().putExtra("noServiceAlert", true);
                                        // The saved service type is reset to 0 only inside the
                                        // delayed runnable.
                                        settingsUtil.setServiceType(0);
                                        setResult(Activity.RESULT_OK, getIntent());
                                        EditContactActivity.this.finish();
                                    }
                                }, 100);
                                break;
                            }
                            // Reached only when validation fails; returning skips
                            // super.onActivityResult.
                            hideLoading();
                            return;
                        }
                        // Service 0 keeps the contact's CRM type but still updates the form.
                        if (serviceType > 0)
                            setCRMType(contact, serviceType);

                        setServiceTypeForContactAndRenderUi(serviceType);

                }
                break;
            }
            case 35: {
            	if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The notes screen returns the updated list of unsaved note ids, and the
                        // row shows its size.
                        unsavedNotes = (ArrayList<Integer>) data.getSerializableExtra("unsavedContactNotes");
                        addNotesView.setCount(unsavedNotes.size());
                    } else {
                        // no list returned: take the note count stored for a saved contact
                        if(contactId != -1) {               // if a contact is saved
                            // With no data, a saved contact shows its stored note count.
                            List<Note> noteList = getNoteListForId(contactId);
                            addNotesView.setCount(noteList.size());
                        }
                    }

                }
                break;
			}

            case 7: {

		// Value editor result. Cancel clears focus from the edited field and parks it on
		// dummyFocus.
		if (resultCode == Activity.RESULT_CANCELED) {
					if (currentEditTextOnFocus != null) {
						currentEditTextOnFocus.clearFocus();
					}
					currEditText = null;
					currentEditTextOnFocus = null;

					// setting the focus to dummy edit text
					if (dummyFocus != null)
						dummyFocus.requestFocus();
					isDummyFocus = true;
				}
				// OK writes the value, puts the cursor at its end and restores the scroll
				// position.
				if (resultCode == Activity.RESULT_OK) {
					tagAreaContainer.setVisibility(View.VISIBLE);
					dragViewPager.setVisibility(View.VISIBLE);

					fieldRectImage.setVisibility(View.GONE);

					if (currentEditTextOnFocus != null) {
						currentEditTextOnFocus
								.setText(data.getStringExtra("value"));
						int endpos = currentEditTextOnFocus
								.getText().toString().length();
						if (endpos > 0)
							currentEditTextOnFocus
									.setSelection(endpos);
						else
							currentEditTextOnFocus
									.setSelection(0);
						dummyFocus.requestFocus();
						isDummyFocus = true;
						if (scrollView != null && scrollViewXpos >=0 && scrollViewYpos >=0) {
							scrollView.smoothScrollTo(scrollViewXpos,
									scrollViewYpos);
						}
					}

				}

				break;
			}

            case 2: {
                if (resultCode == RESULT_OK) {
                    // Country result: written into address row 2. The tag area comes back whether
                    // or not a country was picked.
                    String selection = data.getStringExtra("selection");
                    ((DraggableEditText) addressPane.getEditTextList().get(2)).setText(selection);
                }
                isDummyFocus = true;
                tagAreaContainer.setVisibility(View.VISIBLE);
                fieldRectImage.setVisibility(View.GONE);
                break;
            }

            case 5: {
                if (resultCode == RESULT_OK) {
                    // Phone category result: relabels row index and, for a stored phone, sets its
                    // category; new phones get theirs from the label at save.
                    int index = data.getIntExtra("index", -1);
                    String selection = data.getStringExtra("selection");
                    ViewGroup parent = (LinearLayout) ((GrowableFormPane.FieldHolder) phonePane.getEditTextList()
                            .get(index)).getEditText().getParent();
                    TextView categoryLabel;
                    if (parent != null) {
                        categoryLabel = (BCRTextView) parent.getChildAt(0);
                    } else {
                        categoryLabel = null;
                    }
                    if (categoryLabel != null && selection != null) {
                        // category name followed by a "more" icon in place of the trailing dash
                        SpannableString labelText = new SpannableString(selection.concat(" -"));
                        Bitmap moreIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icn_list_more), dpToPx(20), dpToPx(20), false);
                        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The icon replaces the last
                        // character, the dash.
                        labelText.setSpan(new ImageSpan(moreIcon), labelText.length() - 1, labelText.length(), 33);
                        categoryLabel.setText(labelText, TextView.BufferType.SPANNABLE);
                        // Captions map to categories 0 phone, 1 fax, 2 mobile, 3 other, the same
                        // as the loaders use.
                        if (index < contact.getPhone().size()) {
                            if (selection.equals(getString(R.string.phone_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(0);
                            } else if (selection.equals(getString(R.string.fax_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(1);
                            } else if (selection.equals(getString(R.string.mobile_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(2);
                            } else if (selection.equals(getString(R.string.other_capt))) {
                                ((Phone) contact.getPhone().get(index)).setCategory(3);
                            }
                        }
                    }
                }
                break;
            }

            case 0:
            {
            	if (resultCode == Activity.RESULT_OK) {
            		 	// Camera result. The flags are set before the image is read, so they stay
            		 	// set even if reading fails.
            		 	thumbImageChanged = true;
            			isContactThumbDefault=false;
            			thumbImageDeleted = false;
            				Uri uri = Uri.parse(thumbImagePath);
            				 ContentResolver cr = getContentResolver();
            				
            				try {
            					Bitmap orginalImage = MediaStore.Images.Media.getBitmap(cr, uri);
                            	// The square thumbnail is written under thumbNailName, read back,
                            	// made circular, then saved rotated; that last path becomes
                            	// newThumbUrl.
                            	String imagePath = storageUtils.writeSquareThumbImage(orginalImage, thumbNailName);
                            	
            					Bitmap bitmapfromPath = BitmapUtils.getCircularBitmap(storageUtils.getImageFromPath(imagePath));
            					thumbImage.setImageBitmap(bitmapfromPath);
                            	newThumbUrl = storageUtils.writeRotatedBitmap(bitmapfromPath);
            					thumbimageset = true;
            				} 
            				catch (Exception e) {
            					e.printStackTrace();
            				}
            		
            	} else if (resultCode == Activity.RESULT_CANCELED) {
            		Log.d("BCR", "cancel");
            	} else {
            		Log.d("BCR", "unkknown");
            	}

            	break;
            }

            case 1: {
            	if (resultCode == Activity.RESULT_OK) {
            			// Gallery result: writes a square thumbnail and a circular copy under one
            			// random name, and shows it.
            			String thumbPath =null;
            			Uri imageUri = data.getData();
            			try {
            					String tempThumbNail = RandomUtil.randomstring();
                            	storageUtils.writeSquareThumbImage(BitmapUtils.decodeUri(this, imageUri, 100), tempThumbNail);
                            	thumbPath = StorageUtils.currentStoringPath + tempThumbNail +".jpg";
                            	Bitmap bitmapThumb = BitmapUtils.decodeUri(this, imageUri, 100);
                            	Bitmap rectBitmapThumb = BitmapUtils.getCircularBitmap(bitmapThumb);
                            	storageUtils.writeBitmap(rectBitmapThumb, thumbPath);
            			} catch (IOException e) {
            				e.printStackTrace();
            				thumbPath = null;
            			} catch (Exception e)
            			{
            				e.printStackTrace();
            				thumbPath = null;
            			}
            			if (imageUri != null) {
            				// The last saved path is recorded whenever a URI came back, even if
            				// writing failed and the path is null.
            				storageUtils.lastSavedThumbPath = thumbPath;
            				}
            			else
            			{
            				Log.w("BCR", "Received URI is null");
            			}
                		// These flags are set only when the thumbnail was written.
                		if (thumbPath != null) {
                		thumbImageChanged = true;
                		isContactThumbDefault=false;
                		thumbImageDeleted = false;
                		newThumbUrl = thumbPath;
                        setImageViewWithBitmap(thumbPath, thumbImage,100);
                        thumbimageset = true;
                		}
            	} else if (resultCode == RESULT_CANCELED) {
            		Log.d("BCR", "cancel");
            	} else {
            		Log.d("BCR", "unkknown");
            	}

            	break;
            }
            case 14: {
            	if (resultCode == Activity.RESULT_OK) {
            		
                    // Gallery back card. isScanCard true copies the image into the app's card
                    // folder and starts recognition; false only writes a circular thumbnail to a
                    // hidden file.
                    boolean toCopyToInternal = data.getBooleanExtra("isScanCard", true);

                	Uri mImageUri = data.getData();

                	String imagePath = PhotoPicker.copyUriToAppStorage(this, mImageUri);
                        try {
                            // A null path, or one still pointing at an https address, shows a
                            // cloud storage error; the break leaves the whole switch.
                            if(imagePath == null || imagePath.contains("https://")) {

                                Toast.makeText(this, getResources().getString(R.string.cloudstorage_error), Toast.LENGTH_LONG).show();
                                break;
                            }
                            // copy the card from url to internal storage of bcr
                            File cardFile = new File(imagePath);
                            StorageUtils storageUtils = new StorageUtils(this);
                            storageUtils.getPreferredStorageLocation();
                            if (toCopyToInternal) {

                                imagePath = storageUtils.copyFileToBCRDir(cardFile);

                            }
                            else {

                                String tempThumbNail = RandomUtil.randomstring();
                                storageUtils.writeSquareThumbImage(BitmapUtils.decodeUri(this, Uri.fromFile(cardFile), 100), tempThumbNail);
                                String imageFileName = StorageUtils.currentStoringPath + File.separator + "."
                                +tempThumbNail + ".jpg";
                                Bitmap tempBitmap = BitmapUtils.decodeUri(this, Uri.fromFile(cardFile), 100);
                                storageUtils.writeBitmap(BitmapUtils.getCircularBitmap(tempBitmap), imageFileName);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    
                	
                	if (mImageUri != null) {
                		Log.d("EditContact", "Back Card loaded");
                		if(toCopyToInternal){
                            startRecognitionActivityForBackSide(imagePath);
                        }
                	}
                	else
                	{
                		Log.w("CardScanner", "Received URI is null");
                	}
            	}
            	break;
            }
            case 13: {
                if (resultCode == RESULT_OK) {
                    // Back-card camera result: either switches to the gallery (request 14) or
                    // merges the scanned back card.
                    if (data.getBooleanExtra("openGallery", false)) {
                        Analytics.logEvent("HomeScreen", "BACKCARD_SCAN", "GALLERY", "CLICKED");
                        startActivityForResult(PhotoPicker.createImagePickerIntent(), 14);
                    } else {
                        Log.d("EditContact", "Back Card Scanned");
                        String cardPath = data.getStringExtra("cardPath");
                        contact = processBackSideCardResult(cardPath);
                        if (!showFieldConflictScreen()) {
                            Log.d("EditContact", "Back Card Edit Screen");
                            reinitEditScreen();
                        }
                    }
                }
                break;
            }
            case 4:
                if (resultCode == RESULT_OK) {
                    // Campaign result: a pick sets the campaign and status 1, while -1 keeps the
                    // campaign object, sets status 2 and clears the row; both mark the campaign
                    // unsynced.
                    int intentresult = data.getIntExtra("selection", -1);
                    if (intentresult != -1) {
                        getCampaignForId(intentresult);
                        contact.setCampaign(getCampaignForId(intentresult));
                        contact.setCampaignSynced(false);
                        contact.setCampaignStatus(1);
                        ((DraggableEditText)eventPane.getEditTextList().get(0)).setText(getCampaignForId(intentresult).getName());

                    } else {

                        contact.setCampaignSynced(false);
                        contact.setCampaignStatus(2);
                        ((DraggableEditText)eventPane.getEditTextList().get(0)).setText("");
                    }

                    dataHandler.saveContact(contact);
                }
                break;
			case 28:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen for the campaign list: stored on contact, then the list
					// opens. Cancel only hides loading.
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callEventListActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 34:
				if (resultCode == RESULT_OK) {
					// Lead status result, handled like industry but in lead row 1.
					int intentresult = data.getIntExtra("selection", -1);
					if (intentresult != -1) {
						LeadStatus retLeadStatus = getLeadStatusForId(intentresult);
						contact.setLeadStatus(retLeadStatus);
						((DraggableEditText)leadOnlyPane.getEditTextList().get(1)).setText(retLeadStatus.getOptionName());
					} else {
						((DraggableEditText)leadOnlyPane.getEditTextList().get(1)).setText("");
					}
					dataHandler.saveContact(contact);
					checkCustomFields(1047, -1);
				}
				break;

			case 26:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen for the lead owner list.
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadOwnerActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;
			case 25:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen for the lead source list.
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadSourceActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;
			case 27:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen for the industry list.
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callIndustryActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 33:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen for the lead status list.
					long orgId = data.getLongExtra("organizationID", 0);
					String selectedOrgName = data.getStringExtra("organizationName");

					if(orgId!=0 && selectedOrgName!=null){

						contact.setOrgId(orgId);
						callLeadStatusActivity(orgId);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 30:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen before deleting the stored photo; deleteUserThumb then
					// runs.
					long orgId = data.getLongExtra("organizationID", 0);
					if(orgId!=0){
						contact.setOrgId(orgId);
						deleteUserThumb();
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 24:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen while saving. Bigin stores it separately and skips the
					// custom-field check; others continue the create flow (36).
					int serviceType = data.getIntExtra("defaultservicetype", 0);
					long organizationID = data.getLongExtra("organizationID", 0);
					String organizationName = data.getStringExtra("organizationName");
					if(serviceType != 0 && organizationID != 0 && organizationName != null){
						if (serviceType == 12)
							contact.setBiginOrgId(organizationID);
						else
							contact.setOrgId(organizationID);
						Log.d("EditContact", "org assigned to contact from list");
						if (serviceType != 12) 	// bigin doesnt link custom fields to orgs
							checkCustomFields(36, serviceType);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 29:
				if (resultCode == RESULT_OK&& data != null) {
					// Organization chosen while updating; non-Bigin services continue through
					// checkCustomFields with 37.
					int serviceType = data.getIntExtra("defaultservicetype", 0);
					long organizationID = data.getLongExtra("organizationID", 0);
					String organizationName = data.getStringExtra("organizationName");
					if(serviceType!=0 && organizationID!=0 && organizationName!=null){
						if(serviceType == 12)
							contact.setBiginOrgId(organizationID);
						else
							contact.setOrgId(organizationID);
                        if (serviceType != 12) 	// bigin doesnt link custom fields to orgs
                            checkCustomFields(37, -1);
					}
				}
				else
				{
					hideLoading();
				}
				break;

			case 36:
			case 37:
			case 1047:
				// Any return from the custom-field screens rebuilds the view for the settings
				// service type.
				checkForCustomFieldsView(this.settingsUtil.getServiceType());
				break;

			case 1000:
				if (resultCode == RESULT_OK) {
					// Login result: when a save was waiting on login and any of the three accounts
					// is now signed in, the save runs with the settings service type.
					final SettingsUtil settingsUtil = new SettingsUtil(this);
					if ((new AccountUtil(this).isLoggedIn("zoho")
							|| new AccountUtil(this).isLoggedIn("salesforce")
							|| new AccountUtil(this).isLoggedIn("chinazoho")) && isInsertContactTask) {
						showLoading(getResources().getString(R.string.saving_capt));
						if (!validateAndCollectData(true)) {
							hideLoading();
							return;
						}
						saveContact(settingsUtil.getServiceType(), saveToPhoneContact);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								getIntent().putExtra("contactid", contact.getCid());
								getIntent().putExtra("contactsaved", true);
								getIntent().putExtra("savedservice",
										settingsUtil.getServiceDisplayName(EditContactActivity.this,
												settingsUtil.getServiceType()));
							}
						}, 100);
						isInsertContactTask = false;
					}
				}
				break;

			default:
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        // The first back press with a focused field only hides the keyboard and parks focus on
        // dummyFocus.
        if(currEditText!=null && currEditText.isFocused()&& (!isDummyFocus)) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currEditText.getWindowToken(), 0);
            tagAreaContainer.setVisibility(View.VISIBLE);
            fieldRectImage.setVisibility(View.GONE);
            dummyFocus.requestFocus();
            isDummyFocus = true;
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("type", "nothing");

            // Leaving this way always reports RESULT_CANCELED with type "nothing".
            setResult(RESULT_CANCELED, intent);

            // An unsaved scan leaves no files behind: the card image, the camera thumbnail and the
            // unsaved notes are deleted.
            if(contactId == -1 && isScannedResult) {

                if(contact != null && !TextUtils.isEmpty(contact.getCardFrontImagePath())) {
                    storageUtils.deleteImage(contact.getCardFrontImagePath());
                    if(thumbImagePath != null) {
                        storageUtils.deleteImage(thumbImagePath);
                    }
                    if(thumbNailName != null) {
                        storageUtils.deleteImage(thumbNailName);
                    }
                }

                if(!unsavedNotes.isEmpty()) {
                    for(Integer noteId: unsavedNotes) {
                        getNoteForId(noteId).delete(getHelper());
                    }
                }

            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click this activity listens to.
        int viewID = view.getId();

        if (viewID == R.id.save_btn) {
            // cid 0 or no stored name means the contact has never been saved, so the create flow
            // runs; otherwise the update flow runs.
            if( contact.getCid() == 0 || contact.getContactName() == null) {
                final SettingsUtil settingsUtil = new SettingsUtil(this);
                // Each save press on an unsaved contact counts as one more scanned card.
                new SettingsUtil(this).incrementScannedCardCount();
                int servicetype = selectedServicetype;
                if (servicetype < 0) {
                    servicetype = settingsUtil.getServiceType();
                }
                // Without a service, the default services screen may ask for one first (case 18).
                if (settingsUtil.isDefaultServiceScreen() && servicetype <= 0) {
                    //Navigate to Default screen
                    Intent intent = new Intent(this, DefaultServicesActivity.class);
                    intent.putExtra("RequestFrom", "editcontact");
                    startActivityForResult(intent, 18);
                    slideFromBottom();
                } else {
                    boolean isZoho = new AccountUtil(this).isLoggedIn("zoho");
                    boolean isSalesForce = new AccountUtil(this).isLoggedIn("salesforce");
                    boolean isCrmPlatform= new AccountUtil(this).isLoggedIn("crmplatform");
                    if (servicetype > 0) {//If Service is selected
                        // Services 1 to 4 need the "zoho" account, 5 and 6 "salesforce", and 8 and
                        // 9 "crmplatform". Without that login, the login step runs and case 1000
                        // resumes the save.
                        if ((servicetype == 1 || servicetype == 2 || servicetype == 4 || servicetype == 3)
                            && !isZoho) { //If a Zoho service is selected, but not authenticated hence perform login first.
                            login(true, "zoho");
                            isInsertContactTask = true;
                        } else if ((servicetype == 5 || servicetype == 6) && !isSalesForce) {
                            login(true, "salesforce");
                            isInsertContactTask = true;
                        } else if ((servicetype == 9 || servicetype == 8) && !isCrmPlatform) {
                            login(true, "crmplatform");
                            isInsertContactTask = true;
                        } else {
                            showLoading(getResources().getString(R.string.saving_capt));
                            if (validateAndCollectData(true)) {
                                saveContact(servicetype, saveToPhoneContact);
                                final int selectedType = servicetype;
                                // The extras are added 300 ms later; the sync callbacks started by
                                // saveContact finish the screen.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getIntent().putExtra("contactid", contact.getCid());
                                        getIntent().putExtra("contactsaved", true);
                                        getIntent().putExtra("savedservice",settingsUtil.getServiceDisplayName(EditContactActivity.this,selectedType));
                                        getIntent().putExtra("openDetailActivity", true);

                                    }
                                }, 300);
                            } else {
                                hideLoading();
                            }
                        }

                    }
                    else {
                        // With no service the contact is saved only locally and the screen
                        // finishes after 300 ms.
                        showLoading(getResources().getString(R.string.saving_capt));
                        if (validateAndCollectData(true)) {
                            saveContact(0, saveToPhoneContact);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    getIntent().putExtra("contactid", contact.getCid());
                                    getIntent().putExtra("contactsaved", true);
                                    getIntent().putExtra("openDetailActivity", true);
                                    setResult(RESULT_OK, getIntent());
                                    finish();
                                }
                            }, 300);
                        } else {
                            hideLoading();
                        }
                    }
                }
            } else {
                // Update flow: extras are set before updateContact and again 100 ms later, after
                // the contact is saved.
                showLoading(getResources().getString(R.string.saving_capt));
                if(validateAndCollectData(true)) {
                    getIntent().putExtra("contactid", contact.getCid());
                    getIntent().putExtra("contactsaved", true);
                    getIntent().putExtra("openDetailActivity", true);
                    updateContact();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getIntent().putExtra("contactid", contact.getCid());
                            getIntent().putExtra("contactsaved", true);
                            getIntent().putExtra("openDetailActivity", true);

                        }
                    }, 100);
                } else {
                    hideLoading();
                }
            }
        } else if (viewID == R.id.thumb_delete_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "DELETE", "CLICKED");
            deletePhoto();

        } else if (viewID == R.id.from_camera_btn || viewID == R.id.camera_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "CAMERA", "CLICKED");
            takePhotoForProfilePic();

        } else if (viewID == R.id.from_gallery_btn || viewID == R.id.gallery_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "GALLERY", "CLICKED");
            choosePhotoFromGallery();

        } else if (viewID == R.id.twitter_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "TWITTER", "CLICKED");

            hidePhotoChangeOption();
            getTwitterPic(getTwitterId());

        } else if (viewID == R.id.thumb_change_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "CHANGE", "CLICKED");

            showChangePane();

        } else if (viewID == R.id.thumb_cancel_btn) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "CANCEL", "CLICKED");

            if (isContactThumbDefault) {
                hidePhotoChangeOption();
            } else {
                hideChangePane(null);
            }

        } else if (viewID == R.id.contact_thumbnail) {

            Analytics.logEvent("EditScreen", "THUMBNAIL_PIC", "CLICKED", "");

            startImageSourceActivity();
        } else if (viewID == R.id.expand_drag_bar) {
            Analytics.logEvent("EditScreen", "EXPAND_ICON", "DRAGBAR", "CLICKED");
            expandDragBar();
        } else if(viewID == R.id.collapse_drag_bar) {
            Analytics.logEvent("EditScreen", "COLLAPSE_ICON", "DRAGBAR", "CLICKED");
            collapseDragBar();
        } else if(viewID == R.id.suggestion_close) {
            suggestionBox.setVisibility(View.GONE);
        } else if(viewID == R.id.suggestion_text) {
            // The suggestion replaces the text of the field it belongs to.
            suggestionText.getDraggableEditText().setText(suggestionText.getText());
            suggestionBox.setVisibility(View.GONE);
        } else if(viewID == R.id.frontcard_view) {

            // A preview opens unless the attachment id is "Image Deleted" or no front image path
            // is stored.
            if(contact.getFrontCardAttachmentId() == null || contact.getFrontCardAttachmentId() != null &&
                    !contact.getFrontCardAttachmentId().equalsIgnoreCase("Image Deleted")) {
                if(!TextUtils.isEmpty(contact.getCardFrontImagePath())) {
                    prepareCardPreviewPage(contact.getCardFrontImagePath());
                }
            }
        } else if(viewID == R.id.backcard_view) {

            // With a back image the preview opens; without one a back-card scan starts (request
            // 13).
            if(contact.getBackCardAttachmentId() == null || contact.getBackCardAttachmentId() != null &&
                    !contact.getBackCardAttachmentId().equalsIgnoreCase("Image Deleted")) {
                if (!TextUtils.isEmpty(contact.getCardBackImagePath())) {
                    prepareCardPreviewPage(contact.getCardBackImagePath());
                } else {
                    Analytics.logEvent("EditScreen", "CARDSCAN_ICON", "BACKCARD", "CLICKED");
                    // Pane text is copied into contact first, so the form rebuilt after the scan
                    // keeps the edits.
                    validateAndCollectData(false);
                    isBackCard = true;
                    startActivityForResult(new Intent(this, ZCamera.class).putExtra(
                            "RequestType", "BackCard"), 13);
                    Log.d("EditContact","Back Card Requestd");
                    RecognitionContext.setRecognitionTarget(RecognitionContext.RecognitionTarget.BUSINESS_CARD);
                    slideFromBottom();

                }
            }
        } else if(viewID == R.id.add_contact_custom_field_title) {
                // The literal button text decides whether the custom fields are shown or hidden.
                if (cFVisibilityBtn.getText().equals("Show")) {
                    cFVisibilityBtn.setText("Hide");
                    cFieldItemContainer.setVisibility(View.VISIBLE);
                } else {
                    cFVisibilityBtn.setText("Show");
                    cFieldItemContainer.setVisibility(View.GONE);
                }
            }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("RecognitionService","Next activity");
		setContentView(R.layout.add_contact);
		storageUtils=new StorageUtils(this);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(this.getResources().getColor(R.color.black));
		// Defaults to true, so a caller that passes nothing is treated as a scan.
		isScannedResult = getIntent().getBooleanExtra("isScannedResult",true);
		boolean isCard = getIntent().getBooleanExtra("isCard",true);
		contactId = getIntent().getIntExtra("contactId",-1);
		String type = getIntent().getStringExtra("type");
		cardPath = getIntent().getStringExtra("cardPath");
		cardText = getIntent().getStringExtra("cardStringFromOcrDetection");
		prepareActionBar();
		// A missing type counts as "Card".
		if(type == null) {
			type = "Card";
		}
		setDefaultCountry(getSettingsUtil().getSelectedDefaultCountry());
		accountUtil = new AccountUtil(this);
		SettingsUtil store = new SettingsUtil(this);
		LinearLayout fieldConflictForm = (LinearLayout)findViewById(R.id.fieldconflict_form);
		View maskForm = findViewById(R.id.fieldconflictform_mask);

		// Saved default services are a comma-separated list; for example "1,11" turns on both
		// isZohoCRMService and isZohoCNCrmService.
		if(store.isDefaultServicesSaved()) {
			String service = store.getDefaultServices();
			String[] defaultservices = service.split(",");
			int count = defaultservices == null ? 0 : defaultservices.length;
			for (int i = 0; i < count; i++) {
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
			// The single settings service type can turn on the same flags.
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
		// The photo options pane starts transparent and dpToPx(130) wide.
		ViewHelper.setAlpha(picOptionsPane, 0.0f);
		((BCRFrameLayout)picOptionsPane).setWidth(dpToPx(130));
		frontCardView = (ImageView)findViewById(R.id.frontcard_view);
		backCardView = (ImageView)findViewById(R.id.backcard_view);
		frontCardView.setOnClickListener(this);
		backCardView.setOnClickListener(this);
		scrollView=(BCRScrollView)findViewById(R.id.scroll_view);
		// Scrolling hides the suggestion box.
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
		// A touch-down on the form hides the suggestion box; returning false lets the touch go on
		// to the fields.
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
		editShadow = new DraggableTag(this);
		editShadow.setText("");
		editShadow.setTagId(-1);
		// Dropping onto editShadow rewrites the card text and rebuilds the tags from it.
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
		// The top sensor runs scrollDownThread, which moves the content toward its top while a tag
		// hovers there; leaving stops it.
		scrollUpSensor.setListener(new BCRFrameLayout.onHoverListener() {
			@Override
			public void onHover() {
				scrollDownThread.run();
			}

			@Override
			public void onHoverExit() {
				getScrollDownHandler(EditContactActivity.this).removeCallbacks(scrollDownThread);
			}
		});
		scrollDownSensor.setDragArea(dragArea);
		scrollDownHandler = new Handler(Looper.getMainLooper());
		// The bottom sensor runs scrollUpThread, moving the content toward its bottom.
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
		// Must exist before processBusinessCardResult below uses it.
		dataHandler = new CardProcessHelper(getHelper(),this);

		int crmType =0;

		// contactId -1 is a new contact; any other id loads the stored record.
		if(contactId == -1) {
			if (isScannedResult) {
				// A "Badge" scan loads nothing in this branch.
				if (!type.equals("Badge")) {
					tagAreaContainer.setVisibility(View.VISIBLE);
					contact = processBusinessCardResult();
					// Settings service 1 means CRM type 2 and service 2 means CRM type 1.
					if(store.getServiceType() == 1){
						crmType =2;

					}
					else if(store.getServiceType() == 2){
						crmType =1;
					}
					if (contact != null) {
						if(crmType ==2){
							// The custom fields are fetched from the server first; the view is
							// built from what is stored whether the fetch succeeds or fails.
							retrieveCustomFieldsList(2, store.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
								@Override
								public void onCFRetrieveFailure(int errorcode, String errormsg) {
									initCustomFieldsView(EditContactActivity.this, 2);
								}

								@Override
								public void onCFRetrieveSuccess(int service) {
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
								public void onCFRetrieveSuccess(int service) {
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
						// Neither a result nor OCR text: the screen closes with type NoResult.
						android.util.Log.d("ActivityCycle"," oncreate NoResult finish");
						Intent intent=new Intent();
						intent.putExtra("type","NoResult");
						setResult(RESULT_CANCELED,intent);
						finish();
					}
					initializeDefaultValuesForCRMFields(crmType);

				}
			} else {
				// Blank new contact, with the same service-to-CRM mapping.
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
			// A stored contact loads its custom fields, and its CRM type decides isZohoCRMService
			// and which custom fields show.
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
		// A stored or scanned thumbnail means the picture is no longer the default.
		if(contact != null && !TextUtils.isEmpty(contact.getContactThumbImagePath())){
			isContactThumbDefault = false;
		}

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// The action bar home button behaves like back.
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
		if(accountUtil == null){
			accountUtil = new AccountUtil(this);
		}
	}

	/**
	 * Saves a new contact locally, to the phone if asked, and to servicetype in the cloud.
	 */
	public void saveContact(final int servicetype,boolean saveContactInPhone) {
		// The local save comes first so that contact has a cid for the extras and the sync.
		saveContactInApp();
		SettingsUtil store = new SettingsUtil(this);
		if(store.isSaveToPhoneContacts() || saveContactInPhone){
			saveContactToPhone();
		}
		// service types 5 and 6 need a purchase
		if(servicetype != 6 && servicetype != 5 || BCRApplication.Companion.isPurchaseAvailable()) {
		// Reached for service types other than 5 and 6, or for any type once a purchase exists; &&
		// binds before ||.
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
		// Types 1 to 12 sync to the cloud; 0 or any other value stays local and marks
		// contactsynced false.
		if(servicetype > 0 && servicetype <= 12) {
			// these services need an organization before saving; 12 keeps its own organization ID
			if(servicetype == 1 || servicetype == 2 || servicetype == 10 || servicetype == 11 || servicetype == 12) {
				// One organization becomes the default (Bigin's own for 12) and the create flow
				// continues through checkCustomFields with 36. Several organizations open the
				// chooser, whose result returns as case 24.
				final OrganizationListener orgListener = new OrganizationListener() {
					@Override
					public void onOrgRetrieveFailure(int code, String message) {
						Log.d("EditContact","org retrievation failed errorCode = "+code+" msg = "+message);
					}

					@Override
					public void onOrgRetrieveSuccess(ArrayList<Organization> orgList, int name) {
						if(orgList.size() == 1){
							Long value = orgList.get(0).getOrganizationID();
							long orgID = value.longValue();
							if(name == 12){
								accessSettingsUtil(EditContactActivity.this).saveDefaultBiginOrganizationID(value);
								contact.setBiginOrgId(value);
							}else {
								accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(value);
								contact.setOrgId(value);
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
				// Online: a missing organization is looked up; otherwise the saved default fills
				// it and the custom-field check runs.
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
					// Offline: the chooser replaces the lookup, and with an organization known the
					// cloud save runs without the custom-field check.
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
				// Services without organizations sync directly.
				saveContactInCloud(servicetype);
			}
		}
		else{
			getIntent().putExtra("contactsynced",false);
		}
		}
		else{
			// Types 5 and 6 without a purchase open the purchase screen; paidUtilCallback calls
			// saveContact again afterwards.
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
		if(StorageUtils.isCardScanEnabled) {
			hidePhotoChangeOption();
			startPhoneCamera();
		}
	}

	/**
	 * Saves an edited contact locally, to its service and to the address book.
	 */
	public void updateContact() {
		// A contact not yet tied to a service takes the settings service type when one is set.
		if(!isSavedOnCloud()){
			if(new SettingsUtil(EditContactActivity.this).getServiceType() != 0) {
				setCRMType(contact,new SettingsUtil(EditContactActivity.this).getServiceType());
			}
		}
		saveContactInApp();
		Intent intent = getIntent();
		intent.putExtra("contactid", contact.getCid());
		// The cloud update starts before the address-book update below and may finish the screen
		// from its callback.
		checkAndUpdateContactToCloud();
		if(!TextUtils.isEmpty(contact.getRawContactId())) {
			Analytics.logEvent("SyncServicesScreen", "SAVETOPHONE", "UPDATE", "");
			updateContactToAddressBook();
		}
	}

	/**
	 * Alert for a single field; OK focuses it and either button hides loading.
	 */
	private void showAlert(String message, final EditText view) {
		BCRAlert changePasswordAlert = new BCRAlert(this, "", message, getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
			@Override
			public void onYes() {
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
	 * Same alert for any view, used for the custom-field view.
	 */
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
	 * Sets each comma-separated CRM type on contact and syncs it, finishing the screen whatever
	 * the outcome.
	 */
	private void saveContactInCloud(String crmTypes) {
		String[] types = crmTypes.split(",");
		int typeLength = (types == null) ? 0 : types.length;
		for (int i = 0; i < typeLength; i++) {
			// Every listed type is applied with setCRMType, in list order.
			int crmType = Integer.parseInt(types[i]);
			setCRMType(contact, crmType);
		}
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
			contact.setContactOwner("");
		}
		contact.setContactName(contact.getName().getName());
		contact.setToBeSynced(true);
		contact.setSynced(false);
		contact.setRecordSynced(false);
		dataHandler.saveContact(contact);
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

					// A failed sync also finishes with RESULT_OK, without contactsynced.
					@Override
					public void onFailure(int code, String error) {
						hideLoading();
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});
    }

    /**
     * Create flow for service selection with organizations: saves locally, to the phone if enabled
     * in settings, then to the listed services.
     */
    public void saveContact(String crmTypes) {
		saveContactInApp();
		SettingsUtil settings = new SettingsUtil(EditContactActivity.this);
		if (settings.isSaveToPhoneContacts()) {
			saveContactToPhone();
		}
		getIntent().putExtra("contactid", contact.getCid());
		// An empty list leaves the contact local and marks contactsynced false.
		if (crmTypes != null && !crmTypes.equalsIgnoreCase(""))
			saveContactInCloud(crmTypes);
		else
			getIntent().putExtra("contactsynced", false);
	}

	/**
	 * Merges the stored contact cid into this one and saves the result.
	 */
	private void mergeContact(int cid) {
		oldContact = getContactForId(cid);

		// The old thumbnail moves over only when this contact has none.
		if (TextUtils.isEmpty(contact.getContactThumbImagePath())
				&& !TextUtils.isEmpty(oldContact.getContactThumbImagePath())) {
			contact.setContactThumbImagePath(oldContact
					.getContactThumbImagePath());
			oldContact.setContactThumbImagePath("");
		}

		mergeContact(contact, oldContact);
		// When the merge screen opens, the rest happens in case 20.
		if (checkFieldConflictForMerge(contact, oldContact)) {
			return;
		}
		reinitEditScreen();
		// The duplicate is deleted before the merged contact is saved.
		oldContact.delete(getHelper(), storageUtils);
		updateContact();

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				getIntent().putExtra("contactid", contact.getCid());
				getIntent().putExtra("contactsaved", true);
				getIntent().putExtra("openDetailActivity", true);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}, 100);
	}

	/**
	 * Builds the form for a scanned contact: panes are built in doInBackground, card images are
	 * shown in onPreExecute, and onPostExecute fills the rows from contact and attaches the panes.
	 */
	public class AsyncAddContactFormLoader extends
			AsyncTask<Context, Void, Void> {

		private Context context;

		public AsyncAddContactFormLoader(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Context... params) {
			// The panes are constructed on the AsyncTask background thread, and the fields are
			// assigned there.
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
			companyPane = new StaticFormPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity));

			SettingsUtil settings = new SettingsUtil(EditContactActivity.this);
			int serviceType = settings.getServiceType();

			// Settings service 5 shows the company as required.
			if (serviceType == 5) {
				companyPane.showCompanyMandatoryView();
			}

			accountPane = new StaticAccountPane(context, null,
					getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity));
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
			addressPane = new StaticFormPane(context, getResources().getString(
					R.string.address_capt), getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity));
			setSocialPane(activity, new StaticFormPane(context,
					getResources().getString(R.string.twitter_capt), getDragArea(activity),
					getEditShadow(activity), getSuggestionBox(activity)));
			setEventPane(activity, new StaticFormPane(context, getResources().getString(
					R.string.campaigns_capt), getDragArea(activity), getEditShadow(activity),
					getSuggestionBox(activity)));

			addNotesView = new NavigationComponent(context, "Notes", 0);

			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			
				// A null contact leaves the built panes unattached.
				if(contact == null){
					
					return;
				}
				//Contact Details (Personal)
				personalPane.addFormItem(getResources().getString(R.string.firstname_capt),
						contact.getName().getFname());
				personalPane.addFormItem(getResources().getString(R.string.lastname_capt),
						contact.getName().getLname());
				contact.setDbHelper(getHelper());
				LeadSource contactSource = contact.getLeadSource();
				if(contactSource != null){
					leadOnlyPane.addFormItem(getResources().getString(R.string.lead_source_capt),
							contact.getLeadSource().getOptionName(), false,sourceListener);
				}else{
					leadOnlyPane.addFormItem(getResources().getString(R.string.lead_source_capt),
							"", false,sourceListener);
				}
				// Status, industry and owner rows are added for settings service type 0 or 1,
				// becoming lead rows 1 to 3.
				if(settingsUtil.getServiceType() == 0
								|| settingsUtil.getServiceType() == 1){
					LeadStatus contactLeadStatus = contact.getLeadStatus();
					if(contactLeadStatus != null ){
						leadOnlyPane.addFormItem(getResources().getString(R.string.lead_status_capt),
										contact.getLeadStatus().getOptionName(), false,statusListener);
					}else{
						leadOnlyPane.addFormItem(getResources().getString(R.string.lead_status_capt),
								"", false,statusListener);
					}
					Industry contactIndustry = contact.getIndustry();
				if(contactIndustry != null){
						leadOnlyPane.addFormItem(getResources().getString(R.string.industry_capt),
								contact.getIndustry().getOptionName(), false,industryListener);
					}else{
						leadOnlyPane.addFormItem(getResources().getString(R.string.industry_capt),
									"", false,industryListener);
				}
					LeadOwner contactOwner = contact.getLeadOwner();
					if(contactOwner != null ){
						leadOnlyPane.addFormItem(getResources().getString(R.string.lead_owner_capt),
								contact.getLeadOwner().getName(), false,ownerListener);
					}else{
						leadOnlyPane.addFormItem(getResources().getString(R.string.lead_owner_capt),
								"", false,ownerListener);
					}
				}
				
				//job
				
				if(contact.getJob().size() > 0){
					// Each stored job gets its own row, blank titles included.
					for (Job job : contact.getJob()) {
						titlePane.addFormItem(getResources().getString(R.string.title_capt),job.getJob());
					}
				}else{
					
					titlePane.addFormItem(getResources().getString(R.string.title_capt),"");
				}
				
				//company
				
				if(contact.getCompany().size() > 0){
					for (Company company : contact.getCompany()) {
						
						companyPane.addFormItem(getResources().getString(R.string.company_capt),company.getName(), true, companyListener);
					}
					
				}else{
					
					companyPane.addFormItem(getResources().getString(R.string.company_capt),"", true, companyListener);
				}
				// The account row exists only for settings service type 6.
				if(new SettingsUtil(EditContactActivity.this).getServiceType() == 6){
					accountPane.addFormItem(getResources().getString(R.string.account_capt),"", accountListener);
				}
				//Phone
				phonePane.setListener(phoneCategoryListener);
				deleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_PHONE, 
						phonePane.getDeleteOnDropListener());
				// Phones whose category is not 0 to 3 get no row.
				for (Phone phone : contact.getPhone()) {
					switch(phone.getCategory()){
					case 0:
						
						phonePane.addFormItem(getResources().getString(R.string.phone_capt),phone.getPhone());
						break;
					case 1:
						
						phonePane.addFormItem(getResources().getString(R.string.fax_capt),phone.getPhone());
						break;
					case 2:
						
						phonePane.addFormItem(getResources().getString(R.string.mobile_capt),phone.getPhone());
						break;
					case 3:
						
						phonePane.addFormItem(getResources().getString(R.string.other_capt),phone.getPhone());
						break;
					default:
						break;
					}
				}
				deleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_EMAIL, 
						emailPane.getDeleteOnDropListener());
				//Email
				for (Email email : contact.getEmail()) {
					
					emailPane.addFormItem(getResources().getString(R.string.email_capt),email.getEmail());
				}
				deleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_WEB, 
						websitePane.getDeleteOnDropListener());
				//Website
				for (Website website : contact.getWebsite()) {
					
					websitePane.addFormItem(getResources().getString(R.string.web_capt),website.getSite());
				}
				//Address
				if(contact.getAddress().size() > 0){
					
					Address contactPersonalAddress = (Address) contact.getAddress().get(0);
					addressPane.addFormItem(getResources().getString(R.string.street_capt),contactPersonalAddress.getStreet());
					
					addressPane.addFormItem(getResources().getString(R.string.city_capt),contactPersonalAddress.getCity());
					String country = null;
					// An empty country shows the default country.
					if(TextUtils.isEmpty(contactPersonalAddress.getCountry())){
						country = getDefaultCountry();
					}else{
						country = contactPersonalAddress.getCountry();
					}
					addressPane.addFormItem(getResources().getString(R.string.country_capt),country, false,countryListener);
					addressPane.addFormItem(getResources().getString(R.string.region_capt),contactPersonalAddress.getState());
					addressPane.addFormItem(getResources().getString(R.string.zipcode_capt),contactPersonalAddress.getZipCode());
				}else{
					
					addressPane.addFormItem(getResources().getString(R.string.street_capt),"");
					addressPane.addFormItem(getResources().getString(R.string.city_capt),"");
					addressPane.addFormItem(getResources().getString(R.string.country_capt),getDefaultCountry(),false,countryListener);
					addressPane.addFormItem(getResources().getString(R.string.region_capt),"");
					addressPane.addFormItem(getResources().getString(R.string.zipcode_capt),"");
				}
				//Event
				
				if(contact.getCampaign() != null){
					eventPane.addFormItem(getResources().getString(R.string.event_capt),contact.getCampaign().getName(), false, eventsListener);
				}else{
					eventPane.addFormItem(getResources().getString(R.string.event_capt),"", false, eventsListener);
				}
				if(isZohoCRMService){
					eventPane.setVisibility(View.VISIBLE);
					leadOnlyPane.setVisibility(View.VISIBLE);
					addNotesView.setVisibility(View.VISIBLE);
				}else {
					eventPane.setVisibility(View.GONE);
					leadOnlyPane.setVisibility(View.GONE);
					addNotesView.setVisibility(View.GONE);
				}
				if(new SettingsUtil(EditContactActivity.this).getServiceType() == 6){
					accountPane.setVisibility(View.VISIBLE);
				}else{
					accountPane.setVisibility(View.GONE);
				}
				
				// Social
				if(contact.getSocial().size() > 0){
					// A stored handle is shown with "@" and its picture is fetched at once.
					socialPane.addFormItem("",
							"@" + contact.getSocial().get(0).getUid(),"@",twitterHandlerForEditText);
					getTwitterPic(getTwitterId());
				}else{
					socialPane.addFormItem("", "","@", twitterHandlerForEditText);
				}
				
				// Panes are attached in the order the index rules above assume.
				personalPaneForm.addView(personalPane);
				addContactForm.addView(titlePane);
				addContactForm.addView(companyPane);
				addContactForm.addView(accountPane);
				addContactForm.addView(leadOnlyPane);
				addContactForm.addView(phonePane);
				addContactForm.addView(emailPane);
				addContactForm.addView(websitePane);
				addContactForm.addView(addressPane);
				addContactForm.addView(eventPane);
				addContactForm.addView(socialPane);
				addContactForm.addView(addNotesView);
				// cf_container is set only when custom fields exist, so it is shown only then.
				if(cFView!= null){
					cf_container.setVisibility(View.VISIBLE);
				}
				setOnFocusListenersForStaticPane(personalPane.getEditTextList());
				setOnFocusListenersForStaticPane(titlePane.getEditTextList());
				setOnFocusListenersForStaticPane(companyPane.getEditTextList());
				setOnFocusListenersForStaticPane(accountPane.getEditTextList());
				setOnFocusListenersForGrowablePane(phonePane.getEditTextList());
				setOnFocusListenersForGrowablePane(emailPane.getEditTextList());
				setOnFocusListenersForGrowablePane(websitePane.getEditTextList());
				setOnFocusListenersForStaticPane(addressPane.getEditTextList());
				setOnFocusListenersForStaticPane(eventPane.getEditTextList());
				addNotesView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callNoteActivity();
					}
				});
				// Save stays usable once the form is filled.
				saveBtn.setEnabled(true);
				
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Card images are loaded before the background work starts.
			if(contact != null){
				if(!TextUtils.isEmpty(contact.getCardFrontImagePath())){
					setImageViewWithBitmap(contact.getCardFrontImagePath(), frontCardView, 250);
				}
				if(!TextUtils.isEmpty(contact.getCardBackImagePath())){
					setImageViewWithBitmap(contact.getCardBackImagePath(), backCardView, 250);
				}
			}
			super.onPreExecute();
		}

	}
	
	
	/**
	 * Rebuilds the form from a stored or reloaded contact; reinitEditScreen uses it to show
	 * changes from back-card scans and merges.
	 */
	public class AsyncEditContactFormLoader extends AsyncTask<Context, Void, Void> {
		
		private Context context;
		
		public AsyncEditContactFormLoader (Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Context... params) {
			
			personalPane = new StaticNamePane(context, dragArea, editShadow, suggestionBox);
			leadOnlyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			titlePane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			titlePane.setMarginBottomInLayout(5);
			companyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			// SF CRM type 2 shows the company as required.
			if(contact.getSFCRMType() == 2){
				companyPane.showCompanyMandatoryView();
			}
			accountPane = new StaticAccountPane(context, null, dragArea, editShadow, suggestionBox);
			phonePane = new GrowableFormPane(context, getResources().getString(R.string.phone_capt), getResources().getString(R.string.addphone_capt), dragArea, editShadow, R.id.TYPE_PHONE, suggestionBox);
			
			emailPane = new GrowableFormPane(context, getResources().getString(R.string.email_capt), getResources().getString(R.string.addemail_capt), dragArea, editShadow, R.id.TYPE_EMAIL, suggestionBox);
			websitePane  = new GrowableFormPane(context, getResources().getString(R.string.web_capt), getResources().getString(R.string.addwebsite_capt), dragArea, editShadow, R.id.TYPE_WEB, suggestionBox);
			addressPane = new StaticFormPane(context, getResources().getString(R.string.address_capt), dragArea, editShadow, suggestionBox);
			socialPane = new StaticFormPane(context, getResources().getString(R.string.twitter_capt), dragArea, editShadow, suggestionBox);
			eventPane = new StaticFormPane(context, getResources().getString(R.string.campaigns_capt), dragArea, editShadow, suggestionBox);
			
			addNotesView = new NavigationComponent(context, "Notes", 0);
			
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!(TextUtils.isEmpty(contact.getContactThumbImagePath()))) {
				setImageViewWithBitmap(contact.getContactThumbImagePath(),
						thumbImage, 100);
			}

			if (!(TextUtils.isEmpty(contact.getCardFrontImagePath()))) {
				setImageViewWithBitmap(
						contact.getCardFrontImagePath(),
						frontCardView,
						250);
			}

			if (!(TextUtils.isEmpty(contact.getCardBackImagePath()))) {
				setImageViewWithBitmap(contact.getCardBackImagePath(),
						backCardView, 250);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// Set by reinitEditScreen, so the old panes are removed once before the new ones are
			// added.
			if (removePaneViews) {
				personalPaneForm.removeAllViews();
				addContactForm.removeAllViews();
				removePaneViews = false;
			}
			personalPaneForm.addView(personalPane);
			addContactForm.addView(titlePane);
			addContactForm.addView(companyPane);
			addContactForm.addView(accountPane);
			addContactForm.addView(leadOnlyPane);
			personalPane.addFormItem(
					getResources().getString(R.string.firstname_capt),
					contact.getName().getFname());
			personalPane.addFormItem(
					getResources().getString(R.string.lastname_capt),
					contact.getName().getLname());


			contact.setDbHelper(getHelper());


			if (contact.getLeadSource() != null) {
				leadOnlyPane.addFormItem(
						getResources().getString(R.string.lead_source_capt),
						contact.getLeadSource().getOptionName(), false, sourceListener);
			} else {
				leadOnlyPane.addFormItem(
						getResources().getString(R.string.lead_source_capt),
						"", false, sourceListener);
			}

			// Lead status, industry and owner rows are added only for a contact with cid 0 opened
			// with isBackCard set, or for CRM type 2.
			if ((contact.getCid() == 0 && isBackCard) || contact.getCRMType() == 2) {
				if (contact.getLeadStatus() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_status_capt),
							contact.getLeadStatus().getOptionName(), false, statusListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_status_capt),
							"", false, statusListener);
				}

				if (contact.getIndustry() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.industry_capt),
							contact.getIndustry().getOptionName(), false, industryListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.industry_capt),
							"", false, industryListener);
				}

				if (contact.getLeadOwner() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_owner_capt),
							contact.getLeadOwner().getName(), false, ownerListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_owner_capt),
							"", false, ownerListener);
				}

			}
			// An empty title field is added when no job has a title
			List<Job> job = contact.getJob();
			// Only jobs with text get rows; when none has text a single blank row is added.
			boolean noTitle = true;
			if (job.size() > 0) {
				for (Job j : contact.getJob()) {
					if (j.getJob() != null && !TextUtils.isEmpty(j.getJob())) {
						titlePane.addFormItem(
								getResources().getString(R.string.title_capt),
								j.getJob());
						noTitle = false;
					}
				}
				if (noTitle) {
					titlePane.addFormItem(
							getResources().getString(R.string.title_capt),
							"");
				}
			} else if (job.size() == 0) {
				titlePane.addFormItem(
						getResources().getString(R.string.title_capt),
						"");
			}

			List<Company> company = contact.getCompany();
			// Companies follow the same rule as titles.
			boolean noCompany = true;
			if (company.size() > 0) {
				for (Company c : contact.getCompany()) {
					if (c.getName() != null && !c.getName().isEmpty()) {
						companyPane.addFormItem(
								getResources().getString(R.string.company_capt),
								c.getName(), true, companyListener);
						noCompany = false;
					}
				}
				if (noCompany) {
					companyPane.addFormItem(
							getResources().getString(R.string.company_capt),
							"", true, companyListener);
				}
			} else if (company.size() == 0) {
				companyPane.addFormItem(
						getResources().getString(R.string.company_capt),
						"", true, companyListener);
			}

			// SF CRM type 1 shows the account row and takes sfaccountname from the contact's first
			// account, or "" when it has none.
			if (contact.getSFCRMType() == 1) {
				List<Account> accounts = contact.getAccount();
				Account ac = null;
				if (accounts.size() > 0) {
					ac = accounts.get(0);
				}
				if (ac != null && ac.getName() != null) {
					sfaccountname = ac.getName();
				} else {
					sfaccountname = "";
				}
				accountPane.addFormItem(
						getResources().getString(R.string.account_capt),
						sfaccountname, accountListener);
			}

			addContactForm.addView(phonePane);
			phonePane.setListener(phoneCategoryListener);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_PHONE, phonePane.getDeleteOnDropListener());
			for (Phone ph : contact.getPhone()) {

				// Phones whose category is not 0 to 3 get no row.
				switch (ph.getCategory()) {
					case 0:
						phonePane.addFormItem(getResources().getString(R.string.phone_capt), ph.getPhone());
						break;
					case 1:
						phonePane.addFormItem(getResources().getString(R.string.fax_capt), ph.getPhone());
						break;
					case 2:
						phonePane.addFormItem(getResources().getString(R.string.mobile_capt), ph.getPhone());
						break;
					case 3:
						phonePane.addFormItem(getResources().getString(R.string.other_capt), ph.getPhone());
						break;
				}
			}
			addContactForm.addView(emailPane);

			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_EMAIL, emailPane.getDeleteOnDropListener());

			for (Email email : contact.getEmail()) {
				emailPane.addFormItem(getResources().getString(R.string.email_capt), email.getEmail());
			}

			addContactForm.addView(websitePane);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_WEB, websitePane.getDeleteOnDropListener());

			for (Website website : contact.getWebsite()) {
				websitePane.addFormItem(getResources().getString(R.string.web_capt), website.getSite());
			}

			addContactForm.addView(addressPane);
			if (contact.getAddress().size() > 0) {

				Address address = contact.getAddress().get(0);
				addressPane.addFormItem(getResources().getString(R.string.street_capt), address.getStreet());
				addressPane.addFormItem(getResources().getString(R.string.city_capt), address.getCity());
				String country = "";
				if (!TextUtils.isEmpty(address.getCountry()))
					country = address.getCountry();
				else
					country = getDefaultCountry();
				addressPane.addFormItem(getResources().getString(R.string.country_capt), country, false, countryListener);
				addressPane.addFormItem(getResources().getString(R.string.region_capt), address.getState());
				addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), address.getZipCode());
			} else {
				addressPane.addFormItem(getResources().getString(R.string.street_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.city_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.country_capt), getDefaultCountry(), false, countryListener);
				addressPane.addFormItem(getResources().getString(R.string.region_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), "");
			}

			addContactForm.addView(eventPane);

			if (contact.getCampaign() != null) {
				eventPane.addFormItem(getResources().getString(R.string.event_capt), contact.getCampaign().getName(), false, eventsListener);
			} else {
				eventPane.addFormItem(getResources().getString(R.string.event_capt), "", false, eventsListener);
			}

			if (isZohoCRMService) {
				eventPane.setVisibility(View.VISIBLE);
				leadOnlyPane.setVisibility(View.VISIBLE);
				addNotesView.setVisibility(View.VISIBLE);
			} else {
				eventPane.setVisibility(View.GONE);
				leadOnlyPane.setVisibility(View.GONE);
				addNotesView.setVisibility(View.GONE);
			}

			// A stored contact shows its stored note count.
			if (contactId != -1) {
				List<Note> notes = getNoteListForId(contactId);
				addNotesView.setCount(notes.size());
			}

			if (contact.getSFCRMType() == 1) {
				accountPane.setVisibility(View.VISIBLE);
			} else {
				accountPane.setVisibility(View.GONE);
			}

			addContactForm.addView(socialPane);

			String twitterHandle = "";
			if (contact.getSocial().size() > 0)
				twitterHandle = contact.getSocial().get(0).getUid();

			socialPane.addFormItem("", twitterHandle, "@", twitterHandlerForEditText);

			addContactForm.addView(addNotesView);

			// Stored custom-field values fill cFView, and the list opens expanded when the contact
			// has any.
			if (cFView != null) {

				List<ContactCustomField> cfields = contact
						.getCustomField();
				cFView.setCustomFieldValues(cfields);
				cf_container.setVisibility(View.VISIBLE);
				if (cfields.size() > 0) {
					cFVisibilityBtn.setText("Hide");
					cFieldItemContainer.setVisibility(View.VISIBLE);
				}
			}

			setOnFocusListenersForStaticPane(personalPane.getEditTextList());
			setOnFocusListenersForStaticPane(leadOnlyPane.getEditTextList());
			setOnFocusListenersForStaticPane(titlePane.getEditTextList());
			setOnFocusListenersForStaticPane(companyPane.getEditTextList());
			setOnFocusListenersForStaticPane(accountPane.getEditTextList());
			setOnFocusListenersForGrowablePane(phonePane.getEditTextList());
			setOnFocusListenersForGrowablePane(emailPane.getEditTextList());
			setOnFocusListenersForGrowablePane(websitePane.getEditTextList());
			setOnFocusListenersForStaticPane(addressPane.getEditTextList());
			setOnFocusListenersForStaticPane(eventPane.getEditTextList());

			addNotesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callNoteActivity();

				}
			});

			saveBtn.setEnabled(true);
			hideLoading();
			// Cleared here, so the next reload without a back scan leaves out the extra lead rows.
			isBackCard = false;

		}
	
	}
	
/**
 * Builds an empty form for a contact typed from scratch.
 */
public class AsyncPrepareAddContactFormLoader extends AsyncTask<Context, Void, Void> {
		
		private Context context;
		
		public AsyncPrepareAddContactFormLoader (Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Context... params) {
			
			personalPane = new StaticNamePane(context, dragArea, editShadow, suggestionBox);
			leadOnlyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			titlePane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			companyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			accountPane = new StaticAccountPane(context, null, dragArea, editShadow, suggestionBox);
			phonePane = new GrowableFormPane(context, getResources().getString(R.string.phone_capt), getResources().getString(R.string.addphone_capt), dragArea, editShadow, R.id.TYPE_PHONE, suggestionBox);
			// The drop-to-delete listeners are registered while the panes are built.
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_PHONE, phonePane.getDeleteOnDropListener());
			emailPane = new GrowableFormPane(context, getResources().getString(R.string.email_capt), getResources().getString(R.string.addemail_capt), dragArea, editShadow, R.id.TYPE_EMAIL, suggestionBox);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_EMAIL, emailPane.getDeleteOnDropListener());
			websitePane  = new GrowableFormPane(context, getResources().getString(R.string.web_capt), getResources().getString(R.string.addwebsite_capt), dragArea, editShadow, R.id.TYPE_WEB, suggestionBox);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_WEB, websitePane.getDeleteOnDropListener());
			addressPane = new StaticFormPane(context, getResources().getString(R.string.address_capt), dragArea, editShadow, suggestionBox);
			socialPane  = new StaticFormPane(context, getResources().getString(R.string.twitter_capt), dragArea, editShadow, suggestionBox);
			eventPane = new StaticFormPane(context, getResources().getString(R.string.campaigns_capt), dragArea, editShadow, suggestionBox);
			addNotesView = new NavigationComponent(context, "Notes", 0);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The custom-field container is shown only if cFView has already been set.
			if(cFView != null){
				cf_container.setVisibility(View.VISIBLE);
			}
			personalPane.addFormItem(getResources().getString(R.string.firstname_capt),"");
			personalPane.addFormItem(getResources().getString(R.string.lastname_capt),"");
			titlePane.addFormItem(getResources().getString(R.string.title_capt),"");
			companyPane.addFormItem(getResources().getString(R.string.company_capt),"",true, companyListener);
			accountPane.addFormItem(getResources().getString(R.string.account_capt),"", accountListener);
			// All four lead rows are added blank, in index order 0 to 3.
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_source_capt),"", false, sourceListener);
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_status_capt),"",false, statusListener);
			leadOnlyPane.addFormItem(getResources().getString(R.string.industry_capt), "", false, industryListener);
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_owner_capt), "", false, ownerListener);
			phonePane.setListener(phoneCategoryListener);
			addressPane.addFormItem(getResources().getString(R.string.street_capt), "");
			addressPane.addFormItem(getResources().getString(R.string.city_capt), "");
			addressPane.addFormItem(getResources().getString(R.string.country_capt),getDefaultCountry(), false, countryListener);
			addressPane.addFormItem(getResources().getString(R.string.region_capt), "");
			addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), "");
			socialPane.addFormItem(getResources().getString(R.string.twitter_userid), "","@", twitterHandlerForEditText);
			eventPane.addFormItem(getResources().getString(R.string.event_capt), "", false, eventsListener);
			personalPaneForm.addView(personalPane);
            addContactForm.addView(titlePane);
            addContactForm.addView(companyPane);
            addContactForm.addView(leadOnlyPane);
            addContactForm.addView(accountPane);
            addContactForm.addView(phonePane);
            addContactForm.addView(emailPane);
            addContactForm.addView(websitePane);
            addContactForm.addView(addressPane);
            if(isZohoCRMService) {
                eventPane.setVisibility(View.VISIBLE);
                leadOnlyPane.setVisibility(View.VISIBLE);
                addNotesView.setVisibility(View.VISIBLE);
            } else {
                eventPane.setVisibility(View.GONE);
                leadOnlyPane.setVisibility(View.GONE);
                addNotesView.setVisibility(View.GONE);
            }
            // For settings service 1 another lead status row is appended after the four above.
            if(accessSettingsUtil(EditContactActivity.this).getServiceType() == 1) {
            	LeadStatus leadStatus = contact.getLeadStatus();
            	if(leadStatus != null)
                	leadOnlyPane.addFormItem(EditContactActivity.this.getResources().getString(R.string.lead_status_capt),contact.getLeadStatus().getOptionName() , false, statusListener);
                else
                	leadOnlyPane.addFormItem(EditContactActivity.this.getResources().getString(R.string.lead_status_capt),"" , false, statusListener);
            }
            int serviceType = new SettingsUtil(EditContactActivity.this).getServiceType();
            // The account row shows only for settings service type 6.
            if(serviceType == 6) {
            	accountPane.setVisibility(View.VISIBLE);
            } else {
            	accountPane.setVisibility(View.GONE);
            }
            addContactForm.addView(socialPane);
            // Notes for contactId are requested before the notes view is attached.
            getNoteListForId(contactId);
            addContactForm.addView(addNotesView);
            setOnFocusListenersForStaticPane(personalPane.getEditTextList());
            setOnFocusListenersForStaticPane(titlePane.getEditTextList());
            setOnFocusListenersForStaticPane(leadOnlyPane.getEditTextList());
            setOnFocusListenersForStaticPane(companyPane.getEditTextList());
            setOnFocusListenersForStaticPane(accountPane.getEditTextList());
            setOnFocusListenersForGrowablePane(phonePane.getEditTextList());
            setOnFocusListenersForGrowablePane(emailPane.getEditTextList());
            setOnFocusListenersForGrowablePane(websitePane.getEditTextList());
            setOnFocusListenersForStaticPane(addressPane.getEditTextList());
            setOnFocusListenersForStaticPane(eventPane.getEditTextList());
			addNotesView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callNoteActivity();
				}
	        });
			saveBtn.setEnabled(true);
		}
	
	}

	/**
	 * Builds the drag-bar pages from the card text. doInBackground does nothing, so all the work
	 * runs in onPostExecute on the main thread.
	 */
	public class AsyncSetupTags extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Set tags in this activity's scope
			tags = prepareTagList();

			// Check if contact has any tags assigned
			if (!tags.isEmpty()) {
				// Set default drag bar position
				setUpCollapsedDragBar(0);

				// Create list of views that can be set in the view pager
				viewsToSet = new ArrayList<>();

				// Number of rows inside each page of the view pager
				int rowCount = 3;

				// Index of the last tag placed so far
				int usedTagCount = -1;
				SmartLayout smartLayout;
				LinearLayout smartLayoutHolder;

				// Create views to be set inside the view pager
				while ((1 + usedTagCount) < tags.size()) {
					// Each page is a vertical holder of three rows.
					smartLayoutHolder = new LinearLayout(EditContactActivity.this);
					smartLayoutHolder.setOrientation(LinearLayout.VERTICAL);

					for (int i = 0; i < rowCount; i++) {
						// Setting variables required for adding tags
						smartLayout = new SmartLayout(EditContactActivity.this, 1 + usedTagCount, tags,
								dragArea,
								getDisplayWidth() - dpToPx(10),
								dpToPx(40), 5, 0, dpToPx(40), editShadow);

						// Each row starts at the tag after the last one placed, and getTagIndex
						// reports the new last index, so the loop ends once every tag is on a
						// page.
						usedTagCount = smartLayout.getTagIndex();

						// Add row holding smartLayout to row holder
						smartLayoutHolder.addView(smartLayout);
					}
					// Add smartLayout to View list
					viewsToSet.add(smartLayoutHolder);
				}
				// Set up View Pager
				setViewPagerAdapterFor(EditContactActivity.this);

				// Hide the tags container when there are no pages
				if (viewsToSet.isEmpty()) {
					tagAreaContainer.setVisibility(View.GONE);
				}
			} else {
				tagAreaContainer.setVisibility(View.GONE);
			}
		}
	}
}
