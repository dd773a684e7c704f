/*
 * Runs the camera capture screen for business cards and badges. onCreate reads the launch intent
 * and the "camera" preferences, then initViews wires the preview overlay, the control buttons and
 * the AR panel to this activity's onClick handler. Horizontal swipes on the overlay switch between
 * card and badge scanning with a 300 ms animation, and the manual/auto button flips a stored
 * preference that cameraModeAuto mirrors. Most user actions set newActivity and open a child
 * screen with startActivityForResult; onActivityResult then dispatches on the request code to
 * chain the next screen or restore the camera controls. Recognised card data is read from the
 * static RecognitionService.businessCardResult, and onResume shows one-time tips and runs contact
 * migration through getContactList.
 */
package com.zoho.bcr.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.bcr.activities.BaseActivity;
import com.zoho.bcr.activities.CompareEditContactActivity;
import com.zoho.bcr.activities.NewContactListActivity;
import com.zoho.bcr.activities.DetailContactActivity;
import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.activities.RecognitionErrorAlertActivity;
import com.zoho.bcr.activities.SecurityAlertActivity;
import com.zoho.bcr.activities.SettingsActivity;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.custom.ui.TwitterDialog;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.UpgradeHelper;
import com.zoho.bcr.service.AddToSyncService;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.PreferenceUtils;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CameraSurfaceOverlay;
import com.zoho.bcr.widget.CircularImageView;

