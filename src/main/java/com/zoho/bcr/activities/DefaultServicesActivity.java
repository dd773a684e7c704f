/*
 * Shows the list of destinations a scanned card can be saved or synced to, and reports the user's
 * choice back to the calling screen. onCreate builds the rows from the launch extras, the
 * signed-in account's domain and, for one contact, the services it is already saved to. onClick
 * either returns a service code at once or first starts a login, scope enhancement or purchase.
 * When that flow completes, the result comes back through onActivityResult, a callback or
 * paidUtilCallback. Every result is written as extras onto this activity's own launch intent,
 * passed to setResult, and followed by finish(), which also plays the slide-out animation.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.helpers.ZCardScannerLoginHelper;
import com.zoho.bcr.iap.PaidUtilCallback;
import com.zoho.bcr.iap.PaidUtilCallbackImpl;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.IAMOAuth2Manager;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.SlideSwitch;
import com.zoho.cardscanner.sync.CardScanSyncSDK;

import java.util.ArrayList;
import java.util.List;

public class DefaultServicesActivity extends ActionBarContactsActivity implements View.OnClickListener
{
	/**
	 * Toggle whose isOnRight() state is copied into every result, as savePhoneContacts in the
	 * detailcontact and contactList flows and as saveToPhoneContact otherwise. It is forced back
	 * off when the contacts permission is refused.
	 */
	private SlideSwitch addToPhoneBtn;
	/**
	 * Holds the saved OAuth scope string, the CN-user flag and the save-to-phone preference that
	 * this screen reads and writes.
	 */
	private SettingsUtil settingsUtil;
    /**
     * Value of the "RequestFrom" extra, possibly null. It picks the result key names in onClick,
     * so every comparison there is written as "literal".equals(requestFrom) and a null simply
     * falls into the non-detail branch.
     */
    private String requestFrom;
	/**
	 * Answers login state for the account keys "zoho", "salesforce" and "crmplatform". onResume
	 * recreates it if it is null.
	 */
	private AccountUtil accountUtil;
    /**
     * Code of the service last tapped in the non-detail flows, 0 until a tap. It lives in a field
     * because the login round trip ends later in onActivityResult (request 1000), which reports it
     * as defaultservicetype. isLoggedToZoho also branches on it for codes 3 and 12.
     */
    private int selectedtype = 0;
    /**
     * Sync-error badges, assigned only in onCreate's saved-contact block. The saved_* rows get
     * their click listeners only in that same block, so the onClick branches that read these
     * badges run only after they have been assigned.
     */
    private View crmPlatfromContactAlert, crmPlatfromLeadAlert, crmContactAlert,
            crmLeadAlert,contactMgrAlert,zohocontactAlert,sfCrmLeadAlert,sfCrmContactAlert,
            biginContactAlert, chnCrmContactAlert, chnCrmLeadAlert;
    /**
     * Loaded once from PrefUtil. When false, the contact manager selection row is hidden and a
     * contact's saved contact manager row is not revealed.
     */
    private boolean isContactManagerNeedsToBeShown = false, isSettingsScreen;

    /**
     * Passed to showIAPFragment. On a successful purchase it refreshes the buy badges. If the
     * returned bundle carries a nonzero serviceType (the sfcrm rows pass 6 or 5) and a purchase is
     * now available, it continues with that service as if the row had been tapped again. A null
     * bundle, or one without serviceType (read as 0), only refreshes the badges.
     */
    public PaidUtilCallback paidUtilCallback = new PaidUtilCallbackImpl() {
        @Override
        public void onPurchaseSuccess(@Nullable Bundle bundle) {
            // Runs before the resume check, so the badges match the new purchase state even when
            // no service is continued.
            checkAndShowForPremium();
            if(bundle != null)
            {
                int serviceType = bundle.getInt("serviceType", 0);
                if(serviceType != 0 && BCRApplication.Companion.isPurchaseAvailable())
                    proceedForSaleforceService(serviceType);
            }
        }
    };

    /**
     * Builds the screen in stages: the header text from RequestFrom, then which rows the account's
     * domain allows, then one contact's saved services and sync errors, then the listeners. Later
     * visibility calls override earlier ones, so the stage order matters. For example, a contact
     * with CRMType 1 hides zohocrmlead_layout even though the domain stage made it visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_services);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        settingsUtil = new SettingsUtil(this);
        accountUtil = new AccountUtil(this);
        // Read once here, so a change to the preference while the screen is open is not picked up.
        isContactManagerNeedsToBeShown = PrefUtil.isContactManagerContactPresent(this);
        requestFrom = getIntent().getStringExtra("RequestFrom");
        isSettingsScreen = getIntent().getBooleanExtra("isSettingsScreen", false);
        // Only when this is true does the saved-contact block below run and assign the alert
        // fields.
        boolean detailcontactactivity = getIntent().getBooleanExtra("detailcontactactivity",false);
        getIntent().getBooleanExtra("contactList",false);
        View phoneContactLayout = findViewById(R.id.phone_contact_layout);

        View zohoCRMLeadLayout = findViewById(R.id.zohocrmlead_layout);
        View zohoCRMContactLayout = findViewById(R.id.zohocrmcontact_layout);
        View zohoContactLayout = findViewById(R.id.zohocontacts_layout);
        View zohoContactMngrLayout = findViewById(R.id.zohocontactmgr_layout);
        View zohoBiginLayout = findViewById(R.id.zoho_bigin_layout);

        View skipAndSaveBtn = findViewById(R.id.skipandsave_btn);

		View zohoSFCRMContactLayout = findViewById(R.id.sfcrmcontact_layout);
		View zohoSFCRMLeadLayout = findViewById(R.id.sfcrmlead_layout);

        View zohoCRMPlatformLeadLayout = findViewById(R.id.zohocrm_platform_lead_layout);
        View zohoCRMPlatformContactLayout = findViewById(R.id.zohocrm_platform_contact_layout);

        View zohoCHNCRMleadLayout = findViewById(R.id.zohochn_crmlead_layout);
        View zohoCHNCRMContactLayout = findViewById(R.id.zohochn_crmcontact_layout);

        BCRTextView de_serviceDespTxt = (BCRTextView) findViewById(R.id.defaultservices_desp);
		addToPhoneBtn = (SlideSwitch)findViewById(R.id.addToPhoneSwitch);
        // The switch starts from the stored save-to-phone preference. The listener set later
        // changes that preference only after the permission is granted.
        addToPhoneBtn.setSwitch(settingsUtil.isSaveToPhoneContacts(), 0);

        // Hidden by default; only the "editcontact" branch below shows the skip-and-save button.
        skipAndSaveBtn.setVisibility(View.GONE);

        View saved_services_layout = findViewById(R.id.saved_services_layout);

        View dontShowNormalView = findViewById(R.id.already_saveed_txt);
        // The "already saved" header stays hidden until the saved-contact block finds at least one
        // service the contact is already in.
        dontShowNormalView.setVisibility(View.GONE);

        // Default description, which the "editcontact" and "settings" branches below replace.
        de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
        // A null or "detailcontact" value only logs, and "contactList" only re-hides an already
        // hidden header. "editcontact" swaps the saved section for the skip button, and "settings"
        // hides the phone-contact row. Any other value keeps the defaults set above.
        if(requestFrom==null)
        {
        	Log.d("requestFrom", "detailcontact");
        }
        else if(requestFrom.equals("detailcontact"))
        {
        	Log.d("requestFrom","detailcontact");
        }
        else if(requestFrom.equals("editcontact"))
        {
        	// In the edit flow no saved section is shown; the skip button is the way to save
        	// without a service.
        	saved_services_layout.setVisibility(View.GONE);
        	skipAndSaveBtn.setVisibility(View.VISIBLE);

            de_serviceDespTxt.setText(getResources().getString(R.string.defaultservices_desp));
        }
        else if(requestFrom.equals("settings")) 
        {

            // The settings flow drops the phone-contact row and shows its own instruction text
            // instead.
            phoneContactLayout.setVisibility(View.GONE);
            de_serviceDespTxt.setText(getResources().getString(R.string.settings_defaultservices_instruct));

        }
        else if(requestFrom.equals("contactList"))
        {
        	Log.d("requestFrom","contactList");
            getIntent().getIntegerArrayListExtra("contactList");

            dontShowNormalView.setVisibility(View.GONE);
        }
        
        // Chooses rows by account region. Both branches hide the two zohochn selection rows, and
        // neither branch shown here makes them visible again.
        IAMOAuth2SDK mIAMOAuth2ZsBcr = IAMOAuth2SDK.getInstance(this);
        // All three conditions must hold. Short-circuit evaluation means getCurrentUser() is
        // reached only after isUserSignedIn() is true.
        if(new SettingsUtil(this).isChina() && mIAMOAuth2ZsBcr.isUserSignedIn() && mIAMOAuth2ZsBcr.getCurrentUser().getDCLData().getBaseDomain().equals("zoho.com.cn"))
        {
            // For this domain the contact manager and zoho_bigin rows are removed, and only the
            // two CRM rows are offered.
            zohoCHNCRMContactLayout.setVisibility(View.GONE);
            zohoCHNCRMleadLayout.setVisibility(View.GONE);
            zohoContactMngrLayout.setVisibility(View.GONE);
            zohoBiginLayout.setVisibility(View.GONE);

            zohoCRMLeadLayout.setVisibility(View.VISIBLE);
            zohoCRMContactLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            zohoCHNCRMContactLayout.setVisibility(View.GONE);
            zohoCHNCRMleadLayout.setVisibility(View.GONE);

            // The current user and its DCL data are null-checked before the base domain is read.
            // The contact manager row is hidden when the base domain contains "au" and shown
            // otherwise.
            if(IAMOAuth2SDK.getInstance(this).getCurrentUser() != null && IAMOAuth2SDK.getInstance(this).getCurrentUser().getDCLData() != null &&
                    IAMOAuth2SDK.getInstance(this).getCurrentUser().getDCLData().getBaseDomain().contains("au")) {
                zohoContactMngrLayout.setVisibility(View.GONE);
            }else{
                zohoContactMngrLayout.setVisibility(View.VISIBLE);
            }

            // Outside the first branch, the contacts, CRM lead and zoho_bigin rows are made
            // visible here. zohoCRMContactLayout keeps whatever visibility the layout gives it.
            zohoContactLayout.setVisibility(View.VISIBLE);

            zohoCRMLeadLayout.setVisibility(View.VISIBLE);
            zohoBiginLayout.setVisibility(View.VISIBLE);
        }

        // Applied after the region stage, so a false preference hides the contact manager row even
        // where the domain allowed it.
        if(isContactManagerNeedsToBeShown == false)
            zohoContactMngrLayout.setVisibility(View.GONE);
        
        if(detailcontactactivity)
        {
            // -1 is the fallback for a missing "contactid". In that case the whole saved-state
            // block is skipped, and the alert fields keep their null defaults.
            int contactId = getIntent().getIntExtra("contactid", -1);
            if(contactId!=-1)
            {
                // Loaded through a helper inherited from the base activity. Its service flags
                // drive every branch below.
                Contact contact = getContactForId(contactId);
                // The CRMType chain is exclusive. 1 reveals saved_zohocrmcontact_layout, 2 reveals
                // saved_zohocrmlead_layout, 12 reveals saved_zohochn_crmlead_layout and 11 reveals
                // saved_zohochn_crmcontact_layout. Each branch also shows the header and the saved
                // section, attaches the click listener to the saved row and removes the matching
                // pair of selection rows. Any other value leaves the CRM rows as the region stage
                // set them.
                if(contact.getCRMType() == 1)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocrmcontact_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCRMLeadLayout.setVisibility(View.GONE);
                    zohoCRMContactLayout.setVisibility(View.GONE);
                }
                else if(contact.getCRMType() == 2)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocrmlead_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCRMLeadLayout.setVisibility(View.GONE);
                    zohoCRMContactLayout.setVisibility(View.GONE);
                }
                else if(contact.getCRMType() == 12)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohochn_crmlead_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCHNCRMleadLayout.setVisibility(View.GONE);
                    zohoCHNCRMContactLayout.setVisibility(View.GONE);
                }
                else if(contact.getCRMType() == 11)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohochn_crmcontact_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCHNCRMleadLayout.setVisibility(View.GONE);
                    zohoCHNCRMContactLayout.setVisibility(View.GONE);
                }

                // A separate chain from CRMType, so one contact can show both a saved CRM row and
                // a saved platform row. Type 1 maps to the saved platform contact row and 2 to the
                // saved platform lead row.
                if(contact.getCRMPlatformType() == 1)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocrm_platform_contact_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCRMPlatformLeadLayout.setVisibility(View.GONE);
                    zohoCRMPlatformContactLayout.setVisibility(View.GONE);
                }
                else if(contact.getCRMPlatformType() == 2)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocrm_platform_lead_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoCRMPlatformLeadLayout.setVisibility(View.GONE);
                    zohoCRMPlatformContactLayout.setVisibility(View.GONE);
                }
				
				// Same pattern for SFCRMType: 1 reveals the saved sfcrm contact row, 2 the saved
				// sfcrm lead row, and either one hides both sfcrm selection rows.
				if(contact.getSFCRMType() == 1)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_sfcrmcontact_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoSFCRMContactLayout.setVisibility(View.GONE);
                    zohoSFCRMLeadLayout.setVisibility(View.GONE);
                }
                else if(contact.getSFCRMType() == 2)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_sfcrmlead_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoSFCRMContactLayout.setVisibility(View.GONE);
                    zohoSFCRMLeadLayout.setVisibility(View.GONE);
                }

                // The saved contact manager row appears only when the contact is flagged and the
                // preference allows it. Otherwise the selection row stays under the control of the
                // earlier stages.
                if(contact.isContactManager() && isContactManagerNeedsToBeShown == true)
                {
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocontactmgr_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoContactMngrLayout.setVisibility(View.GONE);
                }

                // The zoho_bigin and Zoho Contacts checks are independent flags, so any mix of
                // them can be shown together with the CRM rows above.
                if(contact.isBigin() == true){
                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zoho_bigin_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoBiginLayout.setVisibility(View.GONE);

                }

                if(contact.isZohoContacts()){

                    de_serviceDespTxt.setText(getResources().getString(R.string.chooseservices));
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_zohocontacts_layout);
                    lay.setVisibility(View.VISIBLE);
                    lay.setOnClickListener(this);
                    zohoContactLayout.setVisibility(View.GONE);

                }

                // A non-empty raw contact id marks the card as already in the phone's contacts.
                // The saved phone row gets no listener, so tapping it does nothing, and the
                // description text is left unchanged.
                if(contact.getRawContactId() != null && !TextUtils.isEmpty(contact.getRawContactId()))
                {
                    dontShowNormalView.setVisibility(View.VISIBLE);
                    saved_services_layout.setVisibility(View.VISIBLE);
                    View lay = findViewById(R.id.saved_phone_contact_layout);
                    lay.setVisibility(View.VISIBLE);
                    phoneContactLayout.setVisibility(View.GONE);
                }

                // The description is hidden only when all five conditions hold together, for
                // example CRMType 2, SFCRMType 1, and the contact manager, contacts and bigin
                // flags all true. The platform type and the phone contact do not take part.
                if((contact.getCRMType() == 1 || contact.getCRMType() == 2) && (contact.getSFCRMType() == 1 || contact.getSFCRMType() == 2)
                        && contact.isContactManager()  && contact.isZohoContacts() && contact.isBigin()){
                    de_serviceDespTxt.setVisibility(View.GONE);
                }



                // The badges are looked up only in this block, which is why the saved rows' click
                // handlers can read them safely. They become visible only in the loop below.
                crmContactAlert = (View)findViewById(R.id.sync_error_crmcontact);
                crmLeadAlert = (View)findViewById(R.id.sync_error_crmlead);

                crmPlatfromContactAlert = (View)findViewById(R.id.sync_error_crm_platform_contact);
                crmPlatfromLeadAlert = (View)findViewById(R.id.sync_error_crm_platform_lead);

                contactMgrAlert = (View)findViewById(R.id.sync_error_zohocontact_mngr);
                zohocontactAlert = (View)findViewById(R.id.sync_error_zohocontact);

                sfCrmContactAlert = (View)findViewById(R.id.sync_error_crm_platform_contact);
                sfCrmLeadAlert = (View)findViewById(R.id.sync_error_crm_platform_lead);

                chnCrmLeadAlert = (View)findViewById(R.id.sync_error_zohochn_crmlead);
                chnCrmContactAlert = (View)findViewById(R.id.sync_error_zohochn_crmcontact);

                biginContactAlert = (View)findViewById(R.id.sync_error_zoho_bigin);

                // The error list is consulted only when the contact's sync alert flag equals 1;
                // any other value leaves every badge as the layout set it.
                if(contact.getSyncAlert() == 1)
                {
                    List<SyncError> syncErrorList = contact.getSyncError();
                    // Each error's service name is matched case-insensitively, and repeated errors
                    // for one service just set the same badge again. For the CRM name, the badge
                    // is chosen by CRMType, so an error on a contact whose CRMType is neither 1
                    // nor 2 reveals no badge. Unknown service names are ignored.
                    for(int i=0;i<syncErrorList.size();i++)
                    {
                        SyncError syncError = syncErrorList.get(i);
                        if(syncError.getService().equalsIgnoreCase("ZohoCRM"))
                        {
                            if(contact.getCRMType() == 1)
                                crmContactAlert.setVisibility(View.VISIBLE);
                            else if(contact.getCRMType() == 2)
                                crmLeadAlert.setVisibility(View.VISIBLE);
                        }
                        else if(syncError.getService().equalsIgnoreCase("ZohoContactManager"))
                        {
                            contactMgrAlert.setVisibility(View.VISIBLE);
                        }
                        else if(syncError.getService().equalsIgnoreCase("ZohoContact"))
                        {
                            zohocontactAlert.setVisibility(View.VISIBLE);
                        }
                        else if(syncError.getService().equalsIgnoreCase("SalesforceCRM"))
                        {
                            if(contact.getCRMType() == 1)
                                sfCrmContactAlert.setVisibility(View.VISIBLE);
                            else if(contact.getCRMType() == 2)
                                sfCrmLeadAlert.setVisibility(View.VISIBLE);
                        }
                        else if(syncError.getService().equalsIgnoreCase("Baihui"))
                        {
                            if(contact.getCRMType() == 1)
                                chnCrmContactAlert.setVisibility(View.VISIBLE);
                            else if(contact.getCRMType() == 2)
                                chnCrmLeadAlert.setVisibility(View.VISIBLE);
                        }
                        else if(syncError.getService().equalsIgnoreCase("ZohoBigin"))
                        {
                            // The bigin badge is shown only when the contact itself carries the
                            // bigin flag.
                            if(contact.isBigin() == true)
                                biginContactAlert.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
		
		// Turning the switch off does nothing here. Turning it on in the "detailcontact" flow
		// returns at once with savePhoneContacts when both contacts permissions are already
		// granted. Otherwise the permission request is made and onRequestPermissionsResult
		// finishes the job. In the other flows turning it on only requests the permissions, and
		// the preference is stored once the request is granted.
		addToPhoneBtn.setOnSwitchListener(new SlideSwitch.OnSwitchListener(){
			@Override
			public boolean onSwitch(SlideSwitch slideSwitch, boolean status) 
			{
                if("detailcontact".equals(requestFrom))
                {
                    if(status == true)
                    {
                        if(checkAndRequestPermission(true)==true)
                        {
                            getIntent().putExtra("savePhoneContacts", status);
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }
                }
                else
                {
                    if(status == true)
                        checkAndRequestPermission(true);
                }
				return false;
			}                 		 
		 });

        // Listeners for the selection rows and the skip button. The saved rows already got theirs
        // in the saved-contact block.
        zohoCRMLeadLayout.setOnClickListener(this);
        zohoCRMContactLayout.setOnClickListener(this);
        zohoCRMPlatformLeadLayout.setOnClickListener(this);
        zohoCRMPlatformContactLayout.setOnClickListener(this);
        zohoContactLayout.setOnClickListener(this);
        zohoContactMngrLayout.setOnClickListener(this);
        zohoBiginLayout.setOnClickListener(this);
        skipAndSaveBtn.setOnClickListener(this);
		zohoSFCRMContactLayout.setOnClickListener(this);
		zohoSFCRMLeadLayout.setOnClickListener(this);

        zohoCHNCRMleadLayout.setOnClickListener(this);
        zohoCHNCRMContactLayout.setOnClickListener(this);

        // Called last, after every row exists, to set the sfcrm buy badges and arrows for the
        // current purchase state.
        checkAndShowForPremium();
    }

    /**
     * Shows the buy badges of the Salesforce services when no purchase is available,
     * and their arrows otherwise.
     */
    private void checkAndShowForPremium()
    {
        // The two values are always opposites: with a purchase the arrows show and the buy badges
        // hide, and without one the reverse.
        int buyVisibility = BCRApplication.Companion.isPurchaseAvailable() ? View.GONE : View.VISIBLE;
        int arrowVisibility = BCRApplication.Companion.isPurchaseAvailable() ? View.VISIBLE : View.GONE;
        findViewById(R.id.buy_sf_lead).setVisibility(buyVisibility);
        findViewById(R.id.buy_sf_contact).setVisibility(buyVisibility);
        findViewById(R.id.buy_saved_sf_lead).setVisibility(buyVisibility);
        findViewById(R.id.buy_saved_sf_contact).setVisibility(buyVisibility);
        findViewById(R.id.sf_contact_rightArrow).setVisibility(arrowVisibility);
        findViewById(R.id.sf_lead_rightArrow).setVisibility(arrowVisibility);
    }


    /**
     * The Up button finishes without setting a result of its own. finish() still plays the
     * slide-out animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * called when single tap recognised from  controls and sends the appropriate
     * service type to calling activity
     * @param  view the view which was tapped
     */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) 
	{
		// Selection rows share one shape. In the "detailcontact" and "contactList" flows they
		// return selectedService and savePhoneContacts. Otherwise they set selectedtype and return
		// defaultservicetype, isLoggedIn and saveToPhoneContact. When the needed account is not
		// signed in, a login starts, the screen stays open, and the result is sent later. Saved
		// rows either open the sync alert flow or show a toast.
		int viewId = view.getId();
		if(viewId == R.id.zohocrmlead_layout)
		{
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        // Stored on this activity's intent before the login starts, so it is
                        // already present when that same intent is later passed to setResult.
                        getIntent().putExtra("selectedService", 1);
                        login(true,"zoho", 1);
                    }
                    else
                    {
                        // Called on each successful selection before the result is set; the method
                        // is inherited.
                        putLowRatingScore();
                        ArrayList<Integer> contList = getIntent().getIntegerArrayListExtra("contactPosList");
                        getIntent().putExtra("contactPosList",contList);

                        getIntent().putExtra("selectedService", 1);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    // Set before the login check so that, if a login starts, onActivityResult
                    // (request 1000) can still report which row was tapped.
                    selectedtype = 1;

                    // With null scopes this returns true as soon as the "zoho" account is signed
                    // in. Otherwise it starts the login and returns false, leaving the screen
                    // open.
                    if(isLoggedToZoho(null, null) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
				}
		}
		else if(viewId == R.id.zohocrmcontact_layout)
		{
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        getIntent().putExtra("selectedService", 2);
                        login(true,"zoho", 2);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 2);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 2;
                    if(isLoggedToZoho(null, null) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
				}
		}
        else if(viewId == R.id.zohochn_crmlead_layout)
        {
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        getIntent().putExtra("selectedService", 10);
                        // The CN-user flag is stored before the login starts, so the setting is
                        // already in place during the login.
                        settingsUtil.setIsCNUser(true);
                        login(true,"zoho", 10);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 10);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 10;
                    // Called with null scopes, so only the login state matters. When signed out it
                    // sets the CN flag, starts a login with code 10 and returns false; when signed
                    // in it returns true.
                    if(isLoggedToZohoChina(null) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
        }
        else if(viewId == R.id.zohochn_crmcontact_layout)
        {
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        getIntent().putExtra("selectedService", 11);
                        settingsUtil.setIsCNUser(true);
                        login(true,"zoho", 11);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 11);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 11;
                    if(isLoggedToZohoChina(null) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
        }
		else if(viewId == R.id.zohocontacts_layout)
		{
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        getIntent().putExtra("selectedService", 4);
                        login(true,"zoho", 4);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 4);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 4;
                    if(isLoggedToZoho(null, null) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
				}
		}
		else if(viewId == R.id.zohocontactmgr_layout)
		{
                // For a base domain containing "au", this row only shows a toast and returns
                // before any scopes are built or any login starts.
                if(IAMOAuth2SDK.getInstance(this).getCurrentUser() != null && IAMOAuth2SDK.getInstance(this).getCurrentUser().getDCLData() != null && IAMOAuth2SDK.getInstance(this).getCurrentUser().getDCLData().getBaseDomain().contains("au")) {
                    Toast.makeText(this, getResources().getString(R.string.contactmanager_title) + " is not available for the logged in User.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds the scope set to request. Saved scopes that already contain the contact
                // manager scope (checked in lower case) are reused as they are. Otherwise the
                // scope is appended, so saved "A,B" becomes "A,B,ZohoContactManager.contacts.ALL".
                // With no saved scopes, the application's initial set (the AU set when isAustralia
                // is true) is extended the same way.
                String initialScopes;
                if(settingsUtil.getLoadedScopes()!=null) {
                    if (settingsUtil.getLoadedScopes().toLowerCase().contains("zohocontactmanager.contacts.all"))
                        initialScopes = settingsUtil.getLoadedScopes();
                    else
                        initialScopes = settingsUtil.getLoadedScopes() + ",ZohoContactManager.contacts.ALL";
                }
                else
                {
                    if(BCRApplication.Companion.isAustralia())
                        initialScopes = BCRApplication.Companion.getInitialAUScopes() + ",ZohoContactManager.contacts.ALL";
                    else
                        initialScopes = BCRApplication.Companion.getInitialScopes() + ",ZohoContactManager.contacts.ALL";
                }
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    // When signed out, the enlarged scope set is saved and the OAuth manager is
                    // re-initialised with it before login, so the login requests the contact
                    // manager scope from the start.
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        getIntent().putExtra("selectedService", 3);
                        settingsUtil.saveScopes(initialScopes);
                        IAMOAuth2Manager.init(this, initialScopes);
                        login(true,"zoho", 3);
                    }
                    else
                    {
                        final IAMOAuth2SDK iamAuth2 = IAMOAuth2SDK.getInstance(getApplicationContext());

                        // When signed in but the current scopes lack the lower-case contact
                        // manager scope, the token is enhanced asynchronously. The result is sent
                        // only from onSuccess, and the return below keeps this click from
                        // finishing the screen early.
                        String currentScopes = iamAuth2.getCurrentUser().getCurrScopes();
                        if (!currentScopes.contains("zohocontactmanager.contacts.all")) {
                            accountUtil.doScopeEnhancements(initialScopes,new AccountUtil.EnhanceTokenCallBack() {
                                @Override
                                public void onSuccess() {
                                    putLowRatingScore();
                                    getIntent().putExtra("selectedService", 3);
                                    getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                                    setResult(Activity.RESULT_OK, getIntent());
                                    finish();
                                }
                            });
                            return;
                        } else {
                            // no scope enhancements required
                            putLowRatingScore();
                            getIntent().putExtra("selectedService", 3);
                            getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }
                }
                else
                {
                    selectedtype = 3;
                    // With scopes and a callback, isLoggedToZoho returns true only when no
                    // enhancement is needed, and the block below finishes. When it starts an
                    // enhancement it returns false, and the callback sends the same extras later.
                    // When signed out it starts a login and returns false.
                    if(isLoggedToZoho(initialScopes, new AccountUtil.EnhanceTokenCallBack() {
                        @Override
                        public void onSuccess() {
                            putLowRatingScore();
                            getIntent().putExtra("defaultservicetype", selectedtype);
                            getIntent().putExtra("isLoggedIn", true);
                            getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
		}
        else if(viewId == R.id.zoho_bigin_layout)
        {
                // Same scheme for zoho_bigin. Saved scopes are reused only when they contain the
                // exact substring tested here; otherwise the two bigin scopes are appended. With
                // no saved scopes, the application's initial set is extended.
                String initialScopes;
                if(settingsUtil.getLoadedScopes()!=null) {
                    if (settingsUtil.getLoadedScopes().contains("zohobigin.modules.all,zohobigin.org.all"))
                        initialScopes = settingsUtil.getLoadedScopes();
                    else
                        initialScopes = settingsUtil.getLoadedScopes() + ",ZohoBigin.org.all,ZohoBigin.modules.all";
                }
                else
                {
                    if(BCRApplication.Companion.isAustralia())
                        initialScopes = BCRApplication.Companion.getInitialAUScopes() + ",ZohoBigin.org.all,ZohoBigin.modules.all";
                    else
                        initialScopes = BCRApplication.Companion.getInitialScopes() + ",ZohoBigin.org.all,ZohoBigin.modules.all";
                }
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    // The manager is re-initialised with the enlarged set and the set is saved
                    // before login, so the signed-in token carries the bigin scopes.
                    if(accountUtil.isLoggedIn("zoho") == false)
                    {
                        IAMOAuth2Manager.init(getApplicationContext(), initialScopes);
                        settingsUtil.saveScopes(initialScopes);
                        getIntent().putExtra("selectedService", 12);
                        login(true,"zoho", 12);
                    }
                    else
                    {
                        final IAMOAuth2SDK iamAuth2 = IAMOAuth2SDK.getInstance(getApplicationContext());

                        String currentScopes = iamAuth2.getCurrentUser().getCurrScopes();
                        if (!currentScopes.contains("zohobigin.modules.all,zohobigin.org.all")) {
                            // Built from the user's current scopes rather than from initialScopes,
                            // so the enhancement keeps whatever the token already grants and adds
                            // the two bigin scopes.
                            String extraScopes = iamAuth2.getCurrentUser().getCurrScopes() + ",ZohoBigin.org.all,ZohoBigin.modules.all";

                            accountUtil.doScopeEnhancements(extraScopes,new AccountUtil.EnhanceTokenCallBack() {
                                @Override
                                public void onSuccess() {
                                    putLowRatingScore();
                                    getIntent().putExtra("selectedService", 12);
                                    getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                                    setResult(Activity.RESULT_OK, getIntent());
                                    finish();
                                }
                            });
                            return;
                        } else {
                            // no scope enhancements required
                            getIntent().putExtra("selectedService", 12);
                            getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }
                }
                else
                {
                    selectedtype = 12;
                    // Same two-path pattern as the contact manager row: an immediate finish when
                    // isLoggedToZoho returns true, or a deferred finish in onSuccess after an
                    // enhancement.
                    if(isLoggedToZoho(initialScopes, new AccountUtil.EnhanceTokenCallBack() {
                        @Override
                        public void onSuccess() {
                            putLowRatingScore();
                            getIntent().putExtra("defaultservicetype", selectedtype);
                            getIntent().putExtra("isLoggedIn", true);
                            getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }) == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
        }
		else if(viewId == R.id.sfcrmcontact_layout)
		{
                // Without a purchase, the click is logged and the purchase sheet opens with
                // serviceType 6 in its arguments, so paidUtilCallback can continue with this row
                // after buying. With a purchase, the row goes straight to
                // proceedForSaleforceService.
                if(BCRApplication.Companion.isPurchaseAvailable())
                    proceedForSaleforceService(6);
                else{
                    Analytics.logEvent("DefaultServicesActivity", "IN_APP_PURCHASE", "SF_SERVICES_BUY_CLICKED", "");
                    Bundle args = new Bundle();
                    args.putInt("serviceType", 6);
                    showIAPFragment(paidUtilCallback, args);
                }
		}
        else if(viewId == R.id.sfcrmlead_layout)
        {
                // Lead counterpart of the row above, carrying service code 5 through the same
                // purchase round trip.
                if(BCRApplication.Companion.isPurchaseAvailable())
                    proceedForSaleforceService(5);
                else{
                    Analytics.logEvent("DefaultServicesActivity", "IN_APP_PURCHASE", "SF_SERVICES_BUY_CLICKED", "");
                    Bundle args = new Bundle();
                    args.putInt("serviceType", 5);
                    showIAPFragment(paidUtilCallback, args);
                }
        }
		else if(viewId == R.id.saved_zohocrmlead_layout)
		{
                // A visible badge means the contact has a sync error for this service, so the tap
                // returns to the caller asking it to open the sync alert flow. Otherwise a toast
                // only says the contact is already saved there.
                if(crmLeadAlert.getVisibility() == View.VISIBLE){
                    startSyncAlertActivity("ZohoCRM");
                }
                else {
                    Toast.makeText(this, R.string.crm_lead_saved_alert, Toast.LENGTH_SHORT).show();
                }
		}
        else if(viewId == R.id.saved_zohocrmcontact_layout)
        {
                if(crmContactAlert.getVisibility() == View.VISIBLE){
                    startSyncAlertActivity("ZohoCRM");
                }
                else {
                    Toast.makeText(this, R.string.crm_contact_saved_alert, Toast.LENGTH_SHORT).show();
                }
        }
        else if(viewId == R.id.saved_zoho_bigin_layout)
        {
                if(biginContactAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("ZohoBigin");
                else
                    Toast.makeText(this, R.string.zoho_bigin_saved_alert, Toast.LENGTH_SHORT).show();
        }
        else if(viewId == R.id.saved_zohochn_crmlead_layout)
        {
                if(chnCrmLeadAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("Baihui");
                else
                    Toast.makeText(this, R.string.crm_chn_lead_saved_alert, Toast.LENGTH_SHORT).show();
        }
        else if(viewId == R.id.saved_zohochn_crmcontact_layout)
        {
                if(chnCrmContactAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("Baihui");
                else
                    Toast.makeText(this, R.string.crm_chn_contact_saved_alert, Toast.LENGTH_SHORT).show();
        }
        else if(viewId == R.id.saved_zohocontacts_layout)
        {
                if(zohocontactAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("ZohoContact");
                else
                    Toast.makeText(this, R.string.mail_contacts_saved_alert, Toast.LENGTH_SHORT).show();
        }
		else if(viewId == R.id.saved_zohocontactmgr_layout)
		{
                if(contactMgrAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("ZohoContactManager");
                else
                    Toast.makeText(this, R.string.contact_mngr_saved_alert, Toast.LENGTH_SHORT).show();
		}
		else if(viewId == R.id.saved_sfcrmcontact_layout)
		{
                // Saved sfcrm rows are gated on purchase as well. Without one they open the
                // purchase sheet with no arguments, so paidUtilCallback has no serviceType to
                // resume and only refreshes the badges.
                if(BCRApplication.Companion.isPurchaseAvailable()) {
                    if (sfCrmLeadAlert.getVisibility() == View.VISIBLE)
                        startSyncAlertActivity("SalesforceCRM");
                    else
                        Toast.makeText(this, R.string.salesforce_contact_saved_alert, Toast.LENGTH_SHORT).show();
                }

                else{
                    Analytics.logEvent("DefaultServicesActivity", "IN_APP_PURCHASE", "SF_SERVICES_BUY_CLICKED", "");
                    showIAPFragment(paidUtilCallback);
                }
		}
		else if(viewId == R.id.saved_sfcrmlead_layout)
		{
                if(BCRApplication.Companion.isPurchaseAvailable()) {
                    if (sfCrmLeadAlert.getVisibility() == View.VISIBLE)
                        startSyncAlertActivity("SalesforceCRM");
                    else
                        Toast.makeText(this, R.string.salesforce_lead_saved_alert, Toast.LENGTH_SHORT).show();
                }
                else{
                    Analytics.logEvent("DefaultServicesActivity", "IN_APP_PURCHASE", "SF_SERVICES_BUY_CLICKED", "");
                    showIAPFragment(paidUtilCallback);
                }
		}
        else if(viewId == R.id.zohocrm_platform_lead_layout)
        {
                // Platform rows use the separate "crmplatform" account and loginPlatform instead
                // of login; they otherwise follow the same result shape as the other selection
                // rows.
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("crmplatform") == false)
                    {
                        getIntent().putExtra("selectedService", 8);
                        loginPlatform(true,"crmplatform", 8);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 8);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 8;
                    // When signed out, isLoggedToCRMPlatform starts the platform login and returns
                    // false, and the result then arrives through onActivityResult.
                    if(isLoggedToCRMPlatform() == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
        }
        else if(viewId == R.id.zohocrm_platform_contact_layout)
        {
                if("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom))
                {
                    if(accountUtil.isLoggedIn("crmplatform") == false)
                    {
                        getIntent().putExtra("selectedService", 9);
                        loginPlatform(true,"crmplatform", 9);
                    }
                    else
                    {
                        putLowRatingScore();
                        getIntent().putExtra("selectedService", 9);
                        getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
                else
                {
                    selectedtype = 9;
                    if(isLoggedToCRMPlatform() == true)
                    {
                        putLowRatingScore();
                        getIntent().putExtra("defaultservicetype", selectedtype);
                        getIntent().putExtra("isLoggedIn", true);
                        getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                }
        }
        else if(viewId == R.id.saved_zohocrm_platform_lead_layout)
        {
                // Platform saved rows report the service name "CRMPlatform" to the sync alert flow
                // when their badge is showing.
                if(crmPlatfromLeadAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("CRMPlatform");
                else
                    Toast.makeText(this, R.string.crm_platform_lead_saved_alert, Toast.LENGTH_SHORT).show();
        }
        else if(viewId == R.id.saved_zohocrm_platform_contact_layout)
        {
                if(crmPlatfromContactAlert.getVisibility() == View.VISIBLE)
                    startSyncAlertActivity("CRMPlatform");
                else
                    Toast.makeText(this, R.string.crm_platform_contact_saved_alert, Toast.LENGTH_SHORT).show();
        }
		else if(viewId == R.id.skipandsave_btn)
		{
                // The skip button is shown only in the "editcontact" flow. There it returns
                // skipandsave with the switch state and no service code; in the "detailcontact"
                // flow the tap only logs.
                if("detailcontact".equals(requestFrom))
                {
                    Log.d("nonetwork_view","detailcontact");
                }
                else
                {
                    putLowRatingScore();
                    getIntent().putExtra("skipandsave", true);
                    getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
				}
		}
	}

    /**
     * Returns the chosen Salesforce service to the calling activity,
     * logging in to Salesforce first when needed.
     */
    private void proceedForSaleforceService(int pos) {

        // In the "detailcontact" and "contactList" flows an offline device only logs, and no
        // result is sent. A signed-in account returns pos as selectedService with isLoggedIn.
        // Otherwise pos is stored on the intent and a login starts, so the code is already in
        // place when a later result is sent from this intent.
        if("detailcontact".equals(requestFrom)|| "contactList".equals(requestFrom))
        {
            if(isOnline()){
                if(accountUtil.isLoggedIn("salesforce"))
                {
                    putLowRatingScore();
                    getIntent().putExtra("selectedService",pos);
                    getIntent().putExtra("isLoggedIn", true);
                    getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
				}
                else
                {
                    putLowRatingScore();
                    getIntent().putExtra("selectedService",pos);
                    login(true,"salesforce",1);
                }
            }
            else{
                Log.d("nonetwork_view","nonetwork_view");
            }

        }
        else
        {
            // In the other flows pos becomes selectedtype. If the account is signed out,
            // isLoggedToSalesforce starts the login and returns false, and onActivityResult
            // reports selectedtype after the login.
            selectedtype = pos;
            if(isLoggedToSalesforce() == true)
            {
                putLowRatingScore();
                getIntent().putExtra("defaultservicetype", selectedtype);
                getIntent().putExtra("isLoggedIn", true);
                getIntent().putExtra("saveToPhoneContact", addToPhoneBtn.isOnRight());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
	}

    /**
     * Returns OK with opensyncalertactivity set and the service name, leaving any further action
     * to the calling screen.
     */
    private void startSyncAlertActivity(String service)
    {
        getIntent().putExtra("opensyncalertactivity", true);
        getIntent().putExtra("service", service);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
    
    /**
     * Returns true when the caller may send its result now. When signed out, it saves the scopes
     * and re-inits the OAuth manager if scopes were given, starts a login and returns false. When
     * signed in with null scopes, it returns true. For selectedtype 3 or 12 with scopes, it
     * enhances the token when the needed scope is missing. The final false is reached only when
     * scopes are given and selectedtype is neither 3 nor 12; the callers here pass scopes only
     * after setting 3 or 12.
     */
    private boolean isLoggedToZoho(String scopes, final AccountUtil.EnhanceTokenCallBack enhanceTokenCallBack)
    {
        if(accountUtil.isLoggedIn("zoho") == false)
        {
            if(scopes != null)
            {
                settingsUtil.saveScopes(scopes);
                IAMOAuth2Manager.init(getApplicationContext(), scopes);
            }
        	login(true,"zoho", 1);
        	return false;
        }
        else
        {
            if(scopes != null) {
                // Once signed in, the scopes argument only signals that a check is wanted. The
                // string sent for enhancement is rebuilt from the user's current scopes plus the
                // missing ones.
                String currentScope = IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes();
                if (selectedtype == 3) {
                    if (!currentScope.contains("zohocontactmanager.contacts.all")) {
                        scopes = currentScope + ",ZohoContactManager.contacts.ALL";
                        // With a callback, the enhancement owns the finish, so false tells the
                        // caller not to finish. Without one, the enhancement runs on its own, and
                        // true lets the caller finish at once.
                        if(enhanceTokenCallBack != null) {
                            accountUtil.doScopeEnhancements(scopes,enhanceTokenCallBack);
                            return false;
                        }
                        accountUtil.doScopeEnhancements(scopes,null);
                    }
                    return true;
                } else if (selectedtype == 12) {
                    if (!currentScope.contains("zohobigin.modules.all,zohobigin.org.all")) {
                        scopes = currentScope + ",ZohoBigin.org.all,ZohoBigin.modules.all";
                        if(enhanceTokenCallBack != null) {
                            accountUtil.doScopeEnhancements(scopes,enhanceTokenCallBack);
                            return false;
                        }
                        accountUtil.doScopeEnhancements(scopes,null);
                    }
                    return true;
                }
            } else
                return true;
        }
        return false;
    }


    /**
     * Same login shape as isLoggedToZoho, but it also sets the CN-user flag and logs in with code
     * 10. When signed in it returns true. Callers here pass null scopes, so the enhancement branch
     * does not run.
     */
    private boolean isLoggedToZohoChina(String scopes)
    {
        if(accountUtil.isLoggedIn("zoho") == false)
        {
            if(scopes != null)
            {
                settingsUtil.saveScopes(scopes);
                IAMOAuth2Manager.init(getApplicationContext(), scopes);
            }
            settingsUtil.setIsCNUser(true);
            login(true,"zoho", 10);
            return false;
        }
        else
        {
            if(scopes != null) {
                String currentScope = IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes();
                if (!currentScope.contains("zohobigin.modules.all,zohobigin.org.all")) {
                    settingsUtil.setIsCNUser(true);
                    accountUtil.doScopeEnhancements(scopes,null);
                }
            }
        }
        return true;
    }



	/**
	 * True only when the "salesforce" account is signed in. Otherwise it starts that login and
	 * returns false, so the caller waits for onActivityResult.
	 */
	private boolean isLoggedToSalesforce()
	{
    	if(accountUtil.isLoggedIn("salesforce") == false)
    	{
    		login(true,"salesforce",1);
    		return false;
    	}
        return true;
	}

    /**
     * True only when the "crmplatform" account is signed in. Otherwise it starts the platform
     * login with code 8 and returns false.
     */
    private boolean isLoggedToCRMPlatform()
    {
        if(accountUtil.isLoggedIn("crmplatform") == false)
        {
            loginPlatform(true,"crmplatform",8);
            return false;
        }
        return true;
    }
    
    
    /**
     * A fresh helper is built on each call and given the switch state, requestFrom and
     * accountUtil, so the login flow can carry this screen's choices.
     */
    private void login(boolean isalerforlogin, String serviceName, int service_id)
    {
        ZCardScannerLoginHelper loginHelper = new ZCardScannerLoginHelper(this,this);
        loginHelper.loginDefaultServices(isalerforlogin,serviceName,service_id,addToPhoneBtn.isOnRight(),requestFrom,accountUtil);
        if(serviceName == "zoho") {
            // After a "zoho" login starts, the sync SDK refreshes its cloud parameters.
            CardScanSyncSDK sdk = CardScanSyncSDK.Companion.getInstance(getApplicationContext());
            sdk.refresCloudParams();
        }
    }


    /**
     * Platform counterpart of login. The helper takes requestFrom and the switch state in a
     * different argument order than loginDefaultServices.
     */
    public void loginPlatform(boolean isalerforlogin, String serviceName, int service_id)
    {
        ZCardScannerLoginHelper loginHelper = new ZCardScannerLoginHelper(this,this);
        loginHelper.loginPlatform(isalerforlogin,serviceName,service_id, requestFrom, addToPhoneBtn.isOnRight(),accountUtil);
    }

    /**
     * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are granted. Any missing ones
     * are collected, and requested together with request code 2 when isToRequest is set; then
     * false is returned. Example: read granted and write not gives a list of just WRITE_CONTACTS,
     * one request, and false.
     */
    private boolean checkAndRequestPermission(boolean isToRequest)
    {
        int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        List<String> permissionList = new ArrayList<String>();
        if(hasReadPermission != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.READ_CONTACTS);
        if(hasWritePermission != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.WRITE_CONTACTS);

        if(!permissionList.isEmpty()) {
            if(isToRequest)
            {
                // Code 2 is the value that onRequestPermissionsResult listens for; both must
                // change together.
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 2);
            }
            return false;
        }
        return true;

    }

    /**
     * Only request code 2 is handled. Just the first grant result decides, which is READ_CONTACTS
     * when both permissions were asked for. An empty array, as from a cancelled request, counts as
     * a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The detailcontact flow returns at once with savePhoneContacts true. Other
                    // flows only turn on the stored preference and keep the screen open.
                    if("detailcontact".equals(requestFrom))
                    {
                        getIntent().putExtra("savePhoneContacts",true);
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                    else
                        new SettingsUtil(this).enableSaveToPhoneContacts();
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.contact_permission_alert), Toast.LENGTH_LONG).show();
                    // On denial the switch is moved back off, so its state matches the refused
                    // permission before any later result copies it.
                    addToPhoneBtn.setSwitch(false, 0);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 ends the screen only on an OK result, returning service code 6 with the
        // switch state on this activity's intent.
        if(requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                getIntent().putExtra("selectedService", 6);
                getIntent().putExtra("savePhoneContacts", addToPhoneBtn.isOnRight());
                data.putExtra("selectedsfaccountid", getIntent().getStringExtra("selectedsfaccountid"));
                data.putExtra("selectedsfaccountname", getIntent().getStringExtra("selectedsfaccountname"));
                data.putExtra("isnewsfaccount", getIntent().getBooleanExtra("isnewsfaccount", false));
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
        else if(requestCode == 1000)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(new AccountUtil(this).isLoggedIn("zoho")
                        || new AccountUtil(this).isLoggedIn("chinazoho")
                        || new AccountUtil(this).isLoggedIn("salesforce")
                        || new AccountUtil(this).isLoggedIn("crmplatform"))
                {
                    getIntent().putExtra("defaultservicetype", selectedtype);
                    getIntent().putExtra("isLoggedIn", true);
                }
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * Every exit, including results, back-navigation and Up, goes through here, so the
     * slide-to-bottom transition runs after super.finish().
     */
    @Override
    public void finish()
    {
        super.finish();
        slideToBottom();
    }

    /**
     * Rebuilds the action bar's custom title view on each resume. The edit button from the shared
     * layout is hidden, and the title is set to the choose-services text.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // accountUtil is recreated if it is null, so the click handlers can rely on it when the
        // screen returns to the foreground.
        if(accountUtil==null)
        	accountUtil = new AccountUtil(this);
    	ActionBar actionBar = getSupportActionBar();

        if(actionBar!=null)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));


                   
            LayoutInflater inflator = LayoutInflater.from(this);
            View titleView = inflator.inflate(R.layout.actionbar_detailsview, null);

            // The custom view is left-aligned, wraps its width and fills the bar's height, next to
            // the Up arrow turned on above.
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            final View editBtn = titleView.findViewById(R.id.edit_btn);
            editBtn.setVisibility(View.GONE);

            BCRTextView titleTxtView = (BCRTextView)titleView.findViewById(R.id.title_view);
            titleTxtView.setText(getResources().getString(R.string.chooseservices));
        }
    }
}
