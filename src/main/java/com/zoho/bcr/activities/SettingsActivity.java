/*
 * Settings screen that shows the sign-in state of four account services ("zoho", "salesforce",
 * "chinazoho", "crmplatform") and lets the user sign in to or out of each, choose default services
 * and organizations, pick scan languages and a default country, toggle stored preferences, import
 * contacts from CSV or vCard files, delete stored card images and answer a rating prompt. onCreate
 * binds the views and reads their starting state from SettingsUtil and AccountUtil, and onClick
 * dispatches every button by view id. Results from child screens and permission prompts come back
 * through onActivityResult and onRequestPermissionsResult, keyed by request codes that this class
 * sets. Logout follows a fixed order: it picks a confirmation message from the pending and synced
 * contact counts, detaches unsynced contacts, and deletes synced local data while the account is
 * still signed in. Only then does it sign out and reset the row.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.city_country.CountryDetails;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.ZCardScannerLoginHelper;
import com.zoho.bcr.iap.PaidUtilCallbackImpl;
import com.zoho.bcr.listener.SinginBottomSheetListener;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.IAMOAuth2Manager;
import com.zoho.bcr.ssologin.utils.LogInListener;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.PreferenceUtils;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.RestClient;
import com.zoho.notebook.onboarding.ZSigninOptionBottomSheet;
import com.zoho.zlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Unqualified helpers such as getContactDao, getHelper, getPendingSyncContactList,
 * getSyncContactListForId, getContactList, getOrganizationName, putLowRatingScore,
 * putMediumRatingScore, showIAPFragment, openFeedBack and the slide animations are inherited from
 * ActionBarContactsActivity. The class registers itself as the click listener for almost every
 * button, so clicks converge on onClick.
 */
public class SettingsActivity extends ActionBarContactsActivity implements View.OnClickListener {

    /**
     * Assigned to this in onCreate so other code can reach the live settings screen. Nothing shown
     * here clears it, so it keeps the most recently created instance.
     */
    public static SettingsActivity settingsActivity;//Holder of instance of this class as it is not accessible statically.
    /**
     * Spinners, one per account row (progressCircle for "zoho", cp for "crmplatform", sf for
     * "salesforce", chn for "chinazoho"), plus syncprogress_circle for the Sync Now button. Each
     * row shows its spinner while a logout is running.
     */
    private ProgressBar progressCircle;
    private ProgressBar syncprogress_circle;
    private ProgressBar cpprogressCircle;
    private ProgressBar sfprogressCircle;
    private ProgressBar chnprogressCircle;
    /**
     * Logout buttons, one per service row. A button is visible only while its service is signed
     * in, and it is swapped for the row's spinner during logout.
     */
    private LinearLayout zohologoutBtn;
    private LinearLayout cplogoutBtn;
    private LinearLayout sflogoutBtn;
    private LinearLayout chinaLogoutBtn;
    /**
     * Each row's label shows either the masked account id from encodeEmail, a plain service name
     * when no id is known, or a sign-in caption.
     */
    private BCRTextView uidText;
    private BCRTextView sfuidText;
    private BCRTextView chinaUidText;
    private BCRTextView cpuidText;
    /**
     * Value labels refreshed by setLanguageNCountry on every resume and by the organization
     * checks.
     */
    private BCRTextView scanLanguageValue;
    private BCRTextView defaultCountryValue;
    private BCRTextView selected_organization_tv;
    private BCRTextView selected_bigin_organization_tv;
    /**
     * Kept in step with settingsUtil.setIsCNUser. It is set by the domain chooser bottom sheet and
     * reset to false when the "zoho" defaults are cleared.
     */
    private boolean is_china_domain = false;

    /**
     * Shown on the salesforce row while BCRApplication reports no purchase available, and hidden
     * after a purchase or a salesforce login.
     */
    private BCRTextView salesforceBuyBtn;

    /**
     * Full-screen loading panel with a caption. showLoading and hideLoading toggle it together
     * with loadingpanelmask_layout.
     */
    private View loadingPanel;
    private BCRTextView loadingCapt;

    /**
     * Organization row: either the selected layout with the change button (stored ID > 0) or the
     * select prompt. checkForOrganization switches between them.
     */
    private View change_organization_btn;
    private View organization_selected_layout;
    private LinearLayout default_Organization_select_layout;

    /**
     * The same three views for the bigin organization row, switched by checkForBiginOrganization.
     */
    private View change_bigin_org_btn;
    private View bigin_org_selected_layout;
    private LinearLayout default_bigin_org_select_layout;

    /**
     * Rate-us sheet: mask_layout dims the screen behind rateus_layout, and ratemainscreen_layout
     * and negativerating_layout are the sheet's two panels.
     */
    private View mask_layout;
    private View loadingpanelmask_layout;
    private View rateus_layout;
    private View ratemainscreen_layout;
    /**
     * Default services section: the selected layout with the service name and a remove button, or
     * the select prompt. onCreate, clearDefaultServiceView and request 2 keep exactly one of the
     * two visible.
     */
    private View removedefaultservices_btn;
    private View negativerating_layout;
    private LinearLayout field_options_btn;
    private BCRTextView serviceslist_text;
    private View selectdefaultservices_layout;
    private View defaultservicesselected_layout;
    /**
     * Wraps persisted settings. It is created in onCreate, so any method that uses it must run
     * after onCreate.
     */
    private SettingsUtil settingsUtil;

    /**
     * Records which action ("save_to_gallery" or "import_contact") last went through
     * checkAndRequestStoragePermission, so that onRequestPermissionsResult can resume that action.
     */
    private String request_permission_for_functionality;
    /**
     * Last state of the save-to-gallery switch. It is applied once a storage permission result
     * arrives.
     */
    private boolean isSaveGalleryChecked = false;
    /**
     * Created in onCreate from the application context. onResume recreates it if it is null.
     */
    private AccountUtil accountUtil;
    /**
     * Initialised from settings in onCreate. No change listener is attached to it here.
     */
    private SwitchCompat troubleShootModeBtn;