import java.io.File;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCameraScanner extends BaseActivity implements View.OnClickListener {

    private CameraSurfaceOverlay overlayMask;
    private RelativeLayout rootLayout, cameraViewContainer, topControlView, bottomControlView, arView;
    private LinearLayout flashContainer, galleryContainer, contactContainer, settingsContainer, manualAutoContainer;
    private ImageView flashBtn, galleryBtn, contactBtn, settingsBtn, manualAutoBtn;
    private CircularImageView crmProfilePic, twitterProfilePic;
    private FrameLayout crmProfileView;
    private LinearLayout supportCountView, twitterView, moreInfoView, continueProcessBtn;
    private TextView cameraModeTextView, scanBadge, scanCard;
    private BCRTextView placeCardViewLand, topEdgeView, supportCountTextView, loadingView, crmContactNameView, twitterProfileName;
    /**
     * Pending-request flags for the AR panel; disableArView clears all three, and request 5 in
     * onActivityResult clears crmContactRequest.
     */
    private boolean crmContactRequest = false, supportCountRequest = false, contactDownloadImageRequest = false;
    private Bitmap processedBitmap = null;
    private boolean isAnimating;
    /**
     * Reset to zero on every onResume and whenever the AR panel is dismissed.
     */
    private int arRequestCount = 0;
    private Map<byte[], ByteBuffer> mBytesToByteBuffer = new HashMap<>();
    /**
     * True between onResume and onPause; the failure and security alerts open their activities
     * only while it holds.
     */
    private boolean isActivityActive;
    /**
     * In-memory copy of the "isAutoMode" preference; it decides whether the mode caption stays
     * visible, both after hideModeTextView and when the AR panel closes.
     */
    private boolean cameraModeAuto;
    /**
     * Cleared in onStart and when recognition is cancelled (request 9).
     */
    private boolean isCardProcessing;
    /**
     * cameraPref is opened in onCreate before initViews. tipPref is opened lazily by isTipShown
     * and isSecurityTipShown, so showTip and showSecurityTip must run after one of those.
     */
    private SharedPreferences cameraPref, tipPref;
    /**
     * cardRequestType comes from the "RequestType" extra. The value "BackCard" hides the contact,
     * settings and badge controls, and makes recognition results return to the caller instead of
     * opening the editor.
     */
    private String contactResponse, emailId, cardPath, currentCardPath, cardRequestType, twitterId, thumbNailName, cardTwitterId;
    private Button captureBtn;
    private boolean isFlashOn = false;

    /**
     * True for card scanning and false for badge scanning; seeded from the "isScanCard" extra and
     * flipped by the two swipe animations.
     */
    private boolean isScanCard = true;

    private boolean inUse = false;
    private View tipview;
    /**
     * Touch-down and touch-up X positions of the last gesture on the overlay, compared to detect a
     * swipe.
     */
    private float x1, x2;
    /**
     * Set whenever a child activity is launched and cleared by most onActivityResult branches; a
     * result for request code 0 is ignored while it is still set.
     */
    private boolean newActivity = false;
    /**
     * Holds the request code of the most recent onActivityResult call.
     */
    private int requestCode = -1;
    /**
     * Set by getContactList when the contact query throws, so that an empty result isn't taken as
     * finished migration.
     */
    private boolean migrationFailed;


    /**
     * Builds an unstarted animator that blends the text colour from fromColor to toColor, with
     * ArgbEvaluator interpolating each ARGB channel. The caller starts it; here that is always
     * inside an AnimatorSet that supplies the 300 ms duration.
     */
    private ValueAnimator changeColor(final TextView view,int fromColor,int toColor)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),fromColor, toColor);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setTextColor((int)animator.getAnimatedValue());
            }
        });
        return valueAnimator;
    }
    /**
     * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are granted. Otherwise it asks
     * for just the missing ones under request code 13 and returns false. The handler for code 13
     * does nothing, so the contact list opens only on a later tap once access is granted.
     */
    private boolean checkAndRequestContactPermissions() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        List<String> permissionList = new ArrayList<>();
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 13);
            return false;
        }
        return true;
    }

    /**
     * Returns true when every needed permission is held; otherwise it requests the missing ones
     * under code 14 and returns false.
     */
    private boolean checkAndRequestStoragePermissions() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStateCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> permissionList = new ArrayList<>();
        // The storage permissions are counted only when PhotoPicker reports that the legacy
        // permission is still required on this device.
        if (PhotoPicker.requiresLegacyReadPermission() && readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (PhotoPicker.requiresLegacyWritePermission() && writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // READ_PHONE_STATE is checked on every device, so it alone can trigger the request.
        if (phoneStateCheck != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]), 14);
            return false;
        }
        return true;
    }

    /**
     * Hands the AR match to the compare-and-edit screen, then puts the camera back into its normal
     * state: controls shown, captions and AR panel hidden, overlay frame recoloured, and the mode
     * caption restored only in auto mode.
     */
    private void continueARConatctProcess() {
        int cid = -1;
        // getContactList also runs the schema check and the per-contact refresh, so this lookup
        // writes to the database as a side effect.
        List<Contact> contactList = getContactList();
        for (Contact contact : contactList) {
            for (Email email : contact.getEmail()) {
                if (email.getEmail().equals(emailId)) {
                    cid = contact.getCid();
                    break;
                }
            }
        }
        startArContactEditActivity();
        topControlView.setVisibility(View.VISIBLE);
        bottomControlView.setVisibility(View.VISIBLE);
        topEdgeView.setVisibility(View.GONE);
        placeCardViewLand.setVisibility(View.GONE);
        overlayMask.setRectColor(getResources().getColor(R.color.camera_overlay_line_color));
        overlayMask.invalidate();
        arView.setVisibility(View.INVISIBLE);
        if (cameraModeAuto) {
            cameraModeTextView.setVisibility(View.VISIBLE);
        }
        crmProfileView.setVisibility(View.INVISIBLE);
        moreInfoView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses the AR panel. It resets the request counter and the three pending-request flags,
     * restores the capture button background, and shows the camera controls again with the default
     * overlay colour.
     */
    private void disableArView() {
        arRequestCount = 0;
        captureBtn.setBackgroundResource(R.drawable.camera_bg);
        topControlView.setVisibility(View.VISIBLE);
        bottomControlView.setVisibility(View.VISIBLE);
        topEdgeView.setVisibility(View.GONE);
        overlayMask.setRectColor(getResources().getColor(R.color.camera_overlay_line_color));
        overlayMask.invalidate();
        arView.setVisibility(View.INVISIBLE);
        if (cameraModeAuto) {
            cameraModeTextView.setVisibility(View.VISIBLE);
        }
        crmProfileView.setVisibility(View.INVISIBLE);
        moreInfoView.setVisibility(View.INVISIBLE);
        crmContactRequest = false;
        supportCountRequest = false;
        contactDownloadImageRequest = false;
    }

    /**
     * Hides the mode caption one second later, but only if the camera is in manual mode by then;
     * in auto mode the caption stays on screen. For example, switching to manual shows the
     * caption, and it disappears after 1000 ms.
     */
    private void hideModeTextView() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cameraModeAuto) {
                    cameraModeTextView.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    private void initCamcard() {

    }


    /**
     * Looks up every view from the overlay_control layout, so it must run after setContentView. It
     * must also run after cardRequestType and cameraPref are set, because both are read here.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        cameraViewContainer = (RelativeLayout) findViewById(R.id.preview);
        tipview = findViewById(R.id.tip_view);
        scanBadge = (TextView) findViewById(R.id.scan_badge_txt);
        scanCard = (TextView) findViewById(R.id.scan_Card_txt);
        // While the first-run tip is on screen, any touch on the preview dismisses it and brings
        // back the overlay. Otherwise ACTION_DOWN is consumed so the view keeps receiving the rest
        // of the gesture, and other actions are passed on.
        cameraViewContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (findViewById(R.id.tip_view).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.tip_view).setVisibility(View.GONE);
                    overlayMask.setVisibility(View.VISIBLE);
                } else {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true;
                    }
                }

                return false;
            }
        });
        crmContactNameView = (BCRTextView) findViewById(R.id.crm_profile_data_txt);
        supportCountTextView = (BCRTextView) findViewById(R.id.support_count_txt);
        twitterProfileName = (BCRTextView) findViewById(R.id.twitter_profile_name);
        continueProcessBtn = (LinearLayout) findViewById(R.id.continue_process);
        TextView bgView = (TextView) findViewById(R.id.ar_bg_view);
        crmProfilePic = (CircularImageView) findViewById(R.id.crm_profile_pic);
        twitterProfilePic = (CircularImageView) findViewById(R.id.twitter_profile_pic);
        loadingView = (BCRTextView) findViewById(R.id.camera_loading_caption);
        topEdgeView = (BCRTextView) findViewById(R.id.camera_align_top_caption);
        placeCardViewLand = (BCRTextView) findViewById(R.id.place_card_text_land);
        placeCardViewLand.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        topControlView = (RelativeLayout) findViewById(R.id.controls_topbar);
        bottomControlView = (RelativeLayout) findViewById(R.id.controls_bottombar);
        arView = (RelativeLayout) findViewById(R.id.ar_layout);
        crmProfileView = (FrameLayout) findViewById(R.id.crm_profile_pic_container);
        supportCountView = (LinearLayout) findViewById(R.id.support_count_container);
        twitterView = (LinearLayout) findViewById(R.id.twitter_profile_pic_container);
        moreInfoView = (LinearLayout) findViewById(R.id.info_view);
        flashBtn = (ImageView) findViewById(R.id.flash_switch);
        galleryBtn = (ImageView) findViewById(R.id.camera_gallery_btn);
        captureBtn = (Button) findViewById(R.id.camera_capture_btn);
        captureBtn.setOnClickListener(this);
        contactBtn = (ImageView) findViewById(R.id.camera_contact_btn);
        settingsBtn = (ImageView) findViewById(R.id.camera_settings_btn);
        manualAutoBtn = (ImageView) findViewById(R.id.camera_manual_auto_btn);
        flashContainer = (LinearLayout) findViewById(R.id.flash_switch_container);
        galleryContainer = (LinearLayout) findViewById(R.id.camera_gallery_container);
        contactContainer = (LinearLayout) findViewById(R.id.camera_contact_container);
        settingsContainer = (LinearLayout) findViewById(R.id.camera_settings_container);
        manualAutoContainer = (LinearLayout) findViewById(R.id.camera_manual_auto_container);
        flashContainer.setOnClickListener(this);
        galleryContainer.setOnClickListener(this);
        contactContainer.setOnClickListener(this);
        settingsContainer.setOnClickListener(this);
        manualAutoContainer.setOnClickListener(this);
        cameraModeTextView = (TextView) findViewById(R.id.camera_mode_txt);
        // A "BackCard" request hides the contact list, settings and badge label; the stored
        // auto-mode preference is left as it is.
        if (!TextUtils.isEmpty(cardRequestType)) {
            if (cardRequestType.equals("BackCard")) {
                contactBtn.setVisibility(View.GONE);
                settingsBtn.setVisibility(View.GONE);
                scanBadge.setVisibility(View.GONE);
            }
        } else {
            // On a fresh launch onCreate has already set cameraModeAuto to true, so a normal
            // launch always writes auto mode back to the preference before setCameraMode reads it.
            if (cameraModeAuto) {
                setCameraAutoMode(true);
            }
        }
        // Reads the preference back. This is reliable right after setCameraAutoMode because
        // SharedPreferences.apply updates the in-memory values at once.
        setCameraMode();
        loadingView.setVisibility(View.INVISIBLE);
        arView.setVisibility(View.INVISIBLE);
        crmProfileView.setVisibility(View.INVISIBLE);
        supportCountView.setVisibility(View.INVISIBLE);
        twitterView.setVisibility(View.INVISIBLE);
        moreInfoView.setVisibility(View.INVISIBLE);
        continueProcessBtn.setOnClickListener(this);
        moreInfoView.setOnClickListener(this);
        bgView.setOnClickListener(this);
        crmProfileView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        continueProcessBtn.setClickable(true);
        // A missing extra means card mode.
        isScanCard = getIntent().getBooleanExtra("isScanCard", true);

        overlayMask = (CameraSurfaceOverlay) findViewById(R.id.overlay_mask);
        setOverlayListener();
        // The flash toggle is shown only when the device reports a camera flash.
        if (getPackageManager() != null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById(R.id.flash_switch).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.flash_switch).setVisibility(View.GONE);
        }
        // In badge mode the overlay frame is hidden and the thumbnail name passed in the intent is
        // kept.
        if (!isScanCard) {
            if (overlayMask != null) {
                thumbNailName = getIntent().getStringExtra("thumbName");
                overlayMask.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Matches the Downloads documents provider by authority. uri must not be null, and a uri
     * without an authority gives false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    /**
     * Matches the external storage documents provider by authority.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    /**
     * Matches the media documents provider by authority.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Runs the contact refresh pass only until the migrated flag is saved. It also starts
     * AddToSyncService while PrefUtil still reports the 3_2 migration as pending. Called from
     * every onResume.
     */
    private void migrateData() {
        if (!isDataMigrated()) {
            getContactList();
        }
        if (!PrefUtil.isAppMigrated3_2(this)) {
            startService(new Intent(this, AddToSyncService.class));
        }

    }

    private void processAndShowARView(final JSONObject jsonObject, String searchEmail) {
    }

    /**
     * Parses the static recognition result into a Contact through CardProcessHelper and marks it
     * as not synced; returns null when parsing yields no contact.
     */
    private Contact processBusinessCardResult(String cardPath) {
        CardProcessHelper cardHelper = new CardProcessHelper(getHelper(), this);
        Contact contact = cardHelper.parseAndCreateContact(RecognitionService.businessCardResult);
        if (contact == null) {
            return null;
        }
        File file = new File(cardPath);
        contact.setCardSynced(false);
        return contact;
    }


    /**
     * For a "BackCard" request it finishes with the captured path as the result. Otherwise, when a
     * recognition result exists, it opens the Add Contact editor, unless the AR panel is showing,
     * in which case the result is only logged.
     */
    private void processRecognitionResult() {
        if (!TextUtils.isEmpty(cardRequestType)) {
            if (cardRequestType.equals("BackCard")) {
                Intent intent = new Intent();
                intent.putExtra("cardPath", cardPath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            if (RecognitionService.businessCardResult != null) {
                Log.d("CameraManager", " CameraManager :: " + RecognitionService.businessCardResult.toString());
                // Re-enables the continue button so the user can proceed from the AR panel.
                continueProcessBtn.setClickable(true);
                if (arView.getVisibility() == View.VISIBLE) {
                    Log.d("CameraManager", " contact :: " + RecognitionService.businessCardResult);
                } else {
                    startEditContactActivity("Add Contact", cardPath, true);
                }
            }
        }
    }

    /**
     * Reloads the child rows of one contact and writes each back through its own update. An
     * SQLException (wrapped by the DAO) stops the contact at that point, and setDataMigrated is not reached for it.
     */
    private void refreshAndEncryptContact(Contact contact) {
        try {
            // Name and campaign rows are only reloaded here, not written back.
            if (contact.getName() != null) {
                getHelper().getNameDao().refresh(contact.getName());
            }
            if (contact.getCampaign() != null) {
                getHelper().getCampaignDao().refresh(contact.getCampaign());
            }
            // Address and custom-field rows are reloaded before their update; job, phone, website
            // and social rows are updated as they were loaded with the contact.
            for (Address adress : contact.getAddress()) {
                getHelper().getAddressDao().refresh(adress);
                adress.update(getHelper());
            }
            for (Company company : contact.getCompany()) {
            }
            for (Email email : contact.getEmail()) {
            }
            for (Job job : contact.getJob()) {
                job.update(getHelper());
            }
            for (Phone phone : contact.getPhone()) {
                phone.update(getHelper());
            }
            for (Website website : contact.getWebsite()) {
                website.update(getHelper());
            }
            for (Social social : contact.getSocial()) {
                social.update(getHelper());
            }
            List<ContactCustomField> contactCustomField = contact.getCustomField();
            for (ContactCustomField contactCustom : contact.getCustomField()) {
                getHelper().getContactCustomFieldDao().refresh(contactCustom);
                contactCustom.update(getHelper());
            }
            // Saved after each contact that finishes without an exception, so the flag is set as
            // soon as one contact succeeds.
            setDataMigrated(true);

        } catch (RuntimeException e) { // the DAO wraps SQLException
            Log.e("ZCameraScanner", "Contact refresh failed", e);
        }
    }


    /**
     * Turns horizontal drags on the overlay into mode switches: ACTION_DOWN records x1, and
     * ACTION_UP records x2 and compares the two. Both events are consumed; other actions are not.
     */
    private void setOverlayListener() {
        if (overlayMask != null) {
            overlayMask.setClickable(true);
            overlayMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {


                        case MotionEvent.ACTION_DOWN:

                            x1 = motionEvent.getX();
                            break;
                        case MotionEvent.ACTION_UP:

                            x2 = motionEvent.getX();
                            // A gesture counts as a swipe only when it moves more than 150 pixels.
                            // For example, down at 400 and up at 200 gives deltaDis -200, a left
                            // swipe, while down at 400 and up at 300 is ignored.
                            float deltaDis = x2 - x1;
                            if (!isAnimating) {
                                if (Math.abs(deltaDis) > 150) {
                                    // Swipe right shows the card scanner, swipe left the badge scanner
                                    if (x1 < x2) {
                                        // Switches only when not already in that mode, so repeated
                                        // swipes in one direction do nothing.
                                        if (!isScanCard) {
                                            showCardScannerWithAnimation();
                                        }
                                    } else if (x1 > x2) {
                                        // Badge mode is not offered while capturing the back of a
                                        // card.
                                        if (isScanCard && (TextUtils.isEmpty(cardRequestType) ||
                                                !cardRequestType.equals("BackCard"))) {
                                            showBadgeScannerWithAnimation();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Logs the failure event. Only while the activity is in the foreground, it opens the
     * recognition error screen with the last image path under request 777, whose result can switch
     * the capture mode.
     */
    private void showRecognitionFailureAlert() {
        Analytics.logEvent("HomeScreen", "RECOGNITION_FAILED", "ERROR", "POPUP");
        if (isActivityActive) {
            Intent intent = new Intent(this, RecognitionErrorAlertActivity.class);
            intent.putExtra("image_path", currentCardPath);
            startActivityForResult(intent, 777);
        }
    }

    /**
     * Shows the security alert once. The flag in the "tip" preferences is written before the alert
     * opens, so later resumes skip it; isSecurityTipShown opens tipPref, which showSecurityTip
     * then writes to.
     */
    private void showSecurityAlert() {
        Analytics.logEvent("HomeScreen", "RECOGNITION_FAILED", "ERROR", "POPUP");
        if (isActivityActive & !isSecurityTipShown()) {
            showSecurityTip(true);
            Intent intent = new Intent(this, SecurityAlertActivity.class);
            intent.putExtra("image_path", currentCardPath);
            startActivityForResult(intent, 777);
        }
    }

    /**
     * Shows the first-run tip once, saving the flag immediately. The tip replaces the overlay, and
     * after 15000 ms the overlay returns, unless the user has already dismissed the tip by
     * touching the preview.
     */
    private void showTipView() {
        if (!isTipShown()) {
            showTip(true);
            tipview.setVisibility(View.VISIBLE);
            overlayMask.setVisibility(View.GONE);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tipview.getVisibility() == View.VISIBLE) {
                                tipview.setVisibility(View.GONE);
                                overlayMask.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 15000);
        }
    }

    /**
     * Opens the compare-and-edit screen under request 3 with the card image, the AR contact
     * response and twitterId; its result may chain to the detail screen.
     */
    private void startArContactEditActivity() {
        newActivity = true;
        Intent intent = new Intent(this, CompareEditContactActivity.class);
        intent.putExtra("cardPath", cardPath);
        intent.putExtra("contactResponse", contactResponse);
        intent.putExtra("twitterId", twitterId);
        startActivityForResult(intent, 3);
    }

    /**
     * Forwards the saved contact's extras to the detail screen under request 4 with hideUpload
     * true. contactid defaults to 0 and the boolean flags to false when absent.
     */
    private void startArDetailContactActivity(Intent data) {
        newActivity = true;
        Intent intent = new Intent(this, DetailContactActivity.class);
        intent.putExtra("contactid", data.getIntExtra("contactid", 0));
        intent.putExtra("contactsynced", data.getBooleanExtra("contactsynced", false));
        intent.putExtra("contactsaved", data.getBooleanExtra("contactsaved", false));
        intent.putExtra("freshcontact", data.getBooleanExtra("freshcontact", false));

        intent.putExtra("savedservice", data.getStringExtra("savedservice"));
        intent.putExtra("noServiceAlert", data.getBooleanExtra("noServiceAlert", false));
        intent.putExtra("serviceSelectedAlert", data.getBooleanExtra("serviceSelectedAlert", false));
        intent.putExtra("hideUpload", true);
        startActivityForResult(intent, 4);
        slideFromLeft();
    }

    /**
     * Same forwarding as startArDetailContactActivity but with hideUpload false; used when the
     * editor (request 5) reports a save.
     */
    private void startDetailContactActivity(Intent data) {
        newActivity = true;
        Intent intent = new Intent(this, DetailContactActivity.class);
        intent.putExtra("contactid", data.getIntExtra("contactid", 0));
        intent.putExtra("contactsynced", data.getBooleanExtra("contactsynced", false));
        intent.putExtra("contactsaved", data.getBooleanExtra("contactsaved", false));
        intent.putExtra("freshcontact", data.getBooleanExtra("freshcontact", false));

        intent.putExtra("savedservice", data.getStringExtra("savedservice"));
        intent.putExtra("noServiceAlert", data.getBooleanExtra("noServiceAlert", false));
        intent.putExtra("serviceSelectedAlert", data.getBooleanExtra("serviceSelectedAlert", false));
        intent.putExtra("hideUpload", false);
        startActivityForResult(intent, 4);
        slideFromLeft();
    }

    /**
     * Looks for a stored contact whose email equals emailId. The break leaves only the email loop,
     * so when several contacts share the address the last one in name order wins. A match opens
     * its detail screen. With no match, a non-empty contactResponse opens the detail screen with
     * cid -1 plus the card image and the response; otherwise nothing happens. Both cases use
     * request 15.
     */
    private void startDetailContactForARContact() {
        int cid = -1;
        List<Contact> contactList = getContactList();
        for (Contact contact : contactList) {
            for (Email email : contact.getEmail()) {
                if (email.getEmail().equals(emailId)) {
                    cid = contact.getCid();
                    break;
                }
            }
        }
        if (cid != -1) {
            Intent intent = new Intent(this, DetailContactActivity.class);
            intent.putExtra("contactid", cid);
            startActivityForResult(intent, 15);
            slideFromRight();
        } else if (contactResponse != null && contactResponse.length() > 0) {
            Intent intent = new Intent(this, DetailContactActivity.class);
            intent.putExtra("contactid", cid);
            intent.putExtra("cardPath", RecognitionService.businessCardResult.getImgPath());
            intent.putExtra("contactResponse", contactResponse);
            startActivityForResult(intent, 15);
            slideFromRight();
        }
    }

    /**
     * Opens the contact editor under request 5. The image path is passed only when showCardView is
     * true, and isCard tells the editor which case applies.
     */
    private void startEditContactActivity(String screenTitle, String imagePath, boolean showCardView) {
        Log.d("RecognitionService", "startEditContactActivity");
        newActivity = true;
        Intent intent = new Intent(this, EditContactActivity.class);
        intent.putExtra("title", screenTitle);
        if (showCardView) {
            intent.putExtra("cardPath", imagePath);
        }
        intent.putExtra("isCard", showCardView);
        startActivityForResult(intent, 5);
        slideFromRight();
    }

    /**
     * Opens the editor with the title and card path taken from a finished recognition result,
     * hiding the loading captions first.
     */
    private void startEditContactActivity(Intent data) {
        placeCardViewLand.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        newActivity = true;
        Intent intent = new Intent(this, EditContactActivity.class);
        intent.putExtra("title", data.getStringExtra("title"));
        intent.putExtra("cardPath", data.getStringExtra("cardPath"));
        startActivityForResult(intent, 5);

        slideFromRight();
    }

    /**
     * Returns early only when imagePath is null. Otherwise it records the path as currentCardPath,
     * which the error screens receive, and sets newActivity.
     */
    private void startRecognitionActivity(String imagePath) {
        if (imagePath == null && TextUtils.isEmpty(imagePath)) {
            return;
        }
        currentCardPath = imagePath;
        newActivity = true;
    }

    private void startScanProgressActivity() {

    }

    /**
     * Loads all contacts ordered by name and refreshes each one. If the Contacts table lacks the
     * leadSourceId column, upgrade 14 is queued and every available upgrade is applied first, so
     * the query sees the current schema. A failed query returns an empty list.
     */
    protected List<Contact> getContactList() {
        boolean isExists = getHelper().existsColumnInTable("Contacts", "leadSourceId");

        if (!isExists) {
            UpgradeHelper.addUpgrade(14);
            List<String> availableUpgrades = UpgradeHelper.availableUpdates(getResources());
            DatabaseHelper databaseHelper = getHelper();
            databaseHelper.migrateDB(availableUpgrades);
        }
        List<Contact> contactList = new ArrayList<>();
        // Reset on each call so that only this query's outcome counts.
        migrationFailed = false;
        try {
            QueryBuilder<Contact, Integer> queryBuilder = getHelper().getContactDao().queryBuilder();
            queryBuilder.orderBy("contactName", true);
            PreparedQuery<Contact> preparedQuery = queryBuilder.prepare();
            // A failed query leaves the list empty and keeps the data from being marked as migrated.
            contactList = getContactDao().query(preparedQuery);
        } catch (SQLException e) {
            migrationFailed = true;
            Log.e("ZCameraScanner", "Contact query failed", e);
        }

        // Null rows are skipped.
        for (Contact contact : contactList) {
            if (contact != null) {
                refreshAndEncryptContact(contact);
            }
        }
        // An empty list marks the data as migrated unless the query failed.
        if (contactList.size() == 0 && !migrationFailed) {
            setDataMigrated(true);
        }
        return contactList;
    }


    /**
     * Resolves a picked image uri to a file path, mapping document uris by provider. An external
     * storage id "primary:DCIM/card.jpg" becomes the external storage directory plus
     * "/DCIM/card.jpg". A Downloads id is appended to the public downloads uri. A media id
     * "image:42" becomes a query on the images collection with "_id=?" and "42". Any exception
     * yields null. The path is returned only if PhotoPicker.isSafeResolvedMediaPath accepts it;
     * otherwise the result of PhotoPicker.copyUriToAppStorage is returned.
     */
    @SuppressLint("NewApi")
    public String getFilePath(Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        String filePath = null;
        try {
            if (DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
                if (isExternalStorageDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    // Only the primary volume is mapped directly; other volumes leave filePath
                    // null.
                    if (split.length >= 2 && "primary".equalsIgnoreCase(type)) {
                        filePath =  Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    // A non-numeric id makes Long.valueOf throw, and the catch below turns that
                    // into a null path.
                    String id = DocumentsContract.getDocumentId(uri);
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } else if (isMediaDocument(uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (split.length >= 2) {
                        selection = "_id=?";
                        selectionArgs = new String[] {split[1]};
                    }
                }
            }
            // Content uris, including those rewritten above, are read from the DATA column with
            // any selection built for media documents.
            if (filePath == null && "content".equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
                try {
                    // A null cursor throws here and is caught below; an empty cursor leaves
                    // filePath null.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (filePath == null && "file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
        } catch (Exception e) {
            filePath = null;
        }

        if (PhotoPicker.isSafeResolvedMediaPath(this, filePath)) {
            return filePath;
        }
        return PhotoPicker.copyUriToAppStorage(this, uri);
    }

    /**
     * Defaults to auto mode when nothing has been saved.
     */
    public boolean isAutoMode() {
        return cameraPref.getBoolean("isAutoMode", true);
    }

    public boolean isDataMigrated() {
        return PreferenceUtils.getMigrateDataPreference(this);
    }

    /**
     * Opens tipPref as a side effect, which showSecurityTip relies on.
     */
    public boolean isSecurityTipShown() {
        tipPref = getSharedPreferences("tip", Context.MODE_PRIVATE);
        return tipPref.getBoolean("issecuritytipshown", false);
    }

    /**
     * Opens tipPref as a side effect, which showTip relies on.
     */
    public boolean isTipShown() {
        tipPref = getSharedPreferences("tip", Context.MODE_PRIVATE);
        return tipPref.getBoolean("istipshown", false);
    }

    /**
     * Dispatches on the request code of the finished child activity. Most branches clear
     * newActivity first. super.onActivityResult runs last for every code except the early return
     * in case 0.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;

        switch (requestCode) {
            case 0:
                // Returning here also skips the super call at the end.
                if (newActivity) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (!TextUtils.isEmpty(cardRequestType)) {
                        if (cardRequestType.equals("BackCard")) {
                            Intent intent = new Intent();
                            intent.putExtra("cardPath", cardPath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        if (RecognitionService.businessCardResult != null) {
                            Log.d("CameraManager", " CameraManager :: " + RecognitionService.businessCardResult.toString());
                            continueProcessBtn.setClickable(true);
                            // In case 0, a visible AR panel makes the result parse into a contact,
                            // which is only logged.
                            if (arView.getVisibility() == View.VISIBLE) {
                                Contact contact = processBusinessCardResult(cardPath);
                                Log.d("CameraManager", " contact :: " + contact);
                            } else {
                                startScanProgressActivity();
                            }
                        }
                    }
                }
                break;

            // Result from the compare-and-edit screen; "openDetailActivity" chains to the detail
            // screen.
            case 3:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    boolean moveToDetail = data.getBooleanExtra("openDetailActivity", false);
                    if (moveToDetail) {
                        startArDetailContactActivity(data);
                    }
                }
                break;
            // The detail screen closed with OK, so the AR panel is hidden and the camera controls
            // come back.
            case 4:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    overlayMask.setRectColor(getResources().getColor(R.color.camera_overlay_line_color));
                    overlayMask.invalidate();
                    arView.setVisibility(View.INVISIBLE);
                    if (cameraModeAuto) {
                        cameraModeTextView.setVisibility(View.VISIBLE);
                    }
                    topControlView.setVisibility(View.VISIBLE);
                    bottomControlView.setVisibility(View.VISIBLE);
                    topEdgeView.setVisibility(View.GONE);
                    placeCardViewLand.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
                break;
            // The editor returned. A save chains to the detail screen, and the camera view is
            // reset whatever the result.
            case 5:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    // Redirect this result to detail contact
                    startDetailContactActivity(data);
                }
                if (arView.getVisibility() == View.VISIBLE) {
                    arView.setVisibility(View.GONE);
                }
                placeCardViewLand.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                overlayMask.setRectColor(getResources().getColor(R.color.camera_overlay_line_color));
                overlayMask.invalidate();
                if (cameraModeAuto) {
                    cameraModeTextView.setVisibility(View.VISIBLE);
                }
                topControlView.setVisibility(View.VISIBLE);
                bottomControlView.setVisibility(View.VISIBLE);
                topEdgeView.setVisibility(View.GONE);
                placeCardViewLand.setVisibility(View.GONE);
                if (crmContactRequest) {
                    crmContactRequest = false;
                }
                break;
            case 6:
                // Pop call from contact list activity
                newActivity = false;
                break;

            case 7:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    placeCardViewLand.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    // Gallery pick: the chosen uri is resolved to a local path and stored as
                    // currentCardPath.
                    Uri contentDescriber = data.getData();
                    if (contentDescriber != null) {
                        currentCardPath = getFilePath(contentDescriber);
                    }
                }
                break;

            case 8:
                newActivity = false;
                String imagePath;
                if (resultCode == Activity.RESULT_OK) {
                    imagePath = data.getStringExtra("cardPath");
                    // A non-empty captured path is logged as a camera scan and recorded through
                    // startRecognitionActivity.
                    if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                        Analytics.logEvent("HomeScreen", "CARD_SCAN", "CAMERA", "CLICKED");
                        startRecognitionActivity(imagePath);
                    }
                }
                break;

            case 9:
                newActivity = false;
                // Only an explicit cancel counts as a recognition failure; other non-OK codes just
                // clear newActivity.
                if (resultCode != Activity.RESULT_OK) {

                    if (resultCode == Activity.RESULT_CANCELED) {
                        isCardProcessing = false;
                        showRecognitionFailureAlert();
                    }

                } else {
                    if (data != null) {
                        startEditContactActivity(data);
                    }
                }
                break;
            case 1:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    // Settings returned OK. This screen passes that upward as a logout by
                    // finishing with the "logout" extra added to its own launch intent.
                    setResult(Activity.RESULT_OK, getIntent().putExtra("logout", true));
                    finish();
                }
                break;
            case 555:
                if (resultCode == Activity.RESULT_OK) {
                    // For a back-card capture, the result goes straight back to the caller through
                    // processRecognitionResult.
                    if (!TextUtils.isEmpty(cardRequestType) && cardRequestType.equalsIgnoreCase("BackCard")) {
                        processRecognitionResult();
                    } else {
                        String jsonObjResult = data.getStringExtra("ResultJSon");
                        String searchEmail = data.getStringExtra("searchEmail");
                        // The AR path needs both the result JSON and the search email. Unparseable
                        // JSON is dropped without action, and if either value is empty the editor
                        // opens with the recognised image instead.
                        if (!TextUtils.isEmpty(jsonObjResult) && !TextUtils.isEmpty(searchEmail)) {
                            try {
                                Log.d("card-reader", data.getStringExtra("ResultJSon"));
                                JSONObject jsonObject = new JSONObject(jsonObjResult);
                                processAndShowARView(jsonObject, searchEmail);
                            } catch (JSONException e) {
                            }
                        } else {
                            startEditContactActivity(getString(R.string.Add_Contact), RecognitionService.businessCardResult.getImgPath(), true);
                        }
                    }
                }
                break;
            case 777:
                newActivity = false;
                if (resultCode == Activity.RESULT_OK) {
                    // The error screen can ask for a mode switch through "isManual", which toggles
                    // the current mode.
                    boolean isManual = data.getBooleanExtra("isManual", false);
                    if (isManual) {
                        switchCameraMode();
                    }

                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes every registered click by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_gallery_container) {
            AppLockPreferences.getInstance(this).setEventFromApp(true);
            openPhotoGallery();
        } else if (id == R.id.camera_manual_auto_container) {
            switchCameraMode();
        } else if (id == R.id.camera_contact_container) {
            openContactActivity();
        } else if (id == R.id.camera_settings_container) {
            openSettings();
        } else if (id == R.id.continue_process) {
            // Restores the capture button before leaving the AR panel. A non-empty contactResponse
            // goes to the compare flow; otherwise a non-empty cardTwitterId opens a plain Add
            // Contact editor.
            captureBtn.setBackgroundResource(R.drawable.camera_bg);
            if (contactResponse != null && contactResponse.length() > 0) {
                continueARConatctProcess();
            } else if (!TextUtils.isEmpty(cardTwitterId)) {
                startEditContactActivity(getString(R.string.Add_Contact), cardPath, true);
            }
        } else if (id == R.id.twitter_profile_pic_container) {
            if (!TextUtils.isEmpty(twitterId)) {
                TwitterDialog twitterDialog = new TwitterDialog(this, twitterId, new TwitterDialog.OnTweetListener() {
                    @Override
                    public void onTweet(String tweet) {
                        // Uri.encode percent-escapes the tweet, so "hi there" becomes "hi%20there"
                        // in the intent url.
                        Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(tweet));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                twitterDialog.show();
            }
        } else if (id == R.id.ar_bg_view) {
            disableArView();
        } else if (id == R.id.info_view) {
            startDetailContactForARContact();
        }
    }

    /**
     * Sets window flags and reads the intent and preferences before setContentView and initViews,
     * which depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setImmersiveView();

        // initCamcard runs now if the permissions are already held; otherwise it runs after the
        // code-14 permission result.
        if (checkAndRequestStoragePermissions()) {
            initCamcard();
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        cardRequestType = getIntent().getStringExtra("RequestType");

        cameraPref = getSharedPreferences("camera", Context.MODE_PRIVATE);

        // A fresh launch starts in auto mode; a restored one uses the saved preference.
        if (savedInstanceState == null) {
            cameraModeAuto = true;
        } else {
            cameraModeAuto = isAutoMode();
        }
        setContentView(R.layout.overlay_control);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the screen inactive so that alerts are not opened in the background.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        isActivityActive = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 13:
                break;
            // Runs whatever the grant results are.
            case 14:
                initCamcard();
                break;
        }
    }

    /**
     * Runs on every return to the screen. It resets the AR counter, hides the mode controls in
     * badge mode, restores captions and overlay colour, and then shows the one-time tip and
     * security alert and checks migration.
     */
    @Override
    protected void onResume() {

        super.onResume();
        isActivityActive = true;
        arRequestCount = 0;
        if (!isScanCard) {
            manualAutoContainer.setVisibility(View.GONE);
            cameraModeTextView.setVisibility(View.GONE);
        }

        setImmersiveView();

        placeCardViewLand.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        overlayMask.setRectColor(getResources().getColor(R.color.camera_overlay_line_color));
        showTipView();
        showSecurityAlert();
        migrateData();


    }

    @Override
    protected void onStart() {
        super.onStart();
        isCardProcessing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the contact list under request 6, only once contact permissions are held.
     */
    public void openContactActivity() {
        if (checkAndRequestContactPermissions()) {
            newActivity = true;
            Intent intent = new Intent(this, NewContactListActivity.class);
            startActivityForResult(intent, 6);
            slideFromRight();
        }
    }

    /**
     * Sets newActivity, logs the gallery scan and opens PhotoPicker's picker under request 7;
     * onClick calls AppLockPreferences.setEventFromApp(true) before this.
     */
    public void openPhotoGallery() {

        /**
         * Pick an image using gallery
         */
        newActivity = true;
        Analytics.logEvent("HomeScreen", "CARD_SCAN", "GALLERY", "CLICKED");
        Intent intent = PhotoPicker.createImagePickerIntent();
        startActivityForResult(intent, 7);

    }

    /**
     * Opens settings under request 1, whose OK result is passed up as a logout.
     */
    public void openSettings() {
        newActivity = true;
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1);
        slideFromBottom();
    }

    /**
     * Writes the mode with apply, so the new value can be read at once while the disk write
     * finishes later.
     */
    public void setCameraAutoMode(Boolean bool) {
        SharedPreferences.Editor editor = cameraPref.edit();
        editor.putBoolean("isAutoMode", bool);
        editor.apply();
    }

    /**
     * Syncs cameraModeAuto, the button icon and the caption from the stored mode, then schedules
     * the caption to hide if the mode is manual.
     */
    public void setCameraMode() {
        cameraModeTextView.setVisibility(View.VISIBLE);
        cameraModeAuto = isAutoMode();

        if (isAutoMode()) {
            manualAutoBtn.setImageResource(R.drawable.ic_mode_auto);
            cameraModeTextView.setText(getResources().getString(R.string.auto_capt));
        } else {
            manualAutoBtn.setImageResource(R.drawable.ic_mode_manual);
            cameraModeTextView.setText(getResources().getString(R.string.manual_capt));
        }
        hideModeTextView();

    }

    public void setDataMigrated(boolean migrated) {
        PreferenceUtils.saveMigrateDataPreference(this, migrated);
    }

    /**
     * After each orientation request, the window's rotationAnimation attribute is set to a fixed
     * value and reapplied.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.rotationAnimation = 16;
        window.setAttributes(attrs);
    }

    /**
     * Animates to badge mode. scanCard slides to a quarter of the display width minus half its
     * width, scanBadge slides to the centre, and the two label colours swap. With a 1080-pixel
     * display and a 200-pixel label, scanCard ends at 170 and scanBadge at 440. The mode controls
     * are hidden when the animation ends.
     */
    public void showBadgeScannerWithAnimation() {
        if (scanCard == null) {
            return;
        }
        isScanCard = false;
        captureBtn.setVisibility(View.VISIBLE);
        float scanCardWidth = scanCard.getWidth();
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator textFromBlackToWhite = changeColor(scanCard, getResources().getColor(R.color.camera_overlay_line_color),Color.WHITE);
        ValueAnimator textFromWhiteToBlack = changeColor(scanBadge, Color.WHITE, getResources().getColor(R.color.camera_overlay_line_color));
        ValueAnimator positionXAnimator = ValueAnimator.ofFloat(scanCard.getX(), (getDisplayWidth() * 0.25f) - scanCardWidth / 2);
        // scanCard's width is used to centre both labels.
        ValueAnimator scanBadgePositionXAnimator = ValueAnimator.ofFloat(scanBadge.getX(), (getDisplayWidth() / 2) - scanCardWidth / 2);


        positionXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanCard.setX((Float) animation.getAnimatedValue());
            }
        });

        scanBadgePositionXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanBadge.setX((Float) animation.getAnimatedValue());
            }
        });


        animatorSet.playTogether(scanBadgePositionXAnimator, positionXAnimator, textFromWhiteToBlack, textFromBlackToWhite);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                manualAutoContainer.setVisibility(View.GONE);
                cameraModeTextView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses showBadgeScannerWithAnimation. scanBadge moves to three quarters of the width minus
     * half the label width, which is 810 - 100 = 710 for a 1080-pixel display and a 200-pixel
     * label. scanCard returns to the centre at 440, and the mode controls reappear at the end.
     */
    public void showCardScannerWithAnimation() {
        isScanCard = true;
        float scanCardWidth = scanCard.getWidth();
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator textFromBlackToWhite = changeColor(scanBadge, getResources().getColor(R.color.camera_overlay_line_color),Color.WHITE);
        ValueAnimator textFromWhiteToBlack = changeColor(scanCard, Color.WHITE, getResources().getColor(R.color.camera_overlay_line_color));
        ValueAnimator positionXAnimator = ValueAnimator.ofFloat(scanBadge.getX(), getDisplayWidth() * 3 / 4 - scanCardWidth / 2);
        ValueAnimator scanCardPositionXAnimator = ValueAnimator.ofFloat(scanCard.getX(), (getDisplayWidth() / 2) - scanCardWidth / 2);

        positionXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanBadge.setX((Float) animation.getAnimatedValue());
            }
        });

        scanCardPositionXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanCard.setX((Float) animation.getAnimatedValue());
            }
        });

        animatorSet.playTogether(scanCardPositionXAnimator, positionXAnimator, textFromBlackToWhite, textFromWhiteToBlack);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                manualAutoContainer.setVisibility(View.VISIBLE);
                cameraModeTextView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * tipPref must already be opened by isSecurityTipShown.
     */
    public void showSecurityTip(Boolean bool) {
        SharedPreferences.Editor editor = tipPref.edit();
        editor.putBoolean("issecuritytipshown", bool);
        editor.apply();
    }

    /**
     * tipPref must already be opened by isTipShown.
     */
    public void showTip(Boolean bool) {
        SharedPreferences.Editor editor = tipPref.edit();
        editor.putBoolean("istipshown", bool);
        editor.apply();
    }

    /**
     * Flips the stored mode rather than the in-memory field, keeping cameraModeAuto, the icon and
     * the caption in step. It then schedules the caption to hide if the new mode is manual.
     */
    public void switchCameraMode() {
        cameraModeTextView.setVisibility(View.VISIBLE);
        if (isAutoMode()) {
            setCameraAutoMode(false);
            cameraModeAuto = false;
            manualAutoBtn.setImageResource(R.drawable.ic_mode_manual);
            cameraModeTextView.setText(getResources().getString(R.string.manual_capt));
        } else {
            setCameraAutoMode(true);
            cameraModeAuto = true;
            manualAutoBtn.setImageResource(R.drawable.ic_mode_auto);
            cameraModeTextView.setText(getResources().getString(R.string.auto_capt));
        }
        hideModeTextView();

    }
}
