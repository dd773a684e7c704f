package com.zoho.bcr.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zoho.android.cardscanner.R$drawable;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends ActionBarContactsActivity
        implements View.OnClickListener {

    private Contact contact;

    private int contactId;
    private boolean isScannedResult = true;
    private boolean thumbimageset = false;

    private View loadingPanel;
    private ImageView thumbImage;

    private StaticFormPane titlePane;

    private FrameLayout cFieldItemContainer;
    private CustomFieldsView cFView;
    private BCRTextView cFVisibilityBtn;
    private ImageView backCardView;
    private StaticNamePane personalPane;
    private InputMethodManager inputManager;
    private String defaultCountry;
    private StorageUtils storageUtils;
    private SettingsUtil settingsUtil;
    private boolean isChangePanelShown;

    private boolean thumbImageDeleted = false;

    /**
     * Returns false only when a required custom field is empty. With no custom fields view there
     * is nothing to check and it passes.
     */
    private boolean validateForCustomFields(boolean isAdd) {
        if (cFView != null) {
            if (cFView.isRequiredCFEmpty()) {
                return false;
            } else {
                // On add, the contact's custom field list is rebuilt from the view. An existing
                // entry for the same field id and contact is reused and updated, otherwise a new
                // one is created with the field id set.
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

    /**
     * Static accessors expose private fields to the callbacks that are handed this activity.
     */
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

    public void choosePhotoFromGallery() {
        hidePhotoChangeOption();
        // Request code 1 identifies the gallery result.
        startActivityForResult(PhotoPicker.createImagePickerIntent(), 1);
    }

    public void hidePhotoChangeOption() {
        // Runs only after the change pane is closed, or at once when it was not open.
        Handler.Callback callBack = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // With the default thumbnail the options pane is collapsed to 130dp, the empty
                // area to zero width and the pane faded out.
                if (isContactThumbDefault(EditContactActivity.this) == true) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofInt(getPicOptionsPane(EditContactActivity.this),
                                    "width", dpToPx(110 + 20)),
                            ObjectAnimator.ofInt(getChangePaneEmptyArea(EditContactActivity.this), "width", 0),
                            ObjectAnimator.ofFloat(getPicOptionsPane(EditContactActivity.this), "alpha", 0.0f));
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Buttons are disabled only once the animation ends, so they stay
                            // enabled while still visible.
                            getChangBtn(EditContactActivity.this).setEnabled(false);
                            getDeleteBtn(EditContactActivity.this).setEnabled(false);
                            getTakePhotoBtn(EditContactActivity.this).setEnabled(false);
                            getGalleryBtn(EditContactActivity.this).setEnabled(false);
                        }
                    });
                    set.start();
                } else {
                    // After a delete the thumbnail counts as default, so the next hide takes the
                    // collapse branch.
                    if (isThumbImageDeleted(EditContactActivity.this))
                        setContactThumbDefault(EditContactActivity.this, true);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(getChangBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getDeleteBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getGalleryBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getTakePhotoBtn(EditContactActivity.this), "translationX", 0.0f),
                            ObjectAnimator.ofFloat(getChangBtn(EditContactActivity.this), "alpha", 0.0f),
                            ObjectAnimator.ofFloat(getTakePhotoBtn(EditContactActivity.this), "alpha", 0.0f),
                            ObjectAnimator.ofFloat(getDeleteBtn(EditContactActivity.this), "alpha", 0.0f),
                            ObjectAnimator.ofFloat(getGalleryBtn(EditContactActivity.this), "alpha", 0.0f));
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            getChangBtn(EditContactActivity.this).setEnabled(false);
                            getDeleteBtn(EditContactActivity.this).setEnabled(false);
                            getTakePhotoBtn(EditContactActivity.this).setEnabled(false);
                            getGalleryBtn(EditContactActivity.this).setEnabled(false);
                        }
                    });
                    set.start();
                }
                // Returning false lets the Handler's own handleMessage run as well.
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
     * Only marks the photo as removed and resets the view. Stored files are removed in
     * deleteUserThumb.
     */
    public void deletePhoto() {
        hidePhotoChangeOption();
        thumbImageDeleted = true;
        thumbimageset = false;
        thumbImage.setImageResource(R$drawable.no_thumbnail);
        if (contact != null) {
            // An empty path, not null, marks the contact as having no photo, and the photo is
            // flagged for sync again.
            contact.setContactThumbImagePath("");
            contact.setPhotoSynced(false);
        }
    }

    public void deleteUserThumb() {
        if (contact != null) {
            // The path is needed for both file deletions, so it is cleared only after them.
            if (!TextUtils.isEmpty(contact.getContactThumbImagePath())) {
                storageUtils.deleteImage(contact.getContactThumbImagePath());
                storageUtils.deleteSquareThumb(contact.getContactThumbImagePath());
                contact.setContactThumbImagePath("");
                new AccountUtil(this);
                // The photo is removed from CRM only when online. Offline, only the local files
                // and path are cleared.
                if (isOnline()) {
                    CardScanSyncSDK.Companion.getInstance(this).deletePhotoFromCRM(contact.getCid(), null);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        android.util.Log.d("ActivityCycle", "finish");
        // A contact with id -1 that did not come from a scan closes by sliding down; every other
        // case slides right.
        if (contactId == -1 && !isScannedResult)
            slideToBottom();
        else
            slideToRight();
        // The keyboard is hidden using the first edit field's window token, so the list must not
        // be empty.
        if (personalPane != null && personalPane.getEditTextList().size() > 0)
            inputManager.hideSoftInputFromWindow(
                    ((DraggableEditText) personalPane.getEditTextList().get(0)).getWindowToken(), 0);
    }


    public String getDefaultCountry() {
        return defaultCountry;
    }

    public SettingsUtil getSettingsUtil() {
        // Created lazily on first use and reused afterwards.
        if (settingsUtil == null)
            settingsUtil = new SettingsUtil(this);
        return settingsUtil;
    }

    protected void hideLoading() {
        loadingPanel.setVisibility(View.GONE);

    }

    /**
     * Merges the second contact's companies, emails, jobs, websites and phones into the first
     * contact, which is mutated and returned. Items of the second contact are changed in place: a
     * duplicate is flagged deleted rather than dropped, so it is still appended and carries the
     * flag.
     */
    public Contact mergeContact(Contact contact, Contact contact2) {
        // When either list of a kind is empty, nothing is flagged or renumbered and the second
        // list is appended as it stands.
        int order = 1;
        if (contact.getCompany().size() > 0 && contact2.getCompany().size() > 0) {
            // New orders continue after the first list, e.g. two existing companies make the first
            // renumbered one order 3. The counter rises once per non-matching pair in the nested
            // loop, not once per item.
            order = contact.getCompany().size() + 1;
            for (Company c1 : contact.getCompany()) {
                if (c1 != null) {
                    if (c1.getName() != null) {
                        for (Company c2 : contact2.getCompany()) {
                            if (c2 != null) {
                                if (c2.getName() != null) {
                                    // Matching ignores case, and null names are skipped on both
                                    // sides, so such entries are appended unflagged and
                                    // unnumbered.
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
        contact.getCompany().addAll(contact2.getCompany());
        if (contact.getEmail().size() > 0 && contact2.getEmail().size() > 0) {
            order = contact.getEmail().size() + 1;
            for (Email e1 : contact.getEmail()) {
                if (e1 != null) {
                    if (e1.getEmail() != null) {
                        for (Email e2 : contact2.getEmail()) {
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
        contact.getEmail().addAll(contact2.getEmail());
        if (contact.getJob().size() > 0 && contact2.getJob().size() > 0) {
            order = contact.getJob().size() + 1;
            for (Job j1 : contact.getJob()) {
                if (j1 != null) {
                    if (j1.getJob() != null) {
                        for (Job j2 : contact2.getJob()) {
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
        contact.getJob().addAll(contact2.getJob());
        if (contact.getWebsite().size() > 0 && contact2.getWebsite().size() > 0) {
            order = contact.getWebsite().size() + 1;
            for (Website w1 : contact.getWebsite()) {
                if (w1 != null) {
                    if (w1.getSite() != null) {

                        for (Website w2 : contact2.getWebsite()) {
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
        contact.getWebsite().addAll(contact2.getWebsite());
        if (contact.getPhone().size() > 0 && contact2.getPhone().size() > 0) {
            order = contact.getPhone().size() + 1;
            for (Phone p1 : contact.getPhone()) {
                if (p1 != null) {
                    if (p1.getPhone() != null) {
                        for (Phone p2 : contact2.getPhone()) {
                            if (p2 != null) {
                                if (p2.getPhone() != null) {
                                    // A phone counts as a duplicate only when the category also
                                    // matches, so the same number under another category is kept.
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
        contact.getPhone().addAll(contact2.getPhone());
        return contact;
    }

}
