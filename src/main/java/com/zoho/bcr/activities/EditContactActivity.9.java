package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.RecognitionContext;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.zlog.Log;
import java.util.ArrayList;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {

    private boolean isScannedResult = true;
    private String thumbNailName;
    private String thumbImagePath;
    private Contact contact;
    private boolean isDummyFocus = false;

    private BCRTextView cFVisibilityBtn;
    private FrameLayout cFieldItemContainer;
    private boolean saveToPhoneContact = false;

    private int contactId;
    private DraggableEditText currEditText;
    private LinearLayout dummyFocus;
    private ImageView fieldRectImage;
    private boolean isBackCard;
    private SettingsUtil settingsUtil;
    private StorageUtils storageUtils;
    private LinearLayout suggestionBox;
    private BCRTextView suggestionText;
    private FrameLayout tagAreaContainer;
    private boolean isInsertContactTask = false;
    private boolean isContactThumbDefault = true;

    @Override
    public void onBackPressed() {
        // The first back press with the keyboard up only hides it, restores the tag area and parks
        // focus on dummyFocus. isDummyFocus makes the next press fall through to leaving the
        // screen.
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
            // RESULT_CANCELED with type "nothing" tells the caller no contact was saved.
            intent.putExtra("type", "nothing");

            setResult(RESULT_CANCELED, intent);

            // A contactId of -1 from a scan is a card that was never saved. Its front image and
            // thumbnails are deleted so no orphan files remain. Thumbnails are only removed when a
            // front image path exists.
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

                // Notes added before the first save are already stored. They are deleted by id
                // here, or they would outlive the discarded contact.
                if(!unsavedNotes.isEmpty()) {
                    for(Integer noteId: unsavedNotes) {
                        getNoteForId(noteId).delete(getHelper());
                    }
                }

            }
            super.onBackPressed();
        }
    }
    private int selectedServicetype =-1;
    private ArrayList<Integer> unsavedNotes = new ArrayList<>();

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if (viewID == R.id.save_btn) {
            // A cid of 0 or a null name takes the new-contact path. Any other contact is updated
            // in place.
            if( contact.getCid() == 0 || contact.getContactName() == null) {
                final SettingsUtil settingsUtil = new SettingsUtil(this);
                // The scanned count is bumped before validation, so it also grows when saving
                // stops at login, the default-service screen or a validation failure.
                new SettingsUtil(this).incrementScannedCardCount();
                // -1 means no service was picked on this screen, so the stored setting is used.
                int servicetype = selectedServicetype;
                if (servicetype < 0) {
                    servicetype = settingsUtil.getServiceType();
                }
                // With no positive service type and the default-service screen enabled, the user
                // must choose one first. The answer comes back under request code 18.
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
                        // Each service type needs its own account. Without a login, the login
                        // starts instead of the save, and isInsertContactTask records that a save
                        // triggered it.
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
                                // The anonymous Runnable below can only capture an effectively
                                // final local.
                                final int selectedType = servicetype;
                                // The contact id is read inside the delayed runnable, so it sees
                                // whatever cid saveContact has set by then.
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
                        showLoading(getResources().getString(R.string.saving_capt));
                        if (validateAndCollectData(true)) {
                            // Type 0 saves with no service. After 300 ms the result goes back as
                            // RESULT_OK with the contact id and the screen closes.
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
                showLoading(getResources().getString(R.string.saving_capt));
                if(validateAndCollectData(true)) {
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

            // With the default thumbnail there is no photo to keep, so the whole option is hidden.
            // Otherwise only the change pane closes.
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
            // Accepting a suggestion writes it into the field it belongs to.
            suggestionText.getDraggableEditText().setText(suggestionText.getText());
            suggestionBox.setVisibility(View.GONE);
        } else if(viewID == R.id.frontcard_view) {

            // && binds tighter than ||, so the preview opens when the attachment id is null or is
            // anything other than "Image Deleted" (case ignored). A card marked deleted never
            // opens.
            if(contact.getFrontCardAttachmentId() == null || contact.getFrontCardAttachmentId() != null &&
                    !contact.getFrontCardAttachmentId().equalsIgnoreCase("Image Deleted")) {
                if(!TextUtils.isEmpty(contact.getCardFrontImagePath())) {
                    prepareCardPreviewPage(contact.getCardFrontImagePath());
                }
            }
        } else if(viewID == R.id.backcard_view) {

            if(contact.getBackCardAttachmentId() == null || contact.getBackCardAttachmentId() != null &&
                    !contact.getBackCardAttachmentId().equalsIgnoreCase("Image Deleted")) {
                // With no back image yet, tapping the back view starts a back-card scan instead of
                // a preview.
                if (!TextUtils.isEmpty(contact.getCardBackImagePath())) {
                    prepareCardPreviewPage(contact.getCardBackImagePath());
                } else {
                    Analytics.logEvent("EditScreen", "CARDSCAN_ICON", "BACKCARD", "CLICKED");
                    // Edited field values are collected into the contact before leaving for the
                    // camera; the validation result is ignored.
                    validateAndCollectData(false);
                    // Marks that the pending request 13 is for the back side of the card.
                    isBackCard = true;
                    startActivityForResult(new Intent(this, ZCamera.class).putExtra(
                            "RequestType", "BackCard"), 13);
                    Log.d("EditContact","Back Card Requestd");
                    // The recognizer target is set before the camera opens.
                    RecognitionContext.setRecognitionTarget(RecognitionContext.RecognitionTarget.BUSINESS_CARD);
                    slideFromBottom();

                }
            }
        } else if(viewID == R.id.add_contact_custom_field_title) {
                // The button's own label holds the toggle state, so its text must stay exactly
                // "Show" or "Hide".
                if (cFVisibilityBtn.getText().equals("Show")) {
                    cFVisibilityBtn.setText("Hide");
                    cFieldItemContainer.setVisibility(View.VISIBLE);
                } else {
                    cFVisibilityBtn.setText("Show");
                    cFieldItemContainer.setVisibility(View.GONE);
                }
            }

    }

}