    private LinearLayout customFieldsBtn;
    private LinearLayout bigin_options_layout;
    /**
     * Service key passed from onLogoutClean to logoutProcess, which reads it to choose its branch.
     */
    private String logoutService;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED; a later call throws. On RESULT_OK the
     * crmplatform row shows the plain service name and its logout button. Any other result leaves
     * the row unchanged.
     */
    ActivityResultLauncher<Intent> crmPlatformLoginResultCallback = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                IAMClientSDK.getInstance(SettingsActivity.this).getCurrentUser();
                cpuidText.setText("CRM Platform");
                cplogoutBtn.setVisibility(VISIBLE);
            });

    /**
     * Handles results from screens started here: 25 ChooseOrganizationActivity, 6384 the file
     * chooser, 0 the country ChoiceListActivity, 2 DefaultServicesActivity, and 1000 as its own
     * comment says. Other codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 25:

                if(resultCode == RESULT_OK && data != null) {

                    // ChooseOrganizationActivity echoes back the type it was started with. The
                    // bigin buttons start it with 12; the other callers send nothing, which reads
                    // as 0.
                    int defaultservicetype = data.getIntExtra("defaultservicetype", 0);

                    // Type 12 refreshes the bigin organization row. Any other value refreshes the
                    // main organization row.
                    if(defaultservicetype == 12) {

                        checkForBiginOrganization();

                    } else {

                        checkForOrganization();

                    }

                    // Runs after either refresh, whatever the type.
                    checkForCustomFields(-1, -1, null);

                }


                break;
            case 6384: //Gallery call backs
                if (resultCode == RESULT_OK) {
                    // The medium rating score is recorded for any successful pick, even when no
                    // data comes back.
                    this.putMediumRatingScore();
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            Log.d("ImportContact", "Path Chosen");
                            // Copies the picked document into the cache directory. A null path
                            // makes the import task skip both the loading panel and every alert.
                            String path = getFilePathFromUri(SettingsActivity.this, uri);
                            ImportContactsAsyncTask task = new ImportContactsAsyncTask(path);
                            task.execute();
                        } catch (Exception e) {
                            android.util.Log.e("SettingActivity", "File select error", e);
                        }
                    }
                }
                break;
            case 0://CountryChoice
                if (resultCode == RESULT_OK) {
                    // The chooser returns a display name. It is mapped to an ID, and the saved
                    // name is looked up again from that ID, so the stored name and ID always come
                    // from the same entry. The visible label refreshes in onResume, which Android
                    // runs after onActivityResult when returning.
                    String selectedCountryName = data.getStringExtra("selection");

                    String countryID = settingsUtil.getIDForCountry(selectedCountryName, true);
                    // Flags the country as picked by the user rather than derived.
                    settingsUtil.setIsCountryChosenIsUserChosen(true);

                    this.settingsUtil.saveSelectedDefaultCountry(settingsUtil.getCountryForID(countryID, false));
                    this.settingsUtil.saveSelectedDefaultCountryID(countryID);
                }
                return;
            case 1000:
                // Receiving a result from the AccountPicker
                if (resultCode == Activity.RESULT_OK) {
                    // A fresh AccountUtil is read, and only rows whose service reports signed in
                    // are updated. Rows that are not signed in keep their current text and
                    // buttons.
                    AccountUtil accountUtil = new AccountUtil(this);
                    if (accountUtil.isLoggedIn("zoho")) {
                        String emailID = accountUtil.getUserEmail("zoho");
                        if (!TextUtils.isEmpty(emailID)){
                            uidText.setText(encodeEmail(emailID));
                        }else {
                            uidText.setText("Zoho");
                        }
                        zohologoutBtn.setVisibility(VISIBLE);
                        progressCircle.setVisibility(View.GONE);
                    }

                    if (accountUtil.isLoggedIn("salesforce")) {
                        String emailID = accountUtil.getUserId("salesforce");
                        if (!TextUtils.isEmpty(emailID)){
                            sfuidText.setText(encodeEmail(emailID));
                        }else {
                            sfuidText.setText("Salesforce");
                        }
                        sflogoutBtn.setVisibility(VISIBLE);
                        sfprogressCircle.setVisibility(View.GONE);
                    }

                    if (accountUtil.isLoggedIn("chinazoho")) {
                        String emailID = accountUtil.getUserId("chinazoho");
                        if (!TextUtils.isEmpty(emailID)){
                            chinaUidText.setText(encodeEmail(emailID));
                        }else {
                            chinaUidText.setText("Zoho China CRM");
                        }
                        chinaLogoutBtn.setVisibility(VISIBLE);
                        chnprogressCircle.setVisibility(View.GONE);
                    }

                    if (accountUtil.isLoggedIn("crmplatform")) {
                        String emailID = accountUtil.getUserEmail("crmplatform");
                        if (!TextUtils.isEmpty(emailID)){
                            cpuidText.setText(encodeEmail(emailID));
                        }else {
                            cpuidText.setText("CRM Platform");
                        }
                        cplogoutBtn.setVisibility(VISIBLE);
                        cpprogressCircle.setVisibility(View.GONE);
                    }

                }
                // Runs for every result code of this request, not only RESULT_OK.
                new RestClient(SettingsActivity.this).invalidateCloudInstance();
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    data.getStringExtra("SelectedOrganizations");
                    // Extras from DefaultServicesActivity: defaultservicetype is greater than 0
                    // when a service was chosen, and isLoggedIn says whether the user signed in
                    // from that screen.
                    int defaultservicetype_value = 0;
                    defaultservicetype_value = data.getIntExtra("defaultservicetype", 0);
                    boolean isLoggedIn = data.getBooleanExtra("isLoggedIn", false);
                    // Persists the chosen type and shows it in the same way onCreate does for a
                    // stored type.
                    if (defaultservicetype_value > 0) {
                        settingsUtil.setServiceType(defaultservicetype_value);
                        defaultservicesselected_layout.setVisibility(VISIBLE);
                        selectdefaultservices_layout.setVisibility(GONE);
                        removedefaultservices_btn.setVisibility(VISIBLE);
                        serviceslist_text.setText(settingsUtil.getServiceDisplayName(SettingsActivity.this, settingsUtil.getServiceType()));
                    }
                    // Account rows are refreshed only when the chooser reports a sign-in.
                    if (isLoggedIn) {
                        AccountUtil accountUtil = new AccountUtil(this);
                        if (accountUtil.isLoggedIn("zoho")) {
                            String zohoEmail = accountUtil.getUserEmail("zoho");

                            if (!TextUtils.isEmpty(zohoEmail)) {
                                uidText.setText(encodeEmail(zohoEmail));
                            } else {
                                uidText.setText("Zoho");
                            }
                            zohologoutBtn.setVisibility(VISIBLE);
                            progressCircle.setVisibility(View.GONE);

                            // Example: type 12 with organization ID 7 and bigin ID 0 sets both
                            // flags, and because the bigin ID is missing,
                            // ChooseOrganizationActivity opens with type 12 under request 25. Type
                            // 2 with organization ID 0 also opens it. Type 5 never opens it.
                            boolean isCRMSelected = false;
                            boolean isBiginSelected = false;
                            if (defaultservicetype_value == 12) {
                                isBiginSelected = true;
                            }
                            if ((defaultservicetype_value == 12
                                    || defaultservicetype_value == 2
                                    || defaultservicetype_value == 1
                                    || defaultservicetype_value == 10
                                    || defaultservicetype_value == 11)) {
                                isCRMSelected = true;
                            }

                            if (isCRMSelected &&
                                    (settingsUtil.getDefaultOrganizationID() == 0L || (isBiginSelected && settingsUtil.getDefaultBiginOrganizationID() == 0L))) {
                                Intent intent = new Intent(SettingsActivity.this, ChooseOrganizationActivity.class);
                                intent.putExtra("isFromSettingsActivity", true);
                                intent.putExtra("defaultservicetype", defaultservicetype_value);
                                startActivityForResult(intent, 25);
                            }
                            // Runs whenever "zoho" is signed in, even when no organization screen
                            // was started.
                            slideFromRight();

                        }

                        if (accountUtil.isLoggedIn("salesforce")) {
                            String salesforceID = accountUtil.getUserId("salesforce");
                            if (!TextUtils.isEmpty(salesforceID)) {
                                sfuidText.setText(encodeEmail(salesforceID));
                            } else {
                                sfuidText.setText("Salesforce");
                            }
                            sflogoutBtn.setVisibility(VISIBLE);
                            sfprogressCircle.setVisibility(View.GONE);
                        }
                        if (accountUtil.isLoggedIn("crmplatform")) {
                            String zohoEmail = accountUtil.getUserEmail("crmplatform");
                            if (!TextUtils.isEmpty(zohoEmail)) {
                                cpuidText.setText(encodeEmail(zohoEmail));
                            } else {
                                cpuidText.setText("CRM Platform");
                            }
                            cplogoutBtn.setVisibility(VISIBLE);
                            cpprogressCircle.setVisibility(View.GONE);
                        }
                        if (accountUtil.isLoggedIn("chinazoho")) {
                            String zohoID = accountUtil.getUserId("chinazoho");
                            if (!TextUtils.isEmpty(zohoID)) {
                                chinaUidText.setText(encodeEmail(zohoID));
                            } else {
                                chinaUidText.setText("Zoho China CRM");
                            }
                            chinaLogoutBtn.setVisibility(VISIBLE);
                            chnprogressCircle.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
        }
    }

    /**
     * Resets the default-service selection when the service being signed out owns the current
     * default type. Each key checks its own set of types, and an unknown key does nothing.
     */
    public void clearDefaultServices(String service) {
        switch (service) {
            case "crmplatform":
                if ((
                        settingsUtil.getServiceType() == 8
                                ||
                                settingsUtil.getServiceType() == 9

                )) {
                    clearDefaultServiceView();
                }
                break;
            case "chinazoho":
                if (
                (
                        settingsUtil.getServiceType() == 10
                                ||
                                settingsUtil.getServiceType() == 11)
                ) {
                    clearDefaultServiceView();
                }
                break;
            // The test is true for any type up to 4, including 0 when nothing is chosen, and for
            // 10, 11 and 12. For example, 3 runs the branch and 5 does not.
            case "zoho":
                if (settingsUtil.getServiceType() == 0 ||
                        settingsUtil.getServiceType() <= 4 ||
                        settingsUtil.getServiceType() == 10 ||
                        settingsUtil.getServiceType() == 11 ||
                        settingsUtil.getServiceType() == 12
                ) {
                    // Restores the initial OAuth scopes, the AU set or the default set as
                    // BCRApplication decides, both in IAMOAuth2Manager and in stored settings.
                    if (BCRApplication.Companion.isAustralia()) {
                        IAMOAuth2Manager.init(this, BCRApplication.Companion.getInitialAUScopes());
                        settingsUtil.saveScopes(BCRApplication.Companion.getInitialAUScopes());
                    } else {
                        IAMOAuth2Manager.init(this, BCRApplication.Companion.getInitialScopes());
                        settingsUtil.saveScopes(BCRApplication.Companion.getInitialScopes());
                    }

                    // Also clears the CN flag, zeroes both organization IDs, redraws both
                    // organization rows and then clears the default-service view.
                    is_china_domain = false;
                    settingsUtil.setIsCNUser(false);
                    settingsUtil.saveDefaultOrganizationID(0L);
                    settingsUtil.saveDefaultBiginOrganizationID(0L);
                    checkForBiginOrganization();
                    checkForOrganization();
                    clearDefaultServiceView();
                }
                break;
            case "salesforce":
                if (
                (
                        settingsUtil.getServiceType() == 5
                                ||
                                settingsUtil.getServiceType() == 6)
                ) {
                    clearDefaultServiceView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the persisted defaults and sets the type to 0, which leaves the section in the same
     * visible state onCreate shows when no type is stored.
     */
    public void clearDefaultServiceView() {
        settingsUtil.clearDefaultServices();//Clearing default services
        settingsUtil.setServiceType(0);//Clear service type
        settingsUtil.setDefaultServiceScreen(true);
        defaultservicesselected_layout.setVisibility(GONE);
        removedefaultservices_btn.setVisibility(GONE);
        selectdefaultservices_layout.setVisibility(VISIBLE);
    }

    /**
     * A stored bigin ID greater than 0 shows its name from getOrganizationName with a change
     * button. An ID of 0 or less shows the select prompt instead.
     */
    public void checkForBiginOrganization() {

        if(settingsUtil.getDefaultBiginOrganizationID() > 0) {

            bigin_org_selected_layout.setVisibility(VISIBLE);
            default_bigin_org_select_layout.setVisibility(View.GONE);
            change_bigin_org_btn.setVisibility(VISIBLE);
            selected_bigin_organization_tv.setText(getOrganizationName(settingsUtil.getDefaultBiginOrganizationID()));

        } else {

            bigin_org_selected_layout.setVisibility(View.GONE);
            change_bigin_org_btn.setVisibility(View.GONE);
            default_bigin_org_select_layout.setVisibility(VISIBLE);

        }

    }

    /**
     * Same rule for the main organization: an ID greater than 0 shows its name, and an ID of 0 or
     * less shows the select prompt.
     */
    public void checkForOrganization() {

        if (settingsUtil.getDefaultOrganizationID() > 0) {
            organization_selected_layout.setVisibility(VISIBLE);
            default_Organization_select_layout.setVisibility(View.GONE);
            change_organization_btn.setVisibility(VISIBLE);
            selected_organization_tv.setText(getOrganizationName(settingsUtil.getDefaultOrganizationID()));
        } else {
            organization_selected_layout.setVisibility(View.GONE);
            change_organization_btn.setVisibility(View.GONE);
            default_Organization_select_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * The exit animation helper runs right after finish, so every way out of the screen, including
     * the up arrow, uses it.
     */
    @Override
    public void finish() {
        super.finish();
        slideToBottom();
    }

    /**
     * Back first closes the rate-us sheet if it is visible. Only the next press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (rateus_layout != null && rateus_layout.getVisibility() == View.VISIBLE) {
            hideRateUsScreen();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The home item is the up arrow enabled in onResume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes local copies of contacts owned by contactOwner that have both synced and photoSynced
     * true. A contact whose photo has not synced is kept. For each contact, its Task, Note and
     * ContactCustomField rows matching contact_id are deleted before the contact itself.
     */
    protected void deleteSyncedContacts(String contactOwner) {
        final Map<String, Object> fields = new HashMap<>();
        fields.put("contactOwner", contactOwner);
        fields.put("synced", true);
        fields.put("photoSynced", true);
        final List<Contact> contacts = getContactDao().queryForFieldValues(fields);

        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        for (Contact contact : contacts) {
            //Deleting Tasks of the contact
            List<Task> tasks = helper.getTaskDao().queryForEq("contact_id", contact.getCid());
            for (Task task : tasks) {
                task.delete(helper);
            }
            //Deleting Notes of the contact
            List<Note> notes = helper.getNoteDao().queryForEq("contact_id", contact.getCid());
            for (Note note : notes) {
                note.delete(helper);
            }
            //Deleting ContactCustomFields of the contact
            List<ContactCustomField> customFields = helper.getContactCustomFieldDao().queryForEq("contact_id", contact.getCid());
            for(ContactCustomField customField : customFields) {
                customField.delete(helper);
            }

            // The contact is deleted through the activity's helper together with a StorageUtils,
            // unlike its dependents, which use the application helper.
            contact.delete(getHelper(), new StorageUtils(this));
        }
    }

    /**
     * Hides both the panel and its mask, matching showLoading.
     */
    protected void hideLoading(){
        loadingPanel.setVisibility(View.GONE);
        loadingpanelmask_layout.setVisibility(View.GONE);
    }

    /**
     * Shows both the panel and its mask behind it, with message as the caption.
     */
    protected void showLoading(String message) {
        loadingCapt.setText(message);
        loadingPanel.setVisibility(VISIBLE);
        loadingpanelmask_layout.setVisibility(VISIBLE);
    }

    /**
     * True when the active network is connected or connecting. No active network gives false.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Every button registered in onCreate is matched here by view id. Branches that start child
     * screens pick the request codes that onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zohologout_btn) {
                // The message and the pending-sync flag are computed once, when the dialog is
                // built. onYes reuses that snapshot.
                Bundle result = getMessageForAlert("zoho");
                new BCRAlert(this
                        , R.string.app_name
                        , result.getInt("messageId"
                        , R.string.logout_confirmation
                ),
                        R.string.yes_capt
                        , R.string.no_capt
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        // The rating score is recorded before the online check, so it counts even
                        // when the logout stops offline.
                        putLowRatingScore();
                        if (!isOnline()) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Swaps the logout button for the spinner. onLogout swaps them back after
                        // sign-out.
                        zohologoutBtn.setVisibility(GONE);
                        progressCircle.setVisibility(VISIBLE);
                        AccountOptions options = new AccountOptions();
                        options.setService("zoho");
                        options.setMode(2);
                        options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());

                        // onLogoutClean runs the local cleanup synchronously and only then calls
                        // onSignOut, so accountUtil.logout starts after this account's local data
                        // is gone.
                        onLogoutClean("zoho", result.getBoolean("hasPendingSync", false), new SignOutListener() {
                            @Override
                            public void onSignOut() {
                                accountUtil.logout(new AccountUtil.LogoutListener() {
                                    @Override
                                    public void onLogout() {
                                        // Restores the sign-in caption, clears "zoho"-owned
                                        // defaults and organizations, resets the contact-manager
                                        // flag and refreshes the sync SDK's cloud parameters.
                                        uidText.setText(getResources().getString(R.string.zohologin_capt));
                                        zohologoutBtn.setVisibility(GONE);
                                        progressCircle.setVisibility(GONE);
                                        clearDefaultServices("zoho");
                                        PrefUtil.setContactManagerContactPresent(SettingsActivity.this, false);

                                        CardScanSyncSDK.Companion.getInstance(SettingsActivity.this).refresCloudParams();
                                    }
                                }, options);
                            }
                        });

                    }

                    @Override
                    public void onNo() {
                    }
                });
        } else if (id == R.id.zohologinbtn_layout) {
                // The login is posted 100 ms later on the main looper. The other login buttons use
                // the same pattern.
                Handler handler_login = new Handler(Looper.getMainLooper());
                handler_login.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When settingsUtil.isChina() is true, the domain chooser appears only if
                        // IAMOAuth2SDK reports no signed-in user. Otherwise the click does
                        // nothing.
                        if (new SettingsUtil(SettingsActivity.this).isChina()) {
                            if (!IAMOAuth2SDK.getInstance(SettingsActivity.this).isUserSignedIn()) {
                                getUserOptionForDomain();
                            }
                        } else {
                            login(true, "zoho");
                        }

                    }
                }, 100);

        } else if (id == R.id.zoho_china_loginbtn_layout) {
                Handler cnzoho_login = new Handler(Looper.getMainLooper());
                cnzoho_login.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginChn(true, "chinazoho");
                    }
                }, 100);

        } else if (id == R.id.sfloginbtn_layout) {
                // A salesforce login needs an available purchase. Without one, the in-app purchase
                // fragment opens, and a successful purchase updates the buy button and starts the
                // login directly.
                if (BCRApplication.Companion.isPurchaseAvailable()) {
                    Handler login = new Handler(Looper.getMainLooper());
                    login.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login(true, "salesforce");
                        }
                    }, 100);
                } else {
                    // Logged only when the purchase screen is shown instead of the login.
                    Analytics.logEvent("SettingsActivity", "IN_APP_PURCHASE", "SF_SETTINGS_BUY_CLICKED", "");
                    showIAPFragment(new PaidUtilCallbackImpl() {
                        @Override
                        public void onPurchaseSuccess(@Nullable Bundle bundle) {
                            android.util.Log.d("CardBilling", "onPurchaseSuccess " + BCRApplication.Companion.isPurchaseAvailable());
                            salesforceBuyBtn.setVisibility(BCRApplication.Companion.isPurchaseAvailable() ? GONE : VISIBLE);
                            login(true, "salesforce");
                        }

                        @Override
                        public void onPurchaseFailure() {
                            android.util.Log.d("CardBilling", "OnPurchaseFailure");
                        }
                    });
                }
        } else if (id == R.id.crm_platform_loginbtn_layout) {
                Handler cpn_login = new Handler(Looper.getMainLooper());
                cpn_login.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginPlatform(true, "crmplatform");
                    }
                }, 100);

        } else if (id == R.id.sflogout_btn) {
                // Unlike the other logout paths, this one always uses the fixed confirmation text.
                // Only hasPendingSync is read from the bundle.
                putLowRatingScore();
                Bundle res = getMessageForAlert("salesforce");
                new BCRAlert(this
                        , R.string.app_name
                        , R.string.logout_confirmation
                        , R.string.yes_capt
                        , R.string.no_capt
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        if (!isOnline()) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // From here the flow mirrors the "zoho" logout, with the salesforce row's
                        // views and key. No contact-manager or cloud refresh follows.
                        sflogoutBtn.setVisibility(GONE);
                        sfprogressCircle.setVisibility(VISIBLE);
                        AccountOptions sfoptions = new AccountOptions();
                        sfoptions.setService("salesforce");
                        sfoptions.setMode(2);
                        sfoptions.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
                        onLogoutClean("salesforce", res.getBoolean("hasPendingSync", false), new SignOutListener() {
                            @Override
                            public void onSignOut() {
                                accountUtil.logout(new AccountUtil.LogoutListener() {
                                    @Override
                                    public void onLogout() {
                                        sfuidText.setText(getResources().getString(R.string.salesforcelogin_capt));
                                        sflogoutBtn.setVisibility(GONE);
                                        sfprogressCircle.setVisibility(GONE);
                                        clearDefaultServices("salesforce");
                                    }
                                }, sfoptions);
                            }
                        });
                    }

                    @Override
                    public void onNo() {
                    }
                });

        } else if (id == R.id.crm_platform_logout_btn) {
                // Uses the computed message. Its offline toast uses literal text rather than a
                // string resource.
                putLowRatingScore();
                Bundle res_cpn = getMessageForAlert("crmplatform");
                new BCRAlert(this
                        , R.string.app_name
                        , res_cpn.getInt("messageId"
                        , R.string.logout_confirmation
                ),
                        R.string.yes_capt
                        , R.string.no_capt
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        if (!isOnline()) {
                            Toast.makeText(SettingsActivity.this, "No Internet Access. Please Check your Network Connectivity", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Local cleanup for "crmplatform" deletes the owner's synced contacts but
                        // truncates no lookup tables.
                        cplogoutBtn.setVisibility(GONE);
                        cpprogressCircle.setVisibility(VISIBLE);
                        AccountOptions cpn_options = new AccountOptions();
                        cpn_options.setService("crmplatform");
                        cpn_options.setMode(2);
                        cpn_options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
                        onLogoutClean("crmplatform", res_cpn.getBoolean("hasPendingSync", false), new SignOutListener() {
                            @Override
                            public void onSignOut() {
                                accountUtil.logout(new AccountUtil.LogoutListener() {
                                    @Override
                                    public void onLogout() {
                                        cpuidText.setText(getResources().getString(R.string.crm_platform_login_capt));
                                        cplogoutBtn.setVisibility(GONE);
                                        cpprogressCircle.setVisibility(GONE);
                                        clearDefaultServices("crmplatform");
                                    }
                                }, cpn_options);
                            }
                        });
                    }

                    @Override
                    public void onNo() {
                    }
                });

        } else if (id == R.id.zoho_china_logout_btn) {
                // "chinazoho" logout follows the same order as "zoho" but only resets its own row
                // and defaults.
                putLowRatingScore();
                Bundle res_cn = getMessageForAlert("chinazoho");
                new BCRAlert(this
                        , R.string.app_name
                        , res_cn.getInt("messageId"
                        , R.string.logout_confirmation
                ),
                        R.string.yes_capt
                        , R.string.no_capt
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        if (!isOnline()) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        chinaLogoutBtn.setVisibility(GONE);
                        chnprogressCircle.setVisibility(VISIBLE);
                        AccountOptions cnzoho_options = new AccountOptions();
                        cnzoho_options.setService("chinazoho");
                        cnzoho_options.setMode(2);
                        cnzoho_options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
                        onLogoutClean("chinazoho", res_cn.getBoolean("hasPendingSync", false), new SignOutListener() {
                            @Override
                            public void onSignOut() {
                                accountUtil.logout(new AccountUtil.LogoutListener() {
                                    @Override
                                    public void onLogout() {
                                        chinaUidText.setText(getResources().getString(R.string.zooho_china_login_capt));
                                        chinaLogoutBtn.setVisibility(GONE);
                                        chnprogressCircle.setVisibility(GONE);
                                        clearDefaultServices("chinazoho");
                                    }
                                }, cnzoho_options);
                            }
                        });
                    }

                    @Override
                    public void onNo() {
                    }
                });

        } else if (id == R.id.card_scan_lang_btn) {
                // The language label refreshes in onResume after the picker closes.
                putLowRatingScore();
                startActivity(new Intent(SettingsActivity.this, LanguageListActivityNew.class));
                slideFromRight();

        } else if (id == R.id.settings_custom_fields_btn) {
                // Custom fields need "zoho" signed in and a non-zero default organization ID. Each
                // failing case logs and shows its own toast.
                if(accountUtil.isLoggedIn("zoho")) {
                    if (settingsUtil.getDefaultOrganizationID() != 0) {
                        android.util.Log.d("LOG_CUSTOM_FIELD", "Clicked custom fields");
                        putMediumRatingScore();
                        startActivity(new Intent(SettingsActivity.this, CustomFieldsListActivity.class));
                        slideFromRight();
                    } else{
                        android.util.Log.d("LOG_CUSTOM_FIELD", "Clicked custom fields without selecting org");
                        Toast.makeText(SettingsActivity.this, R.string.choose_org_show_custom_field, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    android.util.Log.d("LOG_CUSTOM_FIELD", "Clicked custom fields without login");
                    Toast.makeText(SettingsActivity.this, R.string.login_show_custom_fields, Toast.LENGTH_SHORT).show();
                }

        } else if (id == R.id.field_options_btn) {
                startActivity(new Intent(SettingsActivity.this, FieldOptionsActivity.class));
                slideFromRight();

        } else if (id == R.id.default_country_btn) {
                // The chooser gets the current ID and display name so it can mark the selection.
                // Its result returns to onActivityResult as request 0.
                Intent intent = new Intent(SettingsActivity.this, com.zoho.bcr.activities.ChoiceListActivity.class);
                String defaultCountryId = settingsUtil.getSelectedDefaultCountryID();

                intent.putExtra("selectionID", defaultCountryId);
                intent.putExtra("selection", settingsUtil.getCountryForID(defaultCountryId, true));

                List<CountryDetails> countryDetails = settingsUtil.getCountryDetailsForLocale();
                ArrayList<String> countryNames = new ArrayList<>();
                for (CountryDetails detail : countryDetails) {
                    countryNames.add(detail.getCountryName());
                }
                // Natural String order, so the sort is case-sensitive.
                Collections.sort(countryNames);
                intent.putExtra("choice", countryNames);
                startActivityForResult(intent, 0);
                slideFromRight();

        } else if (id == R.id.organization_btn) {
                //Organization ImplementationOrganization Implementation
                if(accountUtil.isLoggedIn("zoho")) {
                    // No defaultservicetype extra is sent, so on return (request 25) the main
                    // organization row refreshes.
                    Intent newintent = new Intent(SettingsActivity.this, ChooseOrganizationActivity.class);
                    newintent.putExtra("isFromSettingsActivity", true);
                    startActivityForResult(newintent, 25);
                    slideFromRight();
                } else{
                    Toast.makeText(SettingsActivity.this, R.string.login_show_organization, Toast.LENGTH_SHORT).show();
                }

        } else if (id == R.id.bigin_organization_btn) {
                //Organization ImplementationOrganization Implementation
                if(accountUtil.isLoggedIn("zoho")) {
                    // Passing 12 makes request 25 refresh the bigin row on return.
                    Intent newintent = new Intent(SettingsActivity.this, ChooseOrganizationActivity.class);
                    newintent.putExtra("isFromSettingsActivity", true);
                    newintent.putExtra("defaultservicetype", 12);
                    startActivityForResult(newintent, 25);
                    slideFromRight();
                } else{
                    Toast.makeText(SettingsActivity.this, R.string.login_show_organization, Toast.LENGTH_SHORT).show();
                }

        } else if (id == R.id.selectdefaultservices_layout) {
                // Its result returns as request 2, which can persist a service type and trigger
                // the organization prompt.
                Intent selectservices_intent = new Intent(SettingsActivity.this, DefaultServicesActivity.class);
                selectservices_intent.putExtra("isSettingsScreen", true);
                selectservices_intent.putExtra("RequestFrom", "settings");
                startActivityForResult(selectservices_intent, 2);
                slideFromBottom();

        } else if (id == R.id.removedefaultservices_btn) {
                // Clears the default services only after the user confirms.
                new BCRAlert(this, "", getResources().getString(R.string.removedefaultservices_alert)
                        , getResources().getString(R.string.ok_capt)
                        , getResources().getString(R.string.cancel_capt)
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        clearDefaultServiceView();
                    }

                    @Override
                    public void onNo() {
                        // on no
                    }
                });


        } else if (id == R.id.change_organization_btn) {
                //Change Organization
                if(accountUtil.isLoggedIn("zoho")) {
                    // Same launch as organization_btn: no type, so the main row refreshes.
                    Intent newintent = new Intent(SettingsActivity.this, ChooseOrganizationActivity.class);
                    newintent.putExtra("isFromSettingsActivity", true);
                    startActivityForResult(newintent, 25);
                    slideFromRight();
                } else{
                    Toast.makeText(SettingsActivity.this, R.string.login_show_organization, Toast.LENGTH_SHORT).show();
                }

        } else if (id == R.id.change_bigin_organization_btn) {
                //Change Organization
                if(accountUtil.isLoggedIn("zoho")) {
                    // Same launch as bigin_organization_btn, with type 12.
                    Intent newintent = new Intent(SettingsActivity.this, ChooseOrganizationActivity.class);
                    newintent.putExtra("isFromSettingsActivity", true);
                    newintent.putExtra("defaultservicetype", 12);
                    startActivityForResult(newintent, 25);
                    slideFromRight();
                } else{
                    Toast.makeText(SettingsActivity.this, R.string.login_show_organization, Toast.LENGTH_SHORT).show();
                }

        } else if (id == R.id.syncnowbtn_layout) {
                // When offline, the low rating score is recorded and a toast is shown; no sync
                // starts.
                if (!isOnline()) {
                    putLowRatingScore();
                    Toast.makeText(SettingsActivity.this, "No Internet Access. Please Check your Network Connectivity", Toast.LENGTH_SHORT).show();
                    return;
                }
                syncprogress_circle.setVisibility(VISIBLE);
                //To dismiss progress in case Progressbar dismiss handler is failed.
                Handler progresshandler = new Handler(Looper.getMainLooper());
                // The spinner is hidden after 7000 ms however long the sync takes.
                progresshandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncprogress_circle.setVisibility(GONE);
                    }
                }, 7000);

                //To initiate the Sync Clean
                CardScanSyncSDK.Companion.getInstance(SettingsActivity.this).processAllPendingSyncsOnWorker();

        } else if (id == R.id.thumbsdown_btn) {
                // Thumbs-down swaps the rate-us sheet to its feedback panel.
                Analytics.logEvent("SettingsScreen", "RATEUS", "THUMBSDOWN", "");
                showNegativeRatingScreen();

        } else if (id == R.id.thumbsup_btn) {
                // Thumbs-up opens the store listing and closes the sheet.
                Analytics.logEvent("SettingsScreen", "RATEUS", "THUMBSUP", "");
                performLikeOperation();

        } else if (id == R.id.mask_layout) {
                // Tapping the dimmed area closes the sheet.
                hideRateUsScreen();

        } else if (id == R.id.feedbackyes_btn) {
                // Opens feedback and closes the sheet.
                Analytics.logEvent("SettingsScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NOW");
                performDislikeOperation();

        } else if (id == R.id.nofeedback_btn) {
                Analytics.logEvent("SettingsScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NO");
                hideRateUsScreen();

        } else if (id == R.id.rateus_btn) {
                showRatingsActivity();
        } else if (id == R.id.security_btn) {
                // These flags bring an existing PrivacySecurityActivity to the front instead of
                // stacking a new one.
                Intent intent_security_settings = new Intent(SettingsActivity.this, PrivacySecurityActivity.class);
                intent_security_settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // 10 * 104 evaluates to 1040. No case in onActivityResult matches it.
                startActivityForResult(intent_security_settings, 10 * 104);

        } else if (id == R.id.deletecardimages_btn) {
                // Deletion runs on a background task behind the loading panel, and only after the
                // user confirms.
                new BCRAlert(this, "", getResources().getString(R.string.deletecardimages_desp)
                        , getResources().getString(R.string.ok_capt)
                        , getResources().getString(R.string.cancel_capt)
                        , new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        new DeleteCardImagesAsyncTask().execute();
                    }

                    @Override
                    public void onNo() {
                        // on no
                    }
                });

        } else if (id == R.id.import_btn) {
                // "import_contact" makes checkAndRequestStoragePermission return true at once, so
                // the chooser opens directly.
                if (this.checkAndRequestStoragePermission(true, "import_contact")) {
                    showChooser();
                }

        } else if (id == R.id.about_btn) {
                Analytics.logEvent("SettingScreen", "ABOUT_ICON", "CLICKED", "");
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                slideFromBottom();

        } else if (id == R.id.help_btn) {
                // Only logs the event.
                Analytics.logEvent("SettingScreen", "HELP_BUTTON", "CLICKED", "");

        } else if (id == R.id.onbording_btn) {
                Analytics.logEvent("SettingScreen", "ONBOARD_BUTTON", "CLICKED", "");
                Intent intent_onboard = new Intent(SettingsActivity.this, OnBoardActivity.class);
                startActivity(intent_onboard);
                slideFromBottom();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up after setContentView. Every field bound below depends on this
        // layout.
        setContentView(R.layout.settings_layout);

        // setStatusBarColor takes effect only when the window draws system bar backgrounds, so
        // this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        this.settingsUtil = new SettingsUtil(SettingsActivity.this);

        // Published before the views are bound.
        settingsActivity = this;

        //ZohoZCRM
        uidText = (BCRTextView) findViewById(R.id.settings_uid);
        final View zohologinbtn = findViewById(R.id.zohologinbtn_layout);
        zohologoutBtn = (LinearLayout) findViewById(R.id.zohologout_btn);
        progressCircle = (ProgressBar) findViewById(R.id.progress_circle);
        syncprogress_circle = (ProgressBar) findViewById(R.id.syncprogress_circle);
        findViewById(R.id.syncnowbtn_layout).setOnClickListener(this);

        //CRM Platform
        final View crm_platform_login = findViewById(R.id.crm_platform_loginbtn_layout);
        cplogoutBtn = (LinearLayout) findViewById(R.id.crm_platform_logout_btn);
        field_options_btn = (LinearLayout) findViewById(R.id.field_options_btn);
        field_options_btn.setOnClickListener(this);
        cpuidText = (BCRTextView) findViewById(R.id.crm_platform_settings_uid);
        cpprogressCircle = (ProgressBar) findViewById(R.id.crm_platform_progress_circle);

        crm_platform_login.setOnClickListener(this);
        cplogoutBtn.setOnClickListener(this);

        loadingPanel = findViewById(R.id.loadingPanel);
        loadingCapt = (BCRTextView) findViewById(R.id.loadingCapt);
        loadingpanelmask_layout = findViewById(R.id.loadingpanelmask_layout);

        //Salesforce Settings
        final View salesforcelogin = findViewById(R.id.sfloginbtn_layout);
        sflogoutBtn = (LinearLayout) findViewById(R.id.sflogout_btn);
        sfuidText = (BCRTextView) findViewById(R.id.sf_settings_uid);

        //Chinazoho Settings
        final View zoho_china_login = findViewById(R.id.zoho_china_loginbtn_layout);
        chinaLogoutBtn = (LinearLayout) findViewById(R.id.zoho_china_logout_btn);
        chinaUidText = (BCRTextView) findViewById(R.id.zoho_china_settings_uid);

        sfprogressCircle = (ProgressBar) findViewById(R.id.sf_progress_circle);
        chnprogressCircle = (ProgressBar) findViewById(R.id.zoho_china_progress_circle);

        salesforcelogin.setOnClickListener(this);
        zoho_china_login.setOnClickListener(this);
        sflogoutBtn.setOnClickListener(this);
        chinaLogoutBtn.setOnClickListener(this);
        loadingpanelmask_layout.setOnClickListener(this);

        // Each signed-in row shows its masked id and logout button. Otherwise it shows a sign-in
        // caption with the logout button and spinner hidden. "zoho" reads getUserEmail, while
        // "salesforce" and "chinazoho" read getUserId.
        accountUtil = new AccountUtil(getApplicationContext());
        if (accountUtil.isLoggedIn("zoho")) {
            String emailID = accountUtil.getUserEmail("zoho");
            if (!TextUtils.isEmpty(emailID)){
                uidText.setText(encodeEmail(accountUtil.getUserEmail("zoho")));
            }else {
                uidText.setText("Zoho");
            }
            zohologoutBtn.setVisibility(VISIBLE);
        } else {
            uidText.setText(getResources().getString(R.string.zohologin_capt));
            zohologoutBtn.setVisibility(GONE);
            progressCircle.setVisibility(GONE);
        }


        if (accountUtil.isLoggedIn("salesforce")) {
            String emailID = accountUtil.getUserId("salesforce");
            if (!TextUtils.isEmpty(emailID)){
                sfuidText.setText(encodeEmail(accountUtil.getUserId("salesforce")));
            }else {
                sfuidText.setText("Salesforce");
            }
            sflogoutBtn.setVisibility(VISIBLE);
        } else {
            sfuidText.setText(getResources().getString(R.string.salesforcelogin_capt));
            sflogoutBtn.setVisibility(GONE);
            sfprogressCircle.setVisibility(GONE);
        }

        if (accountUtil.isLoggedIn("chinazoho")) {
            String emailID = accountUtil.getUserId("chinazoho");
            if (!TextUtils.isEmpty(emailID)){
                chinaUidText.setText(encodeEmail(accountUtil.getUserId("chinazoho")));
            }else {
                chinaUidText.setText("Zoho China CRM");
            }
            chinaLogoutBtn.setVisibility(VISIBLE);
        } else {
            chinaUidText.setText(getResources().getString(R.string.zooho_china_login_capt));
            chinaLogoutBtn.setVisibility(GONE);
            chnprogressCircle.setVisibility(GONE);
        }

        // The "crmplatform" state comes from IAMClientSDK's portal check using the stored portal
        // ID, not from accountUtil. The label text still comes from accountUtil.
        if (IAMClientSDK.getInstance(SettingsActivity.this).isPortalUserSignedIn(settingsUtil.getPortalIdForCRMPlatform())) {

            String emailID = accountUtil.getUserEmail("crmplatform");
            if (!TextUtils.isEmpty(emailID)) {
                cpuidText.setText(encodeEmail(accountUtil.getUserEmail("crmplatform")));
            } else {
                cpuidText.setText("CRM Platform");
            }
            cplogoutBtn.setVisibility(VISIBLE);
        } else {
            cpuidText.setText(getResources().getString(R.string.crm_platform_login_capt));
            cplogoutBtn.setVisibility(GONE);
            cpprogressCircle.setVisibility(GONE);
        }

        //LogOut Implementation
        this.zohologoutBtn.setOnClickListener(this);

        //Zoho Login Implementation
        zohologinbtn.setOnClickListener(this);
        //Default Language
        final LinearLayout card_scan_lang_btn = (LinearLayout) findViewById(R.id.card_scan_lang_btn);
        card_scan_lang_btn.setOnClickListener(this);
        this.scanLanguageValue = (BCRTextView) findViewById(R.id.scan_language_value);
        //Default Country
        final LinearLayout default_country = (LinearLayout) findViewById(R.id.default_country_btn);
        default_country.setOnClickListener(this);

        //CustomField Options
        this.customFieldsBtn = (LinearLayout) findViewById(R.id.settings_custom_fields_btn);

        bigin_options_layout = (LinearLayout) findViewById(R.id.bigin_options_layout);

        this.defaultCountryValue = (BCRTextView) findViewById(R.id.default_country_value);

        //Organization ImplementationOrganization Implementation
        default_Organization_select_layout = (LinearLayout) findViewById(R.id.organization_btn);
        organization_selected_layout = findViewById(R.id.organization_selected_layout);
        selected_organization_tv = (BCRTextView) findViewById(R.id.selected_organization_tv);
        change_organization_btn = findViewById(R.id.change_organization_btn);
        default_Organization_select_layout.setOnClickListener(this);
        change_organization_btn.setOnClickListener(this);

        default_bigin_org_select_layout = (LinearLayout) findViewById(R.id.bigin_organization_btn);
        bigin_org_selected_layout = findViewById(R.id.bigin_organization_selected_layout);
        selected_bigin_organization_tv = (BCRTextView) findViewById(R.id.selected_bigin_organization_tv);
        change_bigin_org_btn = findViewById(R.id.change_bigin_organization_btn);
        default_bigin_org_select_layout.setOnClickListener(this);
        change_bigin_org_btn.setOnClickListener(this);

        //Save To Gallery
        SwitchCompat saveToGallerySwitch = (SwitchCompat) findViewById(R.id.saveToGallerySwitch);
        // Each switch gets its stored state before its listener is attached, so setting the
        // initial state fires no analytics and no permission request.
        saveToGallerySwitch.setChecked(this.settingsUtil.isSaveToGalleryEnabled());
        saveToGallerySwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                isSaveGalleryChecked = isChecked;
                // Enabling without storage permission stores nothing here. The request (code 4)
                // finishes in onRequestPermissionsResult, which uses isSaveGalleryChecked, and the
                // switch stays on meanwhile.
                if (isChecked) {
                    if (SettingsActivity.this.checkAndRequestStoragePermission(true, "save_to_gallery")) {
                        putLowRatingScore();
                        Analytics.logEvent("SettingsPage", "SAVEBUSSCARD", "GALLERY", "ENABLED");
                        settingsUtil.enableSaveToGallery();
                    }
                } else {
                    putLowRatingScore();
                    Analytics.logEvent("SettingsPage", "SAVEBUSSCARD", "GALLERY", "DISABLED");
                    settingsUtil.disableSaveToGallery();
                }
            }
        });

        //Start With Camera
        SwitchCompat openWithCameraSwitch = (SwitchCompat) findViewById(R.id.openWithCameraSwitch);
        openWithCameraSwitch.setChecked(this.settingsUtil.isStartWithCameraEnabled());
        openWithCameraSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Stored immediately, with no permission step.
                putLowRatingScore();
                SettingsActivity.this.settingsUtil.saveStartWithCameraPref(isChecked);
                if(isChecked)
                {
                    Analytics.logEvent("SettingsActivity","START_WITH_CAMERA", "ENABLED", "");
                }else
                {
                    Analytics.logEvent("SettingsActivity","START_WITH_CAMERA", "DISABLED", "");
                }
            }
        });

        //Save To Phone Contacts
        SwitchCompat addToPhoneSwitch = (SwitchCompat) findViewById(R.id.addToPhoneSwitch);
        addToPhoneSwitch.setChecked(this.settingsUtil.isSaveToPhoneContacts());
        addToPhoneSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Like the gallery switch, enabling without contact permission stores nothing
                // here. Request code 5 completes it in onRequestPermissionsResult.
                if (isChecked) {
                    if (SettingsActivity.this.checkAndRequestContactPermission(true)) {

                        putLowRatingScore();
                        Analytics.logEvent("SettingsPage", "ADDTOPHONE", "ENABLED", "");
                        settingsUtil.enableSaveToPhoneContacts();
                    }
                } else {
                    putLowRatingScore();
                    Analytics.logEvent("SettingsPage", "ADDTOPHONE", "DISABLED", "");
                    settingsUtil.disableSaveToPhoneContacts();

                }
            }
        });

        // The troubleshoot switch is only given its stored state here.
        troubleShootModeBtn = (SwitchCompat) findViewById(R.id.troubleshootmodeSwitch);
        SwitchCompat autoMergeBtn = (SwitchCompat) findViewById(R.id.autoMergeSwitch);
        SwitchCompat triggerWorkFlowBtn = (SwitchCompat) findViewById(R.id.triggerWfSwitch);
        SwitchCompat uploadcardToZCRMSwitch = (SwitchCompat) findViewById(R.id.uploadcardzcrmSwitch);
        troubleShootModeBtn.setChecked(this.settingsUtil.isTroubleShootModeEnabled());
        autoMergeBtn.setChecked(this.settingsUtil.isAutoMergeEnabled());

        // Persists the choice at once and logs it.
        autoMergeBtn.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingsUtil.enableAutoMerge();
                    Analytics.logEvent("SettingsScreen", "AUTOMERGE", "CRM", "ENABLED");
                } else {
                    settingsUtil.disableAutoMerge();
                    Analytics.logEvent("SettingsScreen", "AUTOMERGE", "CRM", "DISABLED");
                }
            }
        });

        this.customFieldsBtn.setOnClickListener(this);

        // Persists the choice at once and logs it.
        triggerWorkFlowBtn.setChecked(this.settingsUtil.isWorkFlowTriggered());
        triggerWorkFlowBtn.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingsUtil.enableCRMWorkFlow();
                    Analytics.logEvent("SettingsScreen", "WORKFLOW", "CRM", "ENABLED");
                } else {
                    settingsUtil.disableCRMWorkFlow();
                    Analytics.logEvent("SettingsScreen", "WORKFLOW", "CRM", "DISABLED");
                }
            }
        });

        // Persists the choice at once and logs it.
        uploadcardToZCRMSwitch.setChecked(this.settingsUtil.isUploadCardToZCRMEnabled());
        uploadcardToZCRMSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    settingsUtil.enableUploadToZCRM();
                    Analytics.logEvent("SettingsScreen", "UPLOADCARD", "ZOHOCRM", "ENABLED");
                } else {
                    settingsUtil.disableUploadToZCRM();
                    Analytics.logEvent("SettingsScreen", "UPLOADCARD", "ZOHOCRM", "DISABLED");
                }
            }
        });

        this.settingsUtil.checkLangIndex();
        findViewById(R.id.deletecardimages_btn).setOnClickListener(this);
        View aboutBtn = findViewById(R.id.about_btn);
        View helpBtn = findViewById(R.id.help_btn);
        View onbordingBtn = findViewById(R.id.onbording_btn);
        aboutBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        onbordingBtn.setOnClickListener(this);
        findViewById(R.id.import_btn).setOnClickListener(this);


        removedefaultservices_btn = (View) findViewById(R.id.removedefaultservices_btn);
        removedefaultservices_btn.setOnClickListener(this);
        this.defaultservicesselected_layout = (View) findViewById(R.id.defaultservicesselected_layout);
        this.serviceslist_text = (BCRTextView) findViewById(R.id.serviceslist_text);
        this.selectdefaultservices_layout = (View) findViewById(R.id.selectdefaultservices_layout);

        salesforceBuyBtn = findViewById(R.id.buy);

        selectdefaultservices_layout.setOnClickListener(this);

        //Organization ImplementationOrganization Implementation For Default Organization Selection purpose

        checkForOrganization();
        // Both organization rows are drawn before the default-service section.
        checkForBiginOrganization();

        // The same visibility rules that clearDefaultServiceView and request 2 apply.
        int defaultservicetype = settingsUtil.getServiceType();
        if (defaultservicetype > 0) {
            defaultservicesselected_layout.setVisibility(VISIBLE);
            selectdefaultservices_layout.setVisibility(GONE);
            removedefaultservices_btn.setVisibility(VISIBLE);
            serviceslist_text.setText(settingsUtil.getServiceDisplayName(SettingsActivity.this, settingsUtil.getServiceType()));
        } else {
            defaultservicesselected_layout.setVisibility(GONE);
            removedefaultservices_btn.setVisibility(GONE);
            selectdefaultservices_layout.setVisibility(VISIBLE);
        }

        findViewById(R.id.rateus_btn).setOnClickListener(this);
        findViewById(R.id.security_btn).setOnClickListener(this);
        mask_layout = findViewById(R.id.mask_layout);
        rateus_layout = findViewById(R.id.rateus_layout);
        View thumbsup_btn = findViewById(R.id.thumbsup_btn);
        View thumbsdown_btn = findViewById(R.id.thumbsdown_btn);
        thumbsup_btn.setOnClickListener(this);
        thumbsdown_btn.setOnClickListener(this);
        mask_layout.setOnClickListener(this);
        rateus_layout.setOnClickListener(this);

        ratemainscreen_layout = findViewById(R.id.ratemainscreen_layout);

        negativerating_layout = findViewById(R.id.negativerating_layout);
        View feedbackyes_btn = findViewById(R.id.feedbackyes_btn);
        View nofeedback_btn = findViewById(R.id.nofeedback_btn);
        feedbackyes_btn.setOnClickListener(this);
        nofeedback_btn.setOnClickListener(this);

        //CrmPlatform
        IAMOAuth2SDK.getInstance(SettingsActivity.this);

        // The field options row is made visible only when isJapan is true. Otherwise it keeps its
        // layout default.
        if (settingsUtil.isJapan()){
            field_options_btn.setVisibility(VISIBLE);
        }

        // The buy button is hidden once a purchase is available.
        boolean purchaseAvailable = BCRApplication.Companion.isPurchaseAvailable();
        salesforceBuyBtn.setVisibility(purchaseAvailable ? GONE : VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores accountUtil if it was not set, before any click handler reads it.
        if (accountUtil == null) {
            accountUtil = new AccountUtil(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
            // The action bar's custom title view is inflated again on every resume. Because it is
            // inflated without a parent, its layout params are passed to setCustomView explicitly.
            View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.actionbar_detailsview, null);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            customView.findViewById(R.id.edit_btn).setVisibility(GONE);
            ((BCRTextView) customView.findViewById(R.id.title_view)).setText(getResources().getString(R.string.settings_capt));
        }
        // Refreshes the language and country labels after returning from their pickers.
        setLanguageNCountry();
    }

    /*
     * Login Helper Method
     */
    private void login(boolean isInteractive, String service) {
        // In this file, login is called only with "zoho" or "salesforce", and any other value
        // updates the salesforce row. On success each overload records the low rating score,
        // refreshes cloud parameters, and shows the masked email or the service name with the
        // logout button. A non-empty email is saved as both the email and the user id in PrefUtil.
        // For "zoho", each overload also fetches both organization lists and redraws both
        // organization rows.
        new ZCardScannerLoginHelper(this, this).loginSettings(
                isInteractive, service,
                accountUtil, new LogInListener() {
                    @Override
                    public void onLogIn(String cardUID, String emailID) {
                        putLowRatingScore();
                        CardScanSyncSDK.Companion.getInstance(getBaseContext()).refresCloudParams();
                        BCRApplication.Companion.getInstance().initSync();
                        if (!TextUtils.isEmpty(emailID)) {
                            if (service == "zoho") {
                                uidText.setText(encodeEmail(emailID));
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText(encodeEmail(emailID));
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                                // Only this overload and the purchase flow hide the buy button
                                // after a salesforce login.
                                salesforceBuyBtn.setVisibility(GONE);
                            }

                            PrefUtil.saveUserEmail(SettingsActivity.this, emailID, service);
                            PrefUtil.saveUserId(SettingsActivity.this, emailID, service);
                        } else {
                            if (service == "zoho") {
                                uidText.setText("Zoho");
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText("Salesforce");
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                                salesforceBuyBtn.setVisibility(GONE);
                            }
                        }


                        //Refresh organization details
                        if (service == "zoho") {
                            // Organization lists are fetched, and the check calls then redraw the
                            // rows from the stored IDs straight away.
                            getOrganizationDetails();
                            getBiginOrganizationDetails();
                            checkForOrganization();
                            checkForBiginOrganization();
                        }
                    }

                    // Same row updates as the two-argument form, without calling initSync.
                    @Override
                    public void onLogIn(String cardUID, String emailID, String authToken, String userId, boolean isLogMeIn) {
                        putLowRatingScore();
                        CardScanSyncSDK.Companion.getInstance(getBaseContext()).refresCloudParams();
                        if (!TextUtils.isEmpty(emailID)) {
                            if (service == "zoho") {
                                uidText.setText(encodeEmail(emailID));
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText(encodeEmail(emailID));
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                            }
                            PrefUtil.saveUserEmail(SettingsActivity.this, emailID, service);
                            PrefUtil.saveUserId(SettingsActivity.this, emailID, service);
                        } else {
                            if (service == "zoho") {
                                uidText.setText("Zoho");
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText("Salesforce");
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                            }
                        }

                        //Refresh organization details
                        if (service == "zoho") {
                            getOrganizationDetails();
                            getBiginOrganizationDetails();
                            checkForOrganization();
                            checkForBiginOrganization();
                        }
                    }

                    // super runs first. loginHandle.onSuccess is called last, after the rows are
                    // updated, and only when a handle was given.
                    @Override
                    public void onLogIn(String cardUID, String emailID, AccountUtil.LoginHandler loginHandle, Context context) {
                        super.onLogIn(cardUID, emailID, loginHandle, context);
                        CardScanSyncSDK.Companion.getInstance(getBaseContext()).refresCloudParams();
                        BCRApplication.Companion.getInstance().initSync();
                        putLowRatingScore();
                        if (!TextUtils.isEmpty(emailID)) {
                            if (service == "zoho") {
                                uidText.setText(encodeEmail(emailID));
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText(encodeEmail(emailID));
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                            }

                            PrefUtil.saveUserEmail(SettingsActivity.this, emailID, service);
                            PrefUtil.saveUserId(SettingsActivity.this, emailID, service);
                        } else {
                            if (service == "zoho") {
                                uidText.setText("Zoho");
                                zohologoutBtn.setVisibility(VISIBLE);
                                progressCircle.setVisibility(GONE);
                            } else {
                                sfuidText.setText("Salesforce");
                                sflogoutBtn.setVisibility(VISIBLE);
                                sfprogressCircle.setVisibility(GONE);
                            }
                        }

                        //Refresh organization details
                        if (service == "zoho") {
                            getOrganizationDetails();
                            getBiginOrganizationDetails();
                            checkForOrganization();
                            checkForBiginOrganization();
                        }

                        if (loginHandle != null)
                            loginHandle.onSuccess(emailID);
                    }

                    // After super, the limit alert appears only when the error description
                    // contains that exact text. Other failures show nothing here.
                    @Override
                    public void onLogfailed(IAMErrorCodes iamErrorCodes) {
                        super.onLogfailed(iamErrorCodes);
                        if (iamErrorCodes.getDescription().contains("Limit for refresh token reached")) {
                            showLimitReachedAlert();
                        }
                    }
                }
        );
    }

    /*
     * Login Helper Method
     */
    private void loginChn(boolean isInteractive, String service) {
        // Updates only the "chinazoho" row. "Zoho" is the fallback label when no email is given.
        new ZCardScannerLoginHelper(this, this).loginSettings(
                isInteractive, service,
                accountUtil, new LogInListener() {

                    @Override
                    public void onLogIn(String cardUID, String emailID) {
                        putLowRatingScore();
                        if (!TextUtils.isEmpty(emailID)) {
                            chinaUidText.setText(encodeEmail(emailID));
                        } else {
                            chinaUidText.setText("Zoho");
                        }

                        chinaLogoutBtn.setVisibility(VISIBLE);
                        chnprogressCircle.setVisibility(GONE);

                    }

                    // Refreshes cloud parameters and saves mailId as both email and user id, even
                    // when it is empty.
                    @Override
                    public void onLogIn(String zuid, String mailId, String ccode, String location, boolean isForeground) {
                        putLowRatingScore();
                        boolean isEmpty = TextUtils.isEmpty(mailId);
                        CardScanSyncSDK.Companion.getInstance(getBaseContext()).refresCloudParams();
                        if (!isEmpty) {
                            chinaUidText.setText(encodeEmail(mailId));
                        } else {
                            chinaUidText.setText("Zoho");
                        }

                        chinaLogoutBtn.setVisibility(VISIBLE);
                        progressCircle.setVisibility(GONE);

                        PrefUtil.saveUserEmail(SettingsActivity.this, mailId, service);
                        PrefUtil.saveUserId(SettingsActivity.this, mailId, service);

                        //Refresh organization details
                        if (service == "zoho") {
                            getOrganizationDetails();
                            getBiginOrganizationDetails();
                            checkForOrganization();
                            checkForBiginOrganization();
                        }

                    }

                    // super runs first, and loginHandle.onSuccess is called last when a handle was
                    // given.
                    @Override
                    public void onLogIn(String cardUID, String emailID, AccountUtil.LoginHandler loginHandle, Context context) {
                        super.onLogIn(cardUID, emailID, loginHandle, context);
                        putLowRatingScore();
                        boolean isEmpty = TextUtils.isEmpty(emailID);
                        if (!isEmpty) {
                            chinaUidText.setText(encodeEmail(emailID));
                        } else {
                            chinaUidText.setText("Zoho");
                        }

                        chinaLogoutBtn.setVisibility(VISIBLE);
                        progressCircle.setVisibility(GONE);

                        if (loginHandle != null)
                            loginHandle.onSuccess(emailID);
                    }
                }
        );
    }

    /*
     * Login Helper Method
     */
    private void loginPlatform(boolean isInteractive, String service) {

        // The whole "crmplatform" sign-in is handed to ZCardScannerLoginHelper with the shared
        // accountUtil.
        new ZCardScannerLoginHelper(this, this).loginPlatformSettings(
                isInteractive, service,
                accountUtil
        );
    }

    /**
     * Runs the local cleanup for service and then signs out through signOutListener, in that fixed
     * order.
     */
    public void onLogoutClean(String service, boolean hasUnSynced, SignOutListener signOutListener) {

        // Unsynced contacts are detached first. They stay as local contacts with every CRM type
        // zeroed, while logoutProcess deletes only fully synced ones.
        if (hasUnSynced) {
            makeUnsyncedContactsIndependent(service);
        }
        logoutService = service;
        // logoutProcess checks accountUtil.isLoggedIn and reads the user id, so it must run before
        // the listener calls accountUtil.logout.
        logoutProcess();
        signOutListener.onSignOut();
    }

    /**
     * The service string selects exactly one matching test, so each pending contact is reset at
     * most once.
     */
    private void makeUnsyncedContactsIndependent(String service) {

        List<Contact> unSyncedContacts = getPendingSyncContactList();
        for (Contact contact : unSyncedContacts) {

            // "zoho" matches CRM types 1 and 2 or isBigin, "chinazoho" types 11 and 12,
            // "crmplatform" any non-zero platform type, and "salesforce" any non-zero SF type.
            if (service.equals("zoho") && (contact.getCRMType() == 1 ||
                    (contact.getCRMType() == 2) || contact.isBigin())) {
                deleteRelatedRecordsAndUpdateContact(contact);
            }
            if (service.equals("chinazoho") && (contact.getCRMType() == 11 || contact.getCRMType() == 12)) {
                deleteRelatedRecordsAndUpdateContact(contact);
            }
            if (service.equals("crmplatform") && contact.getCRMPlatformType() != 0) {
                deleteRelatedRecordsAndUpdateContact(contact);
            }
            if (service.equals("salesforce") && contact.getSFCRMType() != 0) {
                deleteRelatedRecordsAndUpdateContact(contact);
            }
        }
    }

    /**
     * Deletes the contact's tasks, notes and custom-field values by contact_id, then keeps the
     * contact itself.
     */
    private void deleteRelatedRecordsAndUpdateContact(Contact contact) {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        List<Task> tasks = helper.getTaskDao().queryForEq("contact_id", contact.getCid());
        for (Task task : tasks) {
            task.delete(helper);
        }
        //Deleting Notes of the contact
        List<Note> notes = helper.getNoteDao().queryForEq("contact_id", contact.getCid());
        for (Note note : notes) {
            note.delete(helper);
        }
        //Deleting ContactCustomFields of the contact
        List<ContactCustomField> contactCustomFields = helper.getContactCustomFieldDao().queryForEq("contact_id", contact.getCid());
        for(ContactCustomField contactCustomField: contactCustomFields) {
            contactCustomField.delete(helper);
        }

        // All three type fields are zeroed whichever service matched, and the contact is then
        // saved.
        contact.setCRMType(0);
        contact.setSFCRMType(0);
        contact.setCRMPlatformType(0);
        contact.save(helper);
    }

    /**
     * Only one branch runs: the one for the service being signed out, if it is signed in. Zoho and
     * Zoho China also empty the lookup tables (custom
     * fields, lead sources, owners, industries, pick lists, campaigns). Salesforce empties only
     * accounts.
     */
    private void logoutProcess() {
        if ("zoho".equals(logoutService) && accountUtil.isLoggedIn("zoho")) {
            // The owner id selects which synced contacts are deleted.
            String contactOwner = accountUtil.getUserId("zoho");
            deleteSyncedContacts(contactOwner);
            truncateCustomFields();
            truncateLeadSource();
            truncateLeadOwner();
            truncateIndustry();
            truncatePickList();
            truncateCampaigns();
        } else {
            if ("salesforce".equals(logoutService) && accountUtil.isLoggedIn("salesforce")) {
                accountUtil.getUserId("salesforce");
                // The user id read here is not used. Only the Account table is emptied.
                truncateAccounts();
            } else {
                if ("crmplatform".equals(logoutService) && accountUtil.isLoggedIn("crmplatform")) {
                    // "crmplatform" deletes the owner's synced contacts and leaves every lookup
                    // table in place.
                    String contactOwner = accountUtil.getUserId("crmplatform");
                    deleteSyncedContacts(contactOwner);
                } else {
                    if ("chinazoho".equals(logoutService) && accountUtil.isLoggedIn("chinazoho")) {
                        String contactOwner = accountUtil.getUserId("chinazoho");
                        deleteSyncedContacts(contactOwner);
                        truncateCustomFields();
                        truncateLeadSource();
                        truncateLeadOwner();
                        truncateIndustry();
                        truncatePickList();
                        truncateCampaigns();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are already granted. When
     * isAllowed is true, only the missing ones are requested, with code 5.
     */
    private boolean checkAndRequestContactPermission(boolean isAllowed) {
        // Check whether the permissions are already granted or not.
        int contactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int addContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);


        List<String> permissions = new ArrayList<>();

        if (contactPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (addContactPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        }

        // Example: READ granted and WRITE denied requests only WRITE_CONTACTS and returns false.
        // The outcome then arrives in onRequestPermissionsResult.
        if (!permissions.isEmpty()) {
            // Request the missing permissions
            if (isAllowed){
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 5);

            }
            return false;
        } else {
            return true;
        }
    }

    private boolean checkAndRequestStoragePermission(boolean isAllowed, String request_permission_for_functionality) {

        // Stored before any early return, so the result handler always knows which action asked.
        this.request_permission_for_functionality = request_permission_for_functionality;
        // Check whether the permissions are already granted or not.
        int readPermission = ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();

        // "import_contact" always returns true before any permission is collected.
        if (Objects.equals(request_permission_for_functionality, "import_contact")) {
            return true;
        }

        // A permission is added only when PhotoPicker reports the legacy permission is needed.
        // When neither is needed, the list stays empty and the method returns true.
        if (PhotoPicker.requiresLegacyReadPermission() && readPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (PhotoPicker.requiresLegacyWritePermission() && writePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // A false result means the caller must wait: the action resumes in
        // onRequestPermissionsResult under code 4.
        if (!permissions.isEmpty()) {
            // Request the missing permissions
            if (isAllowed){
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 4);

            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only grantResults[0] is examined. Example: a gallery request for READ and WRITE where READ
     * is granted and WRITE denied counts as granted. An empty array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes whichever action asked, using the remembered key and the last switch
                    // state.
                    switch (this.request_permission_for_functionality) {
                        case "save_to_gallery":
                            putLowRatingScore();
                            if (isSaveGalleryChecked) {
                                Analytics.logEvent("SettingsPage", "SAVEBUSSCARD", "GALLERY", "ENABLED");
                                this.settingsUtil.enableSaveToGallery();
                            } else {
                                Analytics.logEvent("SettingsPage", "SAVEBUSSCARD", "GALLERY", "DISABLED");
                                this.settingsUtil.disableSaveToGallery();
                            }
                            break;
                        case "import_contact":
                            showChooser();
                            break;
                        default:
                            break;
                    }

                } else {
                    // Permission denied
                    Toast.makeText(this, getResources().getString(R.string.storage_permission_alert), Toast.LENGTH_LONG).show();

                    switch (this.request_permission_for_functionality) {
                        case "save_to_gallery":
                            // setChecked(false) fires the switch listener when the state changes,
                            // and that listener also logs and disables. The explicit disable below
                            // follows it.
                            isSaveGalleryChecked = false;
                            ((SwitchCompat) findViewById(R.id.saveToGallerySwitch)).setChecked(isSaveGalleryChecked);
                            this.settingsUtil.disableSaveToGallery();
                            break;
                        default:
                            break;
                    }


                }
                break;
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Completes the enable that the switch listener deferred.
                    Analytics.logEvent("SettingsPage", "ADDTOPHONE", "ENABLED", "");
                    this.settingsUtil.enableSaveToPhoneContacts();
                } else {
                    // Permission denied
                    Toast.makeText(this, getResources().getString(R.string.contact_permission_alert), Toast.LENGTH_LONG).show();
                    ((SwitchCompat) findViewById(R.id.addToPhoneSwitch)).setChecked(false);
                    // setChecked(false) also fires the switch listener, which logs and disables as
                    // well.
                    this.settingsUtil.disableSaveToPhoneContacts();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Shows the domain chooser. Either choice sets the CN flag and starts the "zoho" login, and
     * dismissing it resets the flag to false.
     */
    private void getUserOptionForDomain() {
        ZSigninOptionBottomSheet zSigninOptionBottomSheet = new ZSigninOptionBottomSheet();
        zSigninOptionBottomSheet.setListener(new SinginBottomSheetListener() {
            @Override
            public void onChinaLogin() {
                // Both the field and the stored flag are set before login so the login sees the
                // chosen domain.
                is_china_domain = true;
                settingsUtil.setIsCNUser(true);
                login(true, "zoho");
            }

            @Override
            public void onUsLogin() {
                is_china_domain = false;
                settingsUtil.setIsCNUser(false);
                login(true, "zoho");
            }

            @Override
            public void onDismiss() {
                // Dismissing without a choice stores false and starts no login.
                is_china_domain = false;
                settingsUtil.setIsCNUser(is_china_domain);
            }
        });
        zSigninOptionBottomSheet.show(getSupportFragmentManager(), zSigninOptionBottomSheet.getTag());
    }

    /*
     * Hiding Rate Us Screen
     */
    private void hideRateUsScreen() {
        // Slides the sheet down over 300 ms. The mask is hidden when the animation starts, but
        // rateus_layout becomes GONE only when it ends, so onBackPressed still sees the sheet as
        // visible during the animation.
        Animation slideToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_to_bottom);
        slideToBottom.setDuration(300);
        slideToBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mask_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to handle here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rateus_layout.setVisibility(View.GONE);

            }
        });
        rateus_layout.startAnimation(slideToBottom);

    }

    /*
     * Showing Negative Rating Screen
     */
    private void showNegativeRatingScreen() {
        // Over 400 ms, the negative panel slides in from the right while the main panel slides out
        // to the left. Both visibilities change before the animations start.
        Animation slideFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        slideFromRight.setDuration(400);
        Animation slideToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
        slideToLeft.setDuration(400);
        negativerating_layout.setVisibility(VISIBLE);
        ratemainscreen_layout.setVisibility(View.GONE);
        negativerating_layout.startAnimation(slideFromRight);
        ratemainscreen_layout.startAnimation(slideToLeft);
    }

    /*
     * Performing Like Operation
     */
    private void performLikeOperation() {
        getSharedPreferences("CardScanner_pref", Context.MODE_PRIVATE);
        String appPackageName = getPackageName(); // Getting the package name
        // The store listing is opened through a market: URI first. If no app handles it,
        // ActivityNotFoundException triggers the web URL instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // The sheet closes after the store intent is started.
        hideRateUsScreen();
    }

    /*
     * Prompt User for feedback
     */
    private void performDislikeOperation() {
        // Feedback opens before the sheet closes.
        openFeedBack();
        hideRateUsScreen();
    }

    /**
     * Builds the logout confirmation from two counts: all pending-sync contacts, and synced
     * contacts owned by this service's user id. Example: 3 unsynced and 0 synced gives
     * unsynced_confm with hasPendingSync true; 2 and 5 gives sync_and_unsync_confm; 0 and 0 keeps
     * logout_confirmation.
     */
    private Bundle getMessageForAlert(String service) {
        Bundle result = new Bundle();
        List<Contact> unSyncedContacts = getPendingSyncContactList();
        final int unsyncedCount = unSyncedContacts.size();
        // The unsynced count is not filtered by service. Only the synced count uses this id.
        final String uid = accountUtil.getUserId(service);
        List<Contact> syncedContacts = getSyncContactListForId(uid);
        final int syncedCount = syncedContacts.size();
        int msgId = R.string.logout_confirmation;
        if (unsyncedCount > 0 && syncedCount > 0) {
            msgId = R.string.sync_and_unsync_confm;
        } else if (syncedCount > 0) {
            msgId = R.string.synced_confm;
        } else if (unsyncedCount > 0) {
            msgId = R.string.unsynced_confm;
        }
        result.putInt("messageId", msgId);
        // This flag alone decides whether onLogoutClean detaches unsynced contacts.
        result.putBoolean("hasPendingSync", unsyncedCount > 0);
        return result;
    }

    /*
     * Loading default String from strings.xml for all the recognition language
     */
    private Map<Integer, String> getMapForRecognitionLanguageList() {
        // Pairs the integer keys with the display names by index.
        int[] L_Spinner_Values = getResources().getIntArray(
                R.array.Recognition_language_list_key);
        String[] L_Spinner_Data = getResources().getStringArray(
                R.array.Recognition_language_list);
        Map<Integer, String> L_NamesFromKeys = new HashMap<Integer, String>();
        // When the two arrays differ in length the map stays empty, so every lookup in
        // setLanguageNCountry returns null.
        if (L_Spinner_Values.length == L_Spinner_Data.length) {
            for (int i = 0; i < L_Spinner_Values.length; i++) {
                L_NamesFromKeys.put(L_Spinner_Values[i], L_Spinner_Data[i]);
            }
        }
        return L_NamesFromKeys;
    }

    /*
     * Setting Language and Country to Views
     */
    private void setLanguageNCountry() {
        // Builds the scan-language label from the stored language keys.
        Map<Integer, String> langMap = getMapForRecognitionLanguageList();
        List<Integer> selectedLanguages = new ArrayList<>();
        int[] L_Shared_Values = PreferenceUtils.getRecognitionLanguageKeys(this);
        for (int L_Shared_Value : L_Shared_Values) {
            // Keys of 0 or less are treated as empty slots and skipped.
            if (L_Shared_Value > 0) {
                selectedLanguages.add(L_Shared_Value);
            }
        }

        String text = null;
        // Example: keys [3, 0, 7, 9] give three selections, so the label is
        // selected_languages_capt filled with the name for 3 and "2".
        if (selectedLanguages.size() == 1) {// To set Default language only one
            // is selected
            text = langMap.get(selectedLanguages.get(0));
        } else if (selectedLanguages.size() > 1) {
            text = getResources().getString(R.string.selected_languages_capt, langMap.get(selectedLanguages.get(0)), String.valueOf(selectedLanguages.size() - 1));
        }

        // With no selections, text stays null and the label is cleared.
        scanLanguageValue.setText(text);
        //To set Default Country
        String countryID = this.settingsUtil.getSelectedDefaultCountryID();
        // The country label is resolved from the stored ID on every call.
        defaultCountryValue.setText(this.settingsUtil.getCountryForID(countryID, true));
    }

    protected void truncateLeadOwner() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        // Raw SQL removes every row in the table. The same pattern is used by each truncate method
        // below.
        helper.getLeadOwnerDao().executeRaw("DELETE FROM LeadOwner");
    }

    protected void truncateLeadSource() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getLeadSourceDao().executeRaw("DELETE FROM LeadSource");
    }

    protected void truncateIndustry() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getIndustryDao().executeRaw("DELETE FROM Industry");
    }

    protected void truncatePickList() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getPickListOptionDao().executeRaw("DELETE FROM PickListOption");
    }

    protected void truncateAccounts() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getAccountDao().executeRaw("DELETE FROM Account");
    }

    protected void truncateCampaigns() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getCampaignDao().executeRaw("DELETE FROM Campaign");
    }

    protected void truncateCustomFields() {
        DatabaseHelper helper = BCRApplication.Companion.getInstance().getHelper();
        helper.getCustomFieldDao().executeRaw("DELETE FROM CustomField");
        // Emptying custom fields also clears the stored list of unselected required custom fields.
        new SettingsUtil(this).clearUnselectedRequiredCustomFields();
    }

    /**
     * Opens a chooser over a GET_CONTENT intent. The picked file returns as request 6384.
     */
    private void showChooser() {
        // Use the GET_CONTENT intent from the utility class
        Intent target = com.zoho.bcr.filebrowser.utils.FileUtils.createGetContentIntent();
        // Create the chooser Intent
        Intent intent = Intent.createChooser(
                target, getString(R.string.chooser_title));
        // When no app can handle the chooser, the exception is caught and nothing happens.
        try {
            startActivityForResult(intent, 6384);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Get the display name of the document, or the last path segment of the uri
     * @param context The context (Activity Context)
     * @param uri - Document Uri
     * @return String
     */
    public static String getFileName(Context context, Uri uri) {
        // Precondition: uri has a scheme. For a content URI the provider's DISPLAY_NAME column is
        // used when present. Otherwise, or for other schemes, the last path segment is returned,
        // which may itself be null.
        String result = null;

        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex >= 0) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
        }
        // Also covers a content URI whose query returns no row or no DISPLAY_NAME column.
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Copy the document into the cache directory and get the path of the copy
     * @param context The context (Activity Context)
     * @param uri - Document Uri
     * @return String
     */
    public static String getFilePathFromUri(Context context, Uri uri){
        // Copies the document into the app cache under its display name and returns the copy's
        // absolute path. It returns null when the name is missing, the path check fails, or any
        // read or write throws IOException. A file already cached under the same name is
        // overwritten.
        try {
            String fileName = getFileName(context, uri);
            if (fileName == null) return null;

            File cacheDir = context.getCacheDir();
            // getName drops any directory part of the display name, so "a/b/c.csv" becomes
            // "c.csv".
            File file = new File(cacheDir, new File(fileName).getName());
            try {
                String cachePath = cacheDir.getCanonicalPath();
                // The canonical path must lie inside the cache directory. Example: a name of ".."
                // resolves to the cache's parent, fails startsWith, and returns null.
                if (!file.getCanonicalPath().startsWith(cachePath + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }

            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(file)) {
                // Copies in 1 KB chunks until read returns -1 at end of stream. Both streams close
                // through try-with-resources.
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                return null;
            }

            // Callers use this path as the source file for the import task.
            return file.getAbsolutePath();
        } catch (Throwable rethrow) {
            throw rethrow;
        }
    }

    /*
     * Task to import contacts from File
     */
    private class ImportContactsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * isLoading records whether onPreExecute showed the panel, so onPostExecute hides only
         * what it showed. isInvalidFileFormat separates a wrong extension from a failed parse.
         */
        private boolean isLoading = false;
        private boolean isInvalidFileFormat;
        private String filePath;

        private ImportContactsAsyncTask(String path) {
            this.filePath = path;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Chooses the parser from the extension and returns whether the import reported
            // success. A null or empty path returns false without setting isInvalidFileFormat.
            boolean isDone = false;
            String ext = "";
            StorageUtils utils = new StorageUtils(SettingsActivity.this);

            if (!TextUtils.isEmpty(filePath)) {
                Log.d("ImportContact", "Path not empty...");
                // The extension is taken after the last dot, and only when that dot is not the
                // first character. "contacts.VCF" gives "VCF", which matches case-insensitively.
                // ".csv" gives an empty extension and is treated as an unsupported format.
                int i = filePath.lastIndexOf('.');
                if (i > 0) {
                    ext = filePath.substring(i + 1);
                }

                if (ext.equalsIgnoreCase("csv")) {
                    try {
                        //Parsing csv file
                        Log.d("ImportContact", "Reading file started and extension : " + ext);
                        // Exceptions from readCSV are printed and leave isDone false. Since the
                        // format was valid, no alert follows.
                        isDone = utils.readCSV(filePath, getHelper());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ext.equalsIgnoreCase("vcf")) {
                    //Parsing vCard
                    Log.d("ImportContact", "Reading file started and extension : " + ext);
                    isDone = utils.parseVCard(filePath, getHelper());
                } else {
                    // Any other extension is flagged so onPostExecute can explain the rejection.
                    isInvalidFileFormat = true;
                }
            }

            Log.d("ImportContact", "is contact saved " + isDone);
            return isDone;
        }

        @Override
        protected void onPostExecute(Boolean isImportSuccess) {
            // Hides the loading panel only if onPreExecute showed it.
            if (isLoading) {
                hideLoading();
            }

            if (isImportSuccess) {
                showImportSucessAlert(isImportSuccess);
            } else {
                // Failure shows an alert only for an unsupported extension. A null path or a
                // failed parse ends silently.
                if (isInvalidFileFormat) {
                    showUnSupportedFileFormatAlert();
                }
            }
            super.onPostExecute(isImportSuccess);
        }

        @Override
        protected void onPreExecute() {
            // Shown for any non-null path, including an empty one that doInBackground will skip.
            if (filePath != null) {
                isLoading = true;
                showLoading(getResources().getString(R.string.importingdata_loadingtext));
            }
            super.onPreExecute();
        }

        /**
         * Plain dialog explaining that only CSV and vCard files are accepted. OK just dismisses
         * it.
         */
        private void showUnSupportedFileFormatAlert() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    SettingsActivity.this, R.style.MyDialog);

            alertDialogBuilder
                    .setTitle(getString(R.string.invalid_file_format))
                    .setMessage(getString(R.string.select_csv_or_vcard))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok_capt),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * The message is built from import_success_msg and the success count, followed by a
         * failure count and reason when the failure count is non-zero. Both counts are read from a
         * new StorageUtils instance.
         */
        private void showImportSucessAlert(boolean isImportSuccess) {


            StorageUtils utils = new StorageUtils(SettingsActivity.this);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.import_success_msg));
            stringBuilder.append(getString(R.string.imported_contacts_count));
            stringBuilder.append(utils.getImportSuccessCount());

            if (utils.getImportFailureCount() != 0) {
                stringBuilder.append(getString(R.string.failed_contacts_count));
                stringBuilder.append(utils.getImportFailureCount());
                stringBuilder.append(getString(R.string.import_failure_reason));
            }

            String msg = stringBuilder.toString();

            // An empty negative caption is passed, and both callbacks ignore the answer.
            new BCRAlert(SettingsActivity.this,
                    getString(R.string.import_Success),
                    msg, getString(R.string.ok_capt), "",
                    new BCRAlert.AlertListener() {

                        @Override
                        public void onYes() {
                            //Ignore
                        }

                        @Override
                        public void onNo() {
                            //Ignore
                        }
                    });
        }
    }

    /**
     * Runs deleteCardImages off the main thread, with the loading panel shown from onPreExecute
     * until onPostExecute.
     */
    private class DeleteCardImagesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            deleteCardImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideLoading();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            showLoading(getResources().getString(R.string.deletingimages_capt));
            super.onPreExecute();
        }
    }

    /**
     * For each contact with a non-empty front or back image path, it deletes that file, clears the
     * path and marks the attachment id "Image Deleted". It saves a contact only when something
     * changed.
     */
    private void deleteCardImages() {
        try {

            // A null or empty list ends the method before any work.
            List<Contact> contacts = getContactList();
            if (contacts == null || contacts.size() == 0) {
                return;
            }
            for (int i = 0; i < contacts.size(); i++) {
                boolean isEdited = false;
                Contact contact = contacts.get(i);
                if (contact == null) {
                    continue;
                }

                // Example: a contact with only a front path loses that file and gets front fields
                // updated, while its back fields stay untouched. It is saved once.
                if (contact.getCardFrontImagePath() != null && !TextUtils
                        .isEmpty(contact.getCardFrontImagePath())) {
                    new File(contact.getCardFrontImagePath()).delete();
                    contact.setCardFrontImagePath("");
                    contact.setFrontCardAttachmentId("Image Deleted");
                    isEdited = true;
                }
                if (contact.getCardBackImagePath() != null && !TextUtils
                        .isEmpty(contact.getCardBackImagePath())) {
                    new File(contact.getCardBackImagePath()).delete();
                    contact.setCardBackImagePath("");
                    contact.setBackCardAttachmentId("Image Deleted");
                    isEdited = true;
                }

                if (isEdited) {
                    contact.save(getHelper());
                }
            }

        } catch (Exception e) {
            // Any exception stops the loop. Contacts handled before it keep their saved changes.
            e.printStackTrace();
        }
    }

    /**
     * Masks the part before "@" after its first three characters. Precondition: emailId is
     * non-null, and callers check for empty first.
     */
    private String encodeEmail(String emailId) {
        String regex = "(?<=.{3}).(?=.*@)";
        return emailId.replaceAll(regex, "*");
    }

    /**
     * Shown when login fails with the refresh token limit message. The message links to the
     * account's app sign-in page. The dialog cannot be cancelled by back or an outside tap, and OK
     * just closes it.
     */
    private void showLimitReachedAlert() {

        String str = "You have reached your login limit. Please visit "+" <a href=\"https://accounts.zoho.com/home#sessions/userapplogins\">https://accounts.zoho.com/home#sessions/userapplogins</a> and delete the unwanted app sign-in.";

        // The themed wrapper applies MyDialog to the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialog));
        builder.setMessage(Html.fromHtml(str));
        // Makes the dialog dismissable only through the OK button.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_capt), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        // The message view exists only after show(), so the link handler is attached afterward to
        // make the link clickable.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called by onLogoutClean after the local cleanup, to start the actual sign-out.
     */
    private interface SignOutListener {
        void onSignOut();
    }
}
