/*
 * Runs the home screen of a card-scanning app. One click listener dispatches every button by view
 * id to the camera, contact list, settings or about screens, or to the rating prompt. Child
 * screens are started with numeric request codes, and onActivityResult routes each result by that
 * code, such as camera to photo picker to card import. The static storage, settings and account
 * helpers are built in onCreate and later read from result handling. The rating and login prompts
 * keep their counters and flags in the "CardScanner_pref" shared preferences and are checked once
 * per onCreate.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.RecognitionContext;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.RandomUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the single click listener for every tappable view in the home layout, so onClick
 * must branch on the view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = MainActivity.class.getName();

    /**
     * Views of the rating prompt: the mask covers the rest of the screen, rateus_layout holds the
     * prompt, and ratemainscreen_layout and negativerating_layout are the sub-screens swapped when
     * the user taps thumbs down.
     */
    private View mask_layout,rateus_layout,ratemainscreen_layout,positiverating_layout,negativerating_layout;
    /**
     * Public static helpers assigned in onCreate and replaced each time it runs; they stay null
     * until the first onCreate, which is why the picker branch of onActivityResult checks stUtil.
     */
    public static StorageUtils stUtil;
    public static SettingsUtil settingsUtil;
    public static AccountUtil accountUtil;

    @Override
    public void onBackPressed() {
        // While the rating prompt is showing, Back dismisses it and resets the rating visit count
        // instead of offering to quit; ratingDisabled is left untouched, so the prompt can come
        // back.
        if(rateus_layout != null && rateus_layout.getVisibility() == View.VISIBLE){
            hideRateUsScreen();
            SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("ratingAppVisitCount",0);
            editor.commit();
            hideRateUsScreen();
            return;
        }

        // Otherwise ask before leaving; only the Yes answer finishes the activity, and No leaves
        // the home screen as it was.
        new BCRAlert(this, R.string.app_name, R.string.confirm_exit, R.string.yes_capt, R.string.no_capt, new BCRAlert.AlertListener() {
            @Override
            public void onYes() {
                finish();
            }

            @Override
            public void onNo() {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Each branch below matches one view id registered in onCreate; an id with no branch, such
        // as rateus_layout, does nothing.
        int id = v.getId();
        if (id == R.id.scanbcr_layout) {
            // Without camera permission the camera is not opened on this tap; the request uses
            // code 12, and onRequestPermissionsResult repeats the launch once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // CAMERA permission has not been granted. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        12);
                return;
            } else {
                // When the static scan flag is false the tap does nothing at all, with no message
                // shown.
                if (StorageUtils.isCardScanEnabled) {
                    Analytics.logEvent("HomeScreen", "CARDSCAN_ICON", "CLICKED", "");
                    // Camera results come back under request code 0 and are handled in the first
                    // case of onActivityResult.
                    Intent captureIntent = new Intent(MainActivity.this, ZCamera.class);
                    startActivityForResult(captureIntent, 0);
                    RecognitionContext.setRecognitionTarget(RecognitionContext.RecognitionTarget.BUSINESS_CARD);
                    slideFromBottom();
                }
            }

        } else if (id == R.id.contacts_layout) {
            // The contact list opens only when read and write contact permission are both already
            // granted; otherwise this tap just raises a request with code 13.
            if (checkAndRequestContactPermissions()) {
                Intent intent = new Intent(MainActivity.this,NewContactListActivity.class);
                startActivityForResult(intent,5);
                slideFromRight();
            }

        } else if (id == R.id.settings_btn) {
            // Both settings views start the same screen under code 3, whose result either triggers
            // login or updates the hidden-store mode.
            Analytics.logEvent("HomeScreen", "SETTINGS_ICON", "CLICKED", "");
            Intent settingsIntent = new Intent(MainActivity.this,SettingsActivity.class);
            startActivityForResult(settingsIntent,3);
            slideFromBottom();

        } else if (id == R.id.settingsimage_btn) {
            Analytics.logEvent("HomeScreen", "SETTINGS_ICON", "CLICKED", "");
            Intent settingsi2Intent = new Intent(MainActivity.this,SettingsActivity.class);
            startActivityForResult(settingsi2Intent,3);
            slideFromBottom();

        } else if (id == R.id.about_btn) {
            // Both about views open the same screen under request code 4.
            Analytics.logEvent("HomeScreen", "ABOUT_ICON", "CLICKED", "");
            Intent aboutIntent = new Intent(MainActivity.this,AboutActivity.class);
            startActivityForResult(aboutIntent,4);
            slideFromBottom();

        } else if (id == R.id.aboutimage_btn) {
            Analytics.logEvent("HomeScreen", "ABOUT_ICON", "CLICKED", "");
            Intent abouti2Intent = new Intent(MainActivity.this,AboutActivity.class);
            startActivityForResult(abouti2Intent,4);
            slideFromBottom();

        } else if (id == R.id.thumbsdown_btn) {
            // Thumbs down does not close the prompt; it slides in the feedback question where the
            // user picks send feedback or no feedback.
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSDOWN", "");
            showNegativeRatingScreen();

        } else if (id == R.id.thumbsup_btn) {
            // Thumbs up goes straight to the store listing, the same as Rate Now, and disables
            // future prompts.
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSUP", "RATE_NOW");
            performLikeOperation();

        } else if (id == R.id.mask_layout) {
            // Tapping outside the prompt dismisses it like Rate Later: the visit count is reset
            // but ratingDisabled is not set.
            SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.commit();

            hideRateUsScreen();

        } else if (id == R.id.ratenow_btn) {
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSUP", "RATE_NOW");
            performLikeOperation();

        } else if (id == R.id.ratelater_btn) {
            // Rate Later keeps the prompt enabled; showRatingAlert will offer it again once the
            // scanned-card count reaches the threshold.
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSUP", "RATE_LATER");

            SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.commit();
            hideRateUsScreen();

        } else if (id == R.id.feedbackyes_btn) {
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NOW");
            performDislikeOperation();

        } else if (id == R.id.nofeedback_btn) {
            // No Feedback sets ratingDisabled, which showRatingAlert checks first, so the prompt
            // is never shown again.
            Analytics.logEvent("HomeScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NO");
            SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.putBoolean("ratingDisabled", true);
            editor.commit();
            hideRateUsScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(R.style.AppTheme);
        // setStatusBarColor has an effect only when the window draws the system bar backgrounds,
        // so this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.activity_main);

        // Asks in one dialog for every permission still missing, under request code 11, so later
        // taps on scan or contacts mostly find them granted.
        checkAndRequestPermissions();

        findViewById(R.id.scanbcr_layout).setOnClickListener(this);
        findViewById(R.id.contacts_layout).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);
        findViewById(R.id.aboutimage_btn).setOnClickListener(this);
        findViewById(R.id.settingsimage_btn).setOnClickListener(this);
        // The static helpers are created here, after the layout is set and before the login and
        // forced-logout checks below, which use settingsUtil and accountUtil.
        stUtil = new StorageUtils(this);
        stUtil.getPreferredStorageLocation();
        settingsUtil = new SettingsUtil(this);
        accountUtil = new AccountUtil(this);
        // These lookups must come before showRatingAlert, which changes the visibility of
        // mask_layout and rateus_layout.
        mask_layout = (View) findViewById(R.id.mask_layout);
        rateus_layout = (View) findViewById(R.id.rateus_layout);

        View thumpsup_btn = (View)findViewById(R.id.thumbsup_btn);
        View thumpsdown_btn = (View)findViewById(R.id.thumbsdown_btn);
        thumpsup_btn.setOnClickListener(this);
        thumpsdown_btn.setOnClickListener(this);

        mask_layout.setOnClickListener(this);
        // rateus_layout matches no branch in onClick, so its listener only makes the prompt
        // clickable; a tap on the prompt itself does nothing.
        rateus_layout.setOnClickListener(this);
        ratemainscreen_layout = (View) findViewById(R.id.ratemainscreen_layout);
        positiverating_layout = (View) findViewById(R.id.positiverating_layout);
        negativerating_layout = (View) findViewById(R.id.negativerating_layout);

        View buttnow_btn = (View)findViewById(R.id.ratenow_btn);
        View buttnlater_btn = (View)findViewById(R.id.ratelater_btn);
        View fbyes_btn = (View)findViewById(R.id.feedbackyes_btn);
        View fbno_btn = (View)findViewById(R.id.nofeedback_btn);

        buttnow_btn.setOnClickListener(this);
        buttnlater_btn.setOnClickListener(this);
        fbyes_btn.setOnClickListener(this);
        fbno_btn.setOnClickListener(this);

        // Runs on every creation of the screen, so the prompt can appear on launch once enough
        // cards have been scanned.
        showRatingAlert();

        // The login visit counter only advances while the user is logged out.
        if(!accountUtil.isLoggedIn("zoho")){
            showLoginAlert();
        }

        settingsUtil.checkLangIndex();

        // A one-time forced logout: it needs a login, the forced-logout flag, and the installed
        // version name equal to "1.7" ignoring case. getAppVersion returns "" on failure, which
        // never matches, so the block is then skipped.
        if(accountUtil.isLoggedIn("zoho") && settingsUtil.isForcefulLogout() && getAppVersion().equalsIgnoreCase("1.7"))
        {
            AccountOptions options = new AccountOptions();
            options.setService("zoho");
            options.setMode(2);
            options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
            // The callback clears the forced-logout flag, so the logout happens only once, after
            // it completes.
            accountUtil.logout(new AccountUtil.LogoutListener() {
                @Override
                public void onLogout() {
                    settingsUtil.setForcefulLogout(false);
                }
            }, options);
        }
    }

    /**
     * Collects every permission not yet granted and requests them together under code 11,
     * returning true only when nothing is missing. Storage permissions are added only when
     * PhotoPicker reports that legacy storage access is needed. Example: with only CAMERA and
     * WRITE_CONTACTS missing, a two-entry array is requested and false is returned.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCAMERA            = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionContactRead       = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permissionContactWrite      = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionStorageRead       = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionStorageWrite      = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionContactRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionContactWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (PhotoPicker.requiresLegacyReadPermission() && permissionStorageRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PhotoPicker.requiresLegacyWritePermission() && permissionStorageWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String [listPermissionsNeeded.size()]), 11);
            return false;
        }

        return true;
    }

    /**
     * Same pattern limited to read and write contacts, under request code 13; true means both are
     * already granted.
     */
    private boolean checkAndRequestContactPermissions() {
        int contactRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int contactWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (contactRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (contactWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String [listPermissionsNeeded.size()]), 13);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 12 :
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (StorageUtils.isCardScanEnabled) {
                        Analytics.logEvent("HomeScreen", "CARDSCAN_ICON", "CLICKED", "");
                        Intent captureIntent = new Intent(MainActivity.this, ZCamera.class);
                        startActivityForResult(captureIntent, 0);
                        RecognitionContext.setRecognitionTarget(RecognitionContext.RecognitionTarget.BUSINESS_CARD);
                        slideFromBottom();
                    }
                }
                else {
                    // On denial showToast reports every group that is still denied, not only the
                    // camera.
                    showToast();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    // The camera screen can hand off to the gallery; the picked image returns
                    // under code 7 rather than as a card path here.
                    if(data.getBooleanExtra("openGallery",false)){
                        Analytics.logEvent("HomeScreen", "CARD_SCAN", "GALLERY", "CLICKED");
                        Intent pickIntent = PhotoPicker.createImagePickerIntent();
                        startActivityForResult(pickIntent, 7);
                    }
                    else {
                        // A missing or empty card path means nothing was captured, so no event is
                        // logged and recognition is not started.
                        String cardPath = data.getStringExtra("cardPath");
                        if (cardPath != null && !cardPath.equalsIgnoreCase("")) {
                            Analytics.logEvent("HomeScreen", "CARD_SCAN", "CAMERA", "CLICKED");
                            startRecognitionActivity(cardPath);
                        }
                    }
                }
                break;
            }
            case 1 : {
                if(resultCode == RESULT_OK) {
                    if (data != null) {
                        boolean brokenCard = data.getBooleanExtra("openEditActivity", false);
                        boolean contactextracted = data.getBooleanExtra("openDetailActivity", false);
                        // When both flags are set, the edit screen wins over the detail screen.
                        if (brokenCard) {
                            startEditContactActivity(data);
                        } else if (contactextracted) {
                            startDetailContactActivity(data);
                        }
                    }
                }
                else if(resultCode == RESULT_CANCELED){
                    Analytics.logEvent("HomeScreen", "RECOGNITION_FAILED", "ERROR", "POPUP");
                    // A canceled recognition shows an error alert with a single OK button; the
                    // empty second label leaves only one choice, and both callbacks do nothing.
                    new BCRAlert(MainActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.unable_to_extract_errormsg), getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
                        @Override
                        public void onYes() {

                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }
                break;
            }
            case 3 : {
                // Settings returning OK starts login; any other result resyncs hidden-store mode
                // as the opposite of save-to-gallery.
                if(resultCode == RESULT_OK){
                    login(true);
                }
                else {
                    stUtil.setHiddenStoreModeEnabled(!settingsUtil.isSaveToGalleryEnabled());
                }
                break;
            }
            case 7 : {
                if(resultCode == RESULT_OK){
                    // The flag defaults to true, so a picker result without this extra is treated
                    // as a card scan.
                    boolean isScanCard = data.getBooleanExtra("isScanCard",true);
                    Uri imageUri = data.getData();
                    String imgPath= "";
                    // Resolves the picked URI to a file path through the MediaStore DATA column.
                    // imgPath stays "" if the URI or cursor is null, the cursor has no rows, or
                    // the column is absent; getString can also yield null, which is checked below.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    if (imageUri != null) {
                        Cursor c = getContentResolver().query(imageUri,filePathColumn, null, null, null);
                        if(c != null) {
                            try {
                                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                                if (c.moveToFirst() && columnIndex >= 0) {
                                    imgPath = c.getString(columnIndex);
                                }
                            } finally {
                                // Closing in finally releases the cursor even if reading the
                                // column throws.
                                c.close();
                            }
                        }
                    }
                    try {
                        // A null path or one holding an https URL is refused with the
                        // cloud-storage message; break leaves only the switch, so
                        // super.onActivityResult still runs.
                        if(imgPath == null || imgPath.contains("https://")){
                            Toast.makeText(MainActivity.this,getResources().getString(R.string.cloudstorage_error),Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            File imgfile = new File(imgPath);
                            if (stUtil == null) {
                                finish();
                            }
                            // For a card scan the file is copied into the app's card directory and
                            // imgPath is replaced by the path returned for the copy, which is what
                            // recognition then receives.
                            if (isScanCard) {
                                imgPath = stUtil.copyFileToBCRDir(imgfile);
                            } else {
                                // Otherwise no recognition follows: a square thumbnail and a
                                // circular thumbnail are written under one random name. The
                                // circular file name starts with a dot, so for the name "abc" it
                                // is currentStoringPath/.abc.jpg, hidden from ordinary directory
                                // listings.
                                String fileName = RandomUtil.randomstring();
                                Bitmap directPath = BitmapUtils.decodeUri(this, Uri.fromFile(imgfile), 100);
                                stUtil.writeSquareThumbImage(directPath, fileName);
                                Bitmap thumbBitmap = BitmapUtils.getCircularBitmap(BitmapUtils.decodeUri(this, Uri.fromFile(imgfile), 100));
                                String circularPath = StorageUtils.currentStoringPath + File.separator + "." + fileName + ".jpg";
                                stUtil.writeBitmap(thumbBitmap, circularPath);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // Recognition starts only for a card scan with a real URI; the earlier
                    // recognition image is cleaned up first.
                    if (imageUri != null) {
                        if(isScanCard) {
                            RecognitionContext.cleanupImage();
                            startRecognitionActivity(imgPath);
                        }
                    } else {
                        Log.w("CardScanner", "Received URI is null");
                    }
                }
                break;
            }
            case 6: {
                if(resultCode == RESULT_OK){
                    // A null data intent counts as no login request.
                    boolean isLogin = data != null && data.getBooleanExtra("login",false);
                    if(isLogin){
                        login(true);
                    }
                }
                break;
            }
            case 1000: {
                // A canceled result under code 1000 closes the home screen as well.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            }
            case 8 : {
                // Returning from the edit screen opens the contact detail only when it asks for it
                // with openDetailActivity.
                if(resultCode == RESULT_OK && data.getBooleanExtra("openDetailActivity",false)){
                    startDetailContactActivity(data);
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This local SettingsUtil hides the static field of the same name for the rest of
        // onResume.
        SettingsUtil settingsUtil = new SettingsUtil(MainActivity.this);
        settingsUtil.isSyncManagerPaused();
    }

    private void startRecognitionActivity(String imgPath) {
        // Recognition is not started from this screen; the path is ignored.
    }

    private void startEditContactActivity(Intent data) {
        // Forwards only the title and card path; the edit screen's result returns under code 8.
        Intent editContactIntent = new Intent(MainActivity.this, EditContactActivity.class);
        editContactIntent.putExtra("title", data.getStringExtra("title"));
        editContactIntent.putExtra("cardPath", data.getStringExtra("cardPath"));
        startActivityForResult(editContactIntent, 8);
        slideFromRight();
    }

    /**
     * Copies the contact extras one by one, with 0 or false as defaults, so a missing contact id
     * arrives as 0; the detail screen starts under code 9 and slides in from the left.
     */
    private void startDetailContactActivity(Intent data) {
        Intent detailContactIntent = new Intent(MainActivity.this, DetailContactActivity.class);
        detailContactIntent.putExtra("contactid", data.getIntExtra("contactid", 0));
        detailContactIntent.putExtra("contactsynced", data.getBooleanExtra("contactsynced", false));
        detailContactIntent.putExtra("contactsaved", data.getBooleanExtra("contactsaved", false));
        detailContactIntent.putExtra("freshcontact", data.getBooleanExtra("freshcontact", false));
        detailContactIntent.putExtra("savedservice",data.getStringExtra("savedservice"));
        detailContactIntent.putExtra("noServiceAlert", data.getBooleanExtra("noServiceAlert", false));
        detailContactIntent.putExtra("serviceSelectedAlert", data.getBooleanExtra("serviceSelectedAlert", false));
        startActivityForResult(detailContactIntent, 9);
        slideFromLeft();
    }

    /**
     * Shows up to three long toasts, one per group still denied: contacts if either contact
     * permission is missing, storage only where legacy storage access applies, and camera.
     */
    private void showToast(){
        int permissionCAMERA            = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionContactRead       = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permissionContactWrite      = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionStorageRead       = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionStorageWrite      = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionContactRead != PackageManager.PERMISSION_GRANTED || permissionContactWrite != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(MainActivity.this, getResources().getString(R.string.contact_permission_alert), Toast.LENGTH_LONG).show();
        }
        if((PhotoPicker.requiresLegacyReadPermission() && permissionStorageRead != PackageManager.PERMISSION_GRANTED) || (PhotoPicker.requiresLegacyWritePermission() && permissionStorageWrite != PackageManager.PERMISSION_GRANTED)){
            Toast.makeText(MainActivity.this, getResources().getString(R.string.storage_permission_alert), Toast.LENGTH_LONG).show();
        }
        if(permissionCAMERA != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(MainActivity.this, getResources().getString(R.string.camera_permission_alert), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds account options with the sign-in scopes, mode, service and animation choice, then
     * clears the forced-logout flag so the forced-logout check in onCreate stays off.
     */
    private void login(boolean isAnimate) {
        final SettingsUtil settingsUtil = new SettingsUtil(this);
        AccountOptions options = new AccountOptions();
        options.addScope("ZohoCRM/crmapi");
        options.addScope("ZohoContactManager/contactmanagerapi");
        options.addScope("ZohoContacts/contactapi");
        options.addScope("ZohoContacts/photoapi");
        options.setMode(2);
        options.setService("zoho");
        options.setCanAnimate(isAnimate);
        options.setShowSignInViaOtherServices(true);
        options.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
        settingsUtil.setForcefulLogout(false);
    }

    /**
     * The prompt shows only if ratingDisabled is false and at least five cards have been scanned;
     * the count is then cleared, so it needs five more scans before it can appear again.
     */
    public void showRatingAlert(){
        SharedPreferences sp = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
        SettingsUtil settingsUtil = new SettingsUtil(this);
        boolean isDisabled = sp.getBoolean("ratingDisabled",false);
        if(!isDisabled && settingsUtil.getScannedCardCount() >= 5) {
            rateus_layout.setVisibility(View.VISIBLE);
            mask_layout.setVisibility(View.VISIBLE);
            settingsUtil.clearScannedCardCount();
        }
    }

    /**
     * Both animations run for 400 ms: the feedback screen slides in from the right while the main
     * rating screen slides out to the left.
     */
    private void showNegativeRatingScreen() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        anim.setDuration(400);

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
        anim1.setDuration(400);

        negativerating_layout.setVisibility(View.VISIBLE);
        ratemainscreen_layout.setVisibility(View.GONE);

        negativerating_layout.startAnimation(anim);
        ratemainscreen_layout.startAnimation(anim1);
    }

    /**
     * Opens the store app's listing for this package through the market scheme; if no app handles
     * that, it falls back to the web listing URL. ratingDisabled is set either way, so the prompt
     * never comes back.
     */
    private void performLikeOperation(){
        SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
        final String appPackageName = getPackageName();
        SharedPreferences.Editor editor = pref.edit();
        try{
            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe) {
            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        editor.putBoolean("ratingDisabled", true);
        editor.commit();

        hideRateUsScreen();
    }

    /**
     * Opens the mail chooser, dismisses the prompt and disables it for good, in the same way as a
     * positive rating.
     */
    private void performDislikeOperation(){
        showMailFeedbackScreen();
        hideRateUsScreen();
        SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ratingDisabled",true);
        editor.commit();
    }

    /**
     * The mask hides as soon as the 400 ms slide-down starts, but rateus_layout becomes GONE only
     * when it ends, so the slide stays visible instead of the prompt vanishing at once.
     */
    private void hideRateUsScreen() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_to_bottom);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mask_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                rateus_layout.setVisibility(View.GONE);
            }
        });
        rateus_layout.startAnimation(anim);
    }

    /**
     * Counts launches while logged out and opens the login page once the stored count reaches
     * five, then resets it to 0. Trace: calls one to five read 0 to 4 and store 1 to 5, and the
     * sixth reads 5 and opens the page, so it appears on every sixth such launch.
     */
    public void showLoginAlert(){
        SharedPreferences pref = getSharedPreferences("CardScanner_pref",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int loginVisitCount = pref.getInt("loginVisitCount", 0);
        if(loginVisitCount >= 5) {
            startLoginPageActivity();
            editor.putInt("loginVisitCount", 0);
            editor.commit();
            return;
        }
        editor.putInt("loginVisitCount", ++loginVisitCount);
        editor.commit();
    }

    /**
     * The login page's result comes back under code 6, where a login extra triggers login(true).
     */
    private void startLoginPageActivity() {
        Intent loginIntent = new Intent(this, LoginPageActivity.class);
        startActivityForResult(loginIntent,6);
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps. The body ends with
     * platform, device and app version; if gathering them throws, the fields stay empty. With no
     * mail app installed the chooser launch fails and a short toast is shown.
     */
    private void showMailFeedbackScreen(){
        String appVersion = "";
        String systemVersion = "";
        String deviceName = "";
        try{
                appVersion = getAppVersion();
                systemVersion = Build.VERSION.RELEASE;
                deviceName = getDeviceName();
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "CardScanner Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n______________________\nPlatform: Android "+ systemVersion + "\nDevice Name: "+ deviceName +"\nApp Version: "+ appVersion +"\n");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, R.string.no_email_client,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the installed version name, or "" if the package lookup throws.
     */
    private String getAppVersion() {
        String versionName = "";
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return versionName;
    }

    /**
     * Skips the manufacturer when the model already starts with it. Examples: manufacturer "xyz"
     * and model "xyz 10" give "Xyz 10"; "xyz" and "M2" give "Xyz M2". The check is case-sensitive,
     * so "Xyz" with model "xyz 10" gives "Xyz xyz 10".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is: "xyz" becomes "Xyz", and null
     * or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


}
