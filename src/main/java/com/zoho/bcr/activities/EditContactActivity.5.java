package com.zoho.bcr.activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.bcr.adapters.DragPageAdapter;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.RandomUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.DraggableTag;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.NavigationComponent;
import com.zoho.bcr.widget.SmartLayout;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.adapters.APIContactAdapter;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.zlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends ActionBarContactsActivity implements View
        .OnClickListener {
    private StorageUtils storageUtils;

    private Contact contact;
    private boolean isBackCard;

    private LinearLayout collapsedDragBar;

    private boolean thumbimageset = false;

    private View changeOptions;
    private boolean isChangePanelShown;
    private View changePanel;

    private CardProcessHelper dataHandler;
    private LinearLayout addContactForm;

    private FrameLayout tagAreaContainer;

    private String sfaccountid, sfaccountname;
    private boolean isnewsfaccount;
    private DraggableTag editShadow;
    private String thumbImagePath, thumbNailName;

    private List<LinearLayout> viewsToSet = new ArrayList<>();

    private List<String> tags;
    private DragArea dragArea;

    private int selectedServicetype = -1;
    private NavigationComponent addNotesView;
    private StaticFormPane companyPane;

    private StaticFormPane eventPane;

    private StaticFormPane leadOnlyPane;
    private boolean isZohoCRMService = false;

    private DragPageAdapter mAdapter;

    private SmartLayout collapsedSmartView;
    private Address backCardAddressObj;

    /**
     * Static accessors give classes in this package access to private views and the tag list.
     */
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


    private void showAlertForTheFailure(String msg) {
        new BCRAlert(EditContactActivity.this, R.string.app_title, R.string.syncerror_message, R.string.ok_capt,
                R.string.cancel_capt,
                new BCRAlert.AlertListener() {

                    // Both buttons end the same way: RESULT_OK with "contactsaved" false, then
                    // finish.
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
     * Being offline only shows a toast. The local save and the sync attempt still run.
     */
    private void updateContactInCloud() {
        if (!isOnline()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        boolean isSavedOnCloud = isSavedOnCloud();
        // The "No Account" placeholder (any case) is never added as an account. An id takes
        // precedence over the new-account flag.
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
        // Sync flags are reset only for contacts already on the cloud, so the update is picked up
        // by the sync.
        if (isSavedOnCloud) {
            contact.setToBeSynced(true);
            contact.setSynced(false);
            contact.setRecordSynced(false);
        }
        // Saved locally first, so the sync below works from the stored contact by its id.
        dataHandler.saveContact(contact);

        if (isSavedOnCloud) {
            Log.d("EditContact", "update contact sync started");
            CardScanSyncSDK.Companion_2.getInstance(this).createOrUpdateContact(contact.getCid(), new APIContactAdapter() {

                @Override
                public void onProgress(long totalBytes, long uploadedBytes, boolean isUploadDone) {
                    Log.d("EditContact", "update contact sync in progress");
                }

                @Override
                public void onSuccess(APIContactResponse response) {
                    Log.d("EditContact", "update contact sync success");
                    // The caller gets "contactsynced" only on success. Failure goes through the
                    // alert, which reports "contactsaved" as false.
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
     * Removes the first occurrence of cardText from the card text and appends "," plus repString
     * at the end. If cardText is not found, nothing changes and repString is not added. For
     * "Acme,Bob,Tokyo" with "Bob" replaced by "Jane", index is 5 and the comma before it is
     * dropped, giving "Acme,Tokyo,Jane".
     */
    private void updateContactOtherText(String cardText, String repString) {
        String otherText = contact.getCardAsText();
        int index = otherText.indexOf(cardText);
        if (index != -1) {
            int prev = index - 1;
            String temp;
            // The preceding separator is dropped only when the match starts at index 2 or later.
            // At index 1 the character before it is kept.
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
     * A null or empty path returns before isBackCard is set. Recognition is started with request
     * code 15.
     */
    private void startRecognitionActivityForBackSide(String path) {
        if (path == null || TextUtils.isEmpty(path)) return;
        Uri imageUri = Uri.fromFile(new File(path));
        Intent intent = new Intent(this, RecognitionActivity.class);
        intent.putExtra("com.zoho.android.cardscanner.IMAGE_URI", imageUri);
        intent.putExtra("isbacksidecard", true);
        startActivityForResult(intent, 15);
        isBackCard = true;
    }

    /**
     * The "%" on both sides makes this a contains-match pattern for LIKE. Quotes inside the value
     * stay doubled after the outer quotes are removed.
     */
    private String sqlEscapedString(String str) {
        // Let the library generate the SQL compatible string (will give a string with single quotes around it)
        String rawEscapedValue = DatabaseUtils.sqlEscapeString("%" + BCRUtil.normalizeString(str.trim()) + "%");
        // Get rid of the single quotes inserted by the utility
        return rawEscapedValue.substring(1, rawEscapedValue.length() - 1);
    }

    private void showAlert(String msg, final int position, final GrowableFormPane view) {
        new BCRAlert(this, "", msg,
                getResources().getString(R.string.ok_capt), "",
                new BCRAlert.AlertListener() {

                    @Override
                    public void onYes() {
                        // OK refocuses the offending field when a pane was passed. Both buttons
                        // hide the loading indicator.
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

    private void setServiceTypeForContactAndRenderUi(int serviceType) {
        BCRTextView textView = (BCRTextView) findViewById(R.id.save_textview);
        if (serviceType > 0) {
            textView.setText(getResources().getString(R.string.save_capt));
        }
        selectedServicetype = serviceType;
        // Once set, isZohoCRMService is never reset here, so a later non-CRM type still takes the
        // CRM branch.
        if (serviceType == 2 || serviceType == 1) {
            isZohoCRMService = true;

        }

        if (serviceType == 5) {
            companyPane.showCompanyMandatoryView();
        }
        if (isZohoCRMService) {
            eventPane.setVisibility(View.VISIBLE);
            leadOnlyPane.setVisibility(View.VISIBLE);

            // For service type 2, the lead-only pane keeps just its first item. That is the lead
            // source field filled at index 0.
            if (serviceType == 2) {
                if (leadOnlyPane.size() > 1) {
                    while (leadOnlyPane.size() > 1) {
                        leadOnlyPane.removeFormItemAtIndex(leadOnlyPane.size() - 1);
                    }
                }
            }
            addNotesView.setVisibility(View.VISIBLE);
            // The default-value service is the opposite of the selected one: type 1 loads defaults
            // for 2 and type 2 loads defaults for 1. Index 1 and 2 fields are filled only for 2,
            // which keeps them away from type 2's lead pane, trimmed to one item.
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

    private void setDefaultValuesFromDBForCRMFields(int serviceForDefaultVal, Long defaultAccountId) {
        Industry defaultIndustry = getDefaultIndustry(defaultAccountId);
        LeadSource defaultLeadSource = getDefaultLeadSource(defaultAccountId, serviceForDefaultVal == 2);
        LeadStatus defaultLeadStatus = getDefaultLeadStatus(defaultAccountId);
        if (defaultLeadSource != null) {
            contact.setLeadSource(defaultLeadSource);
            // Lead-only pane order: index 0 is lead source, 1 is lead status, 2 is industry.
            DraggableEditText edittext = (DraggableEditText) leadOnlyPane.getEditTextList().get(0);
            edittext.setText(defaultLeadSource.getOptionName());

        }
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
        checkForCustomFieldsView(serviceForDefaultVal);
    }

    private void setUpCollapsedDragBar(int contactType) {
        // Drag listeners of the old smart view are removed before it is replaced, so dragArea does
        // not keep the discarded tags.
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

    private void startImageSourceActivity() {
        Intent intent = new Intent(EditContactActivity.this, ImageSourceActivity.class);
        // Each extra is added only when it applies: a Twitter id exists, a photo exists or is set,
        // an original front card exists. Request code 17.
        if (!TextUtils.isEmpty(getTwitterId()))
            intent.putExtra("twitter", true);
        if (!TextUtils.isEmpty(contact.getContactThumbImagePath()) || thumbimageset)
            intent.putExtra("deletephoto", true);
        if (!TextUtils.isEmpty(contact.getOriginalFrontCardPath())) {
            intent.putExtra("editPhoto", true);
        }
        startActivityForResult(intent, 17);
        slideFromBottom();
    }

    /**
     * Returns true only when the conflict screen is launched (request 16). Empty front first name,
     * last name or address are first filled from the back card. If all three were filled, there is
     * nothing to resolve and no screen is shown.
     */
    private boolean showFieldConflictScreen() {
        Name alternateNameObj = dataHandler.getBackSideCardName(RecognitionService.businessCardResult);
        // Runs before the back-card first and last names are read below.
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
            // With no name or address on the back card, the front data stays untouched.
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
                    // The back-card address is appended here and also kept in backCardAddressObj
                    // when the conflict screen opens.
                    contact.getAddress().add(alternateAddressObj);
                    valueSetCount++;
                }
                if (valueSetCount == 3) {
                    return false;
                } else {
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

    private void startPhoneCamera() {
        try {
            AppLockPreferences pref = new AppLockPreferences(EditContactActivity.this);
            pref.setEventFromApp(true);
            // thumbNailName is set to the random temp-file prefix in the same call that creates
            // the file.
            File imagePath = File.createTempFile(thumbNailName = RandomUtil.randomstring(), ".jpg", storageUtils.getProfilePicStoringDir());
            // This authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            Uri uriForFile = FileProvider.getUriForFile(this, "com.zoho.android.cardscanner.provider", imagePath);
            // The stored path carries a "file:" prefix, while the camera writes through the
            // content URI.
            thumbImagePath = "file:" + imagePath.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnFocusListenersForGrowablePane(List<GrowableFormPane.FieldHolder> fieldViews) {

        for (GrowableFormPane.FieldHolder holder : fieldViews) {
            holder.getEditText().setOnFocusChangeListener(focusChangeListener);
        }

    }

    private void setOnFocusListenersForStaticPane(List<DraggableEditText> editTexts) {

        for (DraggableEditText editText : editTexts) {
            editText.setOnFocusChangeListener(focusChangeListener);
        }

    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {


        }
    };

    private void setUpTags() {
        new AsyncSetupTags().execute();
    }


    /**
     * The adapter is always cleared. Views are reloaded only when there are some, so an empty list
     * leaves it empty.
     */
    private void setViewPagerAdapter() {
        mAdapter.clear();
        if (viewsToSet.size() > 0) {
            mAdapter.setForceReCreate(true);
            mAdapter.setViews(viewsToSet);
        }
    }

    private void showChangePane() {
        isChangePanelShown = true;
        // The panel starts at -90 degrees and rotates to 0, while the options button turns to 90,
        // both over 300 ms.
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
                View view = findViewById(R.id.twitter_btn_panel);
                // The Twitter button is shown only when a Twitter id is present.
                if (TextUtils.isEmpty(fetchTwitterId(EditContactActivity.this))) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                ViewHelper.setAlpha(getPicOptionsPane(EditContactActivity.this), 1);
                // Zero-duration animators apply the widths at once when the animation starts.
                ObjectAnimator.ofInt(getPicOptionsPane(EditContactActivity.this), "width", getDisplayWidth()).setDuration(0).start();
                ObjectAnimator.ofInt(getChangePaneEmptyArea(EditContactActivity.this), "width", dpToPx(80)).setDuration(0).start();
            }
        });
        set.setDuration(300).start();
    }
}
