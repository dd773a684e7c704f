/*
 * Acts as the launch screen. On create it checks onboarding, fixes the recognition language
 * settings, restores purchases, migrates storage and sets the default country. It also seeds the
 * city-to-country database from a bundled JSON asset when that table is empty. Once onboarding has
 * been seen and permissions are granted, initiateScopes picks the OAuth scope string and
 * initialises the sign-in manager with it. It then either opens the camera or contact list and
 * finishes, or, for a signed-in user who needs the contact-manager scope, shows an alert whose
 * confirm path enhances the token first. Request code 11 links checkAndRequestPermissions to
 * onRequestPermissionsResult, and the "onboardshow" flag in the "onboard" preferences decides
 * whether onboarding appears.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.city_country.CC_DB;
import com.zoho.bcr.city_country.CityVsCountry;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.fragments.OnBoardingFragment;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.iap.PaidUtilCallbackImpl;
import com.zoho.bcr.iap.PaidUtils;
import com.zoho.bcr.migration.StorageMigration;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.IAMOAuth2Manager;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.PreferenceUtils;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.cardscanner.sync.CardScanSyncSDK;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends ActionBarContactsActivity
{
    /**
     * Set by checkForScope from stored preferences and read again by initiateScopes to decide
     * whether to append the contact-manager scope.
     */
    private boolean isContactManagerPresent = false;
    private SharedPreferences onBoardPref;
    private OnBoardingFragment onBoardingFragment;
    private PaidUtils paidUtils;
    private ProgressBar progressBar;
    private SettingsUtil settingsUtil;
    /**
     * Opened lazily by getHelper and released in onDestroy; null means no helper is currently
     * held.
     */
    private DatabaseHelper helper = null;
    private AlertDialog dialog;

    /**
     * Counts as a fresh install when the first install time equals the last update time, which
     * stops holding after any update; a failed lookup of the app's own package counts as not first
     * install.
     */
    private boolean IsFirstTimeInstalled() {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime == getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("InitActivity", e.getMessage());
            return false;
        }
    }

    /**
     * Camera is always checked, while storage read and write are checked only when PhotoPicker
     * reports the legacy permission is needed. Returns true only when nothing is missing.
     * Otherwise it can request every missing permission in one call under code 11 and returns
     * false, so callers wait for onRequestPermissionsResult instead of continuing.
     */
    private boolean checkAndRequestPermissions(boolean requestIfMissing) {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List missingPermissions = new ArrayList();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (PhotoPicker.requiresLegacyReadPermission() && readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PhotoPicker.requiresLegacyWritePermission() && writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!missingPermissions.isEmpty()) {
            if (requestIfMissing) {
                ActivityCompat.requestPermissions(this, (String[]) missingPermissions.toArray(new String[missingPermissions.size()]), 11);
            }
            return false;
        }
        return true;
    }

    /**
     * Assigns onBoardPref, so it must run before isOnBoardShown or showOnBoard. A first launch
     * shows onboarding and stops. Later launches restore the primary recognition language name and
     * go on to initiateScopes only if permissions are already granted; otherwise the permission
     * callback resumes the flow.
     */
    private void checkAndShowOnBoarding() {
        this.settingsUtil.checkForCountryCode();
        this.onBoardPref = getSharedPreferences("onboard", MODE_PRIVATE);
        if (!isOnBoardShown()) {
            showOnBoarding();
            return;
        }
        setRecognitionLanguage(PreferenceUtils.getPrimaryRecognitionLanguageKey(this));
        
            if (!checkAndRequestPermissions(true)) {
            return;
        }
            initiateScopes();
    }

    /**
     * Returns true only when the scope string lacks the contact-manager contacts scope, in either
     * casing, and a contact-manager contact is stored, meaning the scope has to be added. It also
     * caches that presence flag.
     */
    private boolean checkForScope(String scopes) {
        isContactManagerPresent = PrefUtil.isContactManagerContactPresent(this);
        if (scopes.contains("zohocontactmanager.contacts.all") || scopes.contains("ZohoContactManager.contacts.ALL")) {
            return false;
        }
        return isContactManagerPresent;
    }

    private void checkForSync()
    {
        CardScanSyncSDK.Companion.getInstance(this)
                .processAllPendingSyncsOnWorker();
    }

    /**
     * Restores purchases with no listener argument. Each application-wide flag, subscription or
     * one-time purchase, is updated only when its key is present in the returned bundle, so an
     * absent key or a null bundle leaves the earlier value unchanged.
     */
    private void checkPurchases() {
        this.paidUtils.restoreAllPurchases(this, null, new PaidUtilCallbackImpl() {
            public void noPurchaseFound() {
                Log.d("CardBilling", "restoreAllPurchases noPurchaseFound");
            }

            public void onPurchaseSuccess(@Nullable Bundle bundle) {
                if (bundle != null) {
                    if (bundle.containsKey("IS_SUBSCRIPTION_AVAILABLE")) {
                        Log.d("CardBilling", "restoreAllPurchases IS_SUBSCRIPTION_AVAILABLE : " + bundle.getBoolean("IS_SUBSCRIPTION_AVAILABLE", false));
                        BCRApplication.Companion.setIsSubsAvailable(bundle.getBoolean("IS_SUBSCRIPTION_AVAILABLE", false));
                    }
                    if (bundle.containsKey("IS_ONE_TIME_PURCHASE_AVAILABLE")) {
                        Log.d("CardBilling", "restoreAllPurchases IS_ONE_TIME_PURCHASE_AVAILABLE : " + bundle.getBoolean("IS_ONE_TIME_PURCHASE_AVAILABLE", false));
                        BCRApplication.Companion.setIsOTAvailable(bundle.getBoolean("IS_ONE_TIME_PURCHASE_AVAILABLE", false));
                    }
                }
            }
        });
    }

    /**
     * Uses the saved scopes or, if none are saved, the initial set for the region, with Australia
     * having its own. When checkForScope asks for the contact-manager scope and the user is signed
     * in, the user stays here until the alert is confirmed. Every other case initialises the
     * manager, opens the start screen chosen in settings, kicks off pending syncs and finishes.
     */
    private void initiateScopes() {
        String loadedScopes;
        if(settingsUtil.getLoadedScopes() != null) {
            loadedScopes = settingsUtil.getLoadedScopes();
        }else {
            loadedScopes = BCRApplication.Companion.isAustralia() ? BCRApplication.Companion.getInitialAUScopes() : BCRApplication.Companion.getInitialScopes();
        }
        boolean checkForScope = checkForScope(loadedScopes);
        setLanguageForRecogizer();
        BCRApplication.Companion.getInstance().getHelper();
        IAMOAuth2SDK instance = IAMOAuth2SDK.getInstance(getApplicationContext());
        if (checkForScope)
        {
            if (isContactManagerPresent)
            {
                // Example: saved scopes "A,B" become "A,B,ZohoContactManager.contacts.ALL", which
                // checkForScope then sees as already present and answers false.
                loadedScopes = loadedScopes + ",ZohoContactManager.contacts.ALL";
            }
            if (instance.isUserSignedIn())
            {
                IAMOAuth2Manager.init(getApplicationContext(), loadedScopes);
                // The extended scope string goes to the alert so its confirm path requests exactly
                // these scopes.
                showAlert(getString(R.string.re_login_alert_msg), getString(R.string.ok_capt), loadedScopes);
            }
            else
            {
                IAMOAuth2Manager.init(getApplicationContext(), loadedScopes);
                if (this.settingsUtil.isStartWithCameraEnabled())
                {
                    startActivity(new Intent(this, ZCamera.class));
                }
                else
                {
                    Intent intent = new Intent(this, NewContactListActivity.class);
                    intent.putExtra("isFromInitActivity", true);
                    startActivity(intent);
                }
                // Queued sync work is started before this screen finishes.
                checkForSync();
                finish();
            }
        } else {
            IAMOAuth2Manager.init(getApplicationContext(), loadedScopes);
            if (this.settingsUtil.isStartWithCameraEnabled()) {
                startActivity(new Intent(this, ZCamera.class));
            } else {
                Intent intent = new Intent(this, NewContactListActivity.class);
                intent.putExtra("isFromInitActivity", true);
                startActivity(intent);
            }
            checkForSync();
            finish();
        }

        // Runs even after finish above, because finish only schedules teardown. When a CRM
        // platform portal ID is saved, the portal client is initialised with the stored URL and
        // ID, and the config builder is told to skip sending scopes.
        if (settingsUtil.getPortalIdForCRMPlatform() != null) {
            IAMClientSDK.getInstance(this).init(
                    settingsUtil.getPortalUrlForCRMPlatform(),
                    getString(R.string.portal_redirect_url),
                    getString(R.string.liveportal_client_id),
                    settingsUtil.getPortalIdForCRMPlatform(),
                    BCRApplication.Companion.getCrmPlatformScopes()
            );
            IAMConfig.Builder.getBuilder().skipSendingScopes(true);
        }
    }

    /**
     * Inserts one entity per object of the bundled CityVsCountry.json array through the
     * city-country DAO. A JSON error stops at the failing entry, keeps the rows already inserted
     * and is only logged.
     */
    private void insertData() {
        try {
            JSONArray cityCountries = new JSONArray(loadJSONFromAsset("CityVsCountry.json"));
            for (int i = 0; i < cityCountries.length(); i++) {
                JSONObject cityCountry = cityCountries.getJSONObject(i);
                CityVsCountry entity = new CityVsCountry();
                entity.setCity(cityCountry.getString("City"));
                entity.setCountry( cityCountry.getString("Country"));
                entity.setNormalizedCity(cityCountry.getString("normalizedCity"));
                CC_DB.Companion.invoke(this).cityCountryDao().insert(entity);
            }
        } catch (JSONException e) {
            Log.e("CardScanner", e.getMessage());
        }
    }

    /**
     * Follows the device locale's country unless the user picked one. It saves only when the
     * stored ID differs ignoring case: locale "IN" with stored "us" saves "IN" and its looked-up
     * country, while stored "in" saves nothing.
     */
    private void setCountry() {
        String country = Locale.getDefault().getCountry();
        if (!settingsUtil.isCountryChosenUserChosen() && ! settingsUtil.getSelectedDefaultCountryID().equalsIgnoreCase(country)) {
            settingsUtil.saveSelectedDefaultCountryID(country);
            settingsUtil.saveSelectedDefaultCountry(
                    settingsUtil.getCountryForID(country, true)
            );
        }
    }

    /**
     * Keeps a single recognition language: if any slot after the first holds a positive key, the
     * setting resets to English ({11,0,0}). For example, {11,3,0} has 3 in slot 1, so it resets.
     * Then, on a first install in China, an English primary (11) switches to simplified Chinese
     * (5) once. The assigned flag is set even when the primary was not English, so the switch
     * never repeats.
     */
    private void setLanguageForRecogizer() {
        int[] recognitionLanguageKeys = PreferenceUtils.getRecognitionLanguageKeys(this);

        for (int i = 0; i < recognitionLanguageKeys.length; i++) {
            if (i > 0 && recognitionLanguageKeys[i] > 0) {
                PreferenceUtils.saveRecognitionLanguageKeys(this, new int[]{11, 0, 0});
                PreferenceUtils.saveRecognitionLanguage(this, getString(R.string.language_english));
                break;
            }
        }
        int[] updatedLanguageKeys = PreferenceUtils.getRecognitionLanguageKeys(this);
        if (updatedLanguageKeys.length >= 1 && IsFirstTimeInstalled() && new SettingsUtil(this).isChina() && !PreferenceUtils.isChineseLanguageAssigned(this)) {
            PreferenceUtils.setChineseLanguageAssigned(this);
            if (updatedLanguageKeys[0] == 11) {
                PreferenceUtils.saveRecognitionLanguageKeys(this, new int[]{5, 0, 0});
                PreferenceUtils.saveRecognitionLanguage(this, getString(R.string.language_cnsimplified));
            }
        }
    }

    /**
     * The key and name resource arrays are parallel, so the matching index i in the key array
     * picks the display name at the same index. A key not in the list falls back to English.
     */
    private void setRecognitionLanguage(int value) {
        int[] intArray = getResources().getIntArray(R.array.Recognition_language_list_key);
        String[] stringArray = getResources().getStringArray(R.array.Recognition_language_list);
        for (int i = 0; i < intArray.length; i++) {
            if (intArray[i] == value) {
                PreferenceUtils.saveRecognitionLanguage(this, stringArray[i]);
                return;
            }
        }
        PreferenceUtils.saveRecognitionLanguage(this, getString(R.string.language_english));
    }

    /**
     * scopes is the scope list passed to the enhancement. Only the confirm path navigates.
     */
    private void showAlert(String message, String yesCaption, final String scopes) {
        new BCRAlert(this, "", message, yesCaption, "", false, new BCRAlert.AlertListener()
        {
            public void onNo()
            {
            }

            public void onYes()
            {
                new AccountUtil(InitActivity.this)
                        .doScopeEnhancements(scopes,new AccountUtil.EnhanceTokenCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d("ONInitActivity", "Scope enhancements onTokenFetchComplete ...");
                        if (settingsUtil.isStartWithCameraEnabled()) {
                            startActivity(new Intent(InitActivity.this, ZCamera.class));
                        } else {
                            Intent intent =  new Intent(InitActivity.this, NewContactListActivity.class);
                            intent.putExtra("isFromInitActivity", true);
                            startActivity(intent);
                        }
                        // Unlike the other exits, this path syncs only the contacts flagged for
                        // the contact manager rather than all pending syncs.
                        syncContactManagerContacts();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Reuses an OnBoardingFragment already in the container, for example after recreation, so it
     * is not added twice. The permission listener is set in both cases, so the reused fragment has
     * one too. The listener marks onboarding shown and continues only when permissions are already
     * granted; otherwise onRequestPermissionsResult takes over.
     */
    private void showOnBoarding()
    {
        boolean restored = getSupportFragmentManager().findFragmentById(R.id.onboard_container) instanceof OnBoardingFragment;
        onBoardingFragment = restored
                ? (OnBoardingFragment) getSupportFragmentManager().findFragmentById(R.id.onboard_container)
                : new OnBoardingFragment();
        onBoardingFragment.setPermissionListener(new OnBoardingFragment.RequestPermissionListener()
        {
            public void onRequestPermission()
            {
                if (!checkAndRequestPermissions(true))
                {
                    return;
                }
                showOnBoard(true);
                initiateScopes();
            }
        });
        if (restored) {
            return;
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.stay, R.anim.stay).add(R.id.onboard_container, onBoardingFragment).commit();
    }

    /**
     * Collects the cid of every contact with contactManager set to true and hands the list to the
     * sync SDK. An empty result still calls the SDK with an empty list, and a SQL error is only
     * logged, so nothing is synced.
     */
    private void syncContactManagerContacts()
    {
        try
        {
            PreparedQuery<Contact> preparedQuery = getHelper().getContactDao()
                    .queryBuilder().where().eq("contactManager", true).prepare();
            List<Contact> contacts= getHelper().getContactDao().query(preparedQuery);
            ArrayList<Integer> idList = new ArrayList<>();
            Iterator<Contact> it = contacts.iterator();
            while (it.hasNext()) {
                idList.add(it.next().getCid());
            }

            CardScanSyncSDK.Companion.getInstance(this).processSyncForContactIds(idList);
        } catch (SQLException e) {
            Log.d("InitActivity", "EXception on sql lite.");
        }
    }

    /**
     * Also dismisses any held dialog and swaps the exit animation; overridePendingTransition must
     * follow finish to apply to this exit.
     */
    public void finish() {
        super.finish();
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        overridePendingTransition(R.anim.stay_zero, R.anim.stay_zero);
    }

    /**
     * Opens the ORMLite helper at most once per activity instance; each
     * OpenHelperManager.getHelper must be matched by releaseHelper, which onDestroy does.
     */
    public DatabaseHelper getHelper() {
        if (this.helper == null) {
            this.helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return this.helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.helper != null) {
            // Released only when it was opened, which keeps OpenHelperManager's usage count
            // balanced.
            OpenHelperManager.releaseHelper();
            this.helper = null;
        }
    }

    /**
     * Needs onBoardPref set by checkAndShowOnBoarding; returns false when the flag was never
     * saved.
     */
    public boolean isOnBoardShown() {
        return this.onBoardPref.getBoolean("onboardshow", false);
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; an I/O
     * error is logged and gives null.
     */
    public String loadJSONFromAsset(String fileName) {
        try {
            InputStream inputStream = getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e("CardScanner", e.getMessage());
            return null;
        }
    }

    /**
     * settingsUtil and paidUtils must exist before checkAndShowOnBoarding, which may already
     * navigate and finish; the later steps still run within this call. The city-country table is
     * filled synchronously here only when it is empty, and the elapsed milliseconds are logged.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.init_layout);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is the window flag for drawing system bar backgrounds,
        // which setStatusBarColor needs to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_init_layout);
        this.settingsUtil = new SettingsUtil(this);
        this.paidUtils = new PaidUtils();
        checkAndShowOnBoarding();
        setLanguageForRecogizer();
        checkPurchases();
        // App-open counting skips the first-install launch.
        if (!IsFirstTimeInstalled()) {
            PrefUtil.AppOpenCount(this);
        }
        new StorageMigration(this).startMigrationFromOldToNewStorage();
        setCountry();
        if (CC_DB.Companion.invoke(this).cityCountryDao().getAllCityVsCountry().size() == 0) {
            Log.d("CardScanner", "Populating CC DB");
            long time = new Date().getTime();
            insertData();
            Log.d("CardScanner", "CC DB Fill complete. Took " + (new Date().getTime() - time) + "ms");
        }
    }

    /**
     * Only grantResults[0], the first permission in the request, decides the outcome. An empty
     * array, as after a cancelled request, also shows the toast and stops the flow.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast();
                return;
            }
            showOnBoard(true);
            // After the grant the flow continues through initiateScopes, which navigates.
            initiateScopes();
        }
    }

    /**
     * Every requested orientation change also writes a fixed rotationAnimation value into the
     * window attributes and reapplies them.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.rotationAnimation = 16;
        window.setAttributes(attributes);
    }

    /**
     * Persists the onboarding flag asynchronously with apply; onBoardPref must already be set.
     */
    public void showOnBoard(Boolean shown) {
        SharedPreferences.Editor edit = this.onBoardPref.edit();
        edit.putBoolean("onboardshow", shown.booleanValue());
        edit.apply();
    }
}
