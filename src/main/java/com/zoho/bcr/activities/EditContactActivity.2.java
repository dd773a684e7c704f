package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.activity.result.ActivityResultLauncher;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRFrameLayout;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.DraggableLinearLayout;
import com.zoho.bcr.widget.DraggableTag;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.SmartLayout;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Edit screen for a contact. It holds the form panes and a drag bar with a pager of tag pages, and
 * it opens picker screens for organization, lead, industry, event and note values, whose results
 * return by request code.
 */
public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {

    private Contact contact;
    private FrameLayout tagAreaContainer;
    private DragArea dragArea;
    private View dragPagerHolder;
    private DraggableLinearLayout deleteDropArea;
    private BCRFrameLayout dragViewPager;
    private ViewFlow mPager;
    private CircleFlowIndicator mIndicator;
    private int contactId;
    private boolean isBackCard;
    private List<LinearLayout> viewsToSet = new ArrayList<>();
    /**
     * IDs of notes added in this session that are not yet saved; they are sent to the notes
     * screen.
     */
    private ArrayList<Integer> unsavedNotes = new ArrayList<Integer>();
    private boolean isZohoCRMService = false;
    private boolean isZohoCNCrmService = false;
    private DraggableEditText currentEditTextOnFocus;
    private SettingsUtil settingsUtil;
    private String sfaccountname;

    private boolean isContactThumbDefault = true;
    private List<String> tags;
    private boolean removePaneViews = false;
    private DraggableTag editShadow;
    private ImageView frontCardView;

    private StaticNamePane personalPane;
    private StaticFormPane eventPane;
    private StaticFormPane titlePane;
    private StaticFormPane socialPane;
    private StaticFormPane leadOnlyPane;
    private GrowableFormPane phonePane;
    private GrowableFormPane emailPane;
    private Address addrObjafterMerge;
    private GrowableFormPane websitePane;
    private BCRTextView deleteBtn;
    private BCRTextView galleryBtn;
    private LinearLayout personalPaneForm;

    private CustomFieldsView cFView;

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
        activity.checkCustomFields(checkedServiceType, serviceType);
    }

    private void callAccountsActivity() {
        Intent i = new Intent(EditContactActivity.this, ChooseAccountsActivity.class);
        startActivityForResult(i, 31);
        slideFromRight();
    }

    private void callLeadOwnerActivity(long id) {
        Intent i = new Intent(EditContactActivity.this, LeadOwnerListActivity.class);
        i.putExtra("organizationID", id);
        startActivityForResult(i, 23);
        slideFromRight();
    }

    private void callLeadSourceActivity(long id) {
        LeadSource source = contact.getLeadSource();
        Intent i = new Intent(EditContactActivity.this, LeadSourceListActivity.class);
        // The current lead source is passed only when one is set, so the list can mark it as
        // selected.
        if (source != null) {
            i.putExtra("selectedLeadSource", source.getId());
        }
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

    private void callIndustryActivity(long id) {
        Industry industry = contact.getIndustry();
        Intent i = new Intent(EditContactActivity.this, IndustryListActivity.class);
        if (industry != null) {
            i.putExtra("selectedLeadStatus", industry.getId());
        }

        String module = "crmcontact";
        int crmType = getCurrentZohoCrmType();
        if (crmType == 2)
            module = "Leads";
        i.putExtra("crmServiceName", module);
        i.putExtra("organizationID", id);

        startActivityForResult(i, 21);
        slideFromRight();
    }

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

    private void callEventListActivity(long id) {
        Intent i = new Intent(EditContactActivity.this, EventsListActivity.class);
        i.putExtra("organizationID", id);
        if (contact != null && contact.getCampaign() != null)
            i.putExtra("selection", contact.getCampaign().getId());
        else i.putExtra("selection", -1);
        i.putExtra("organizationID", id);
        startActivityForResult(i, 4);
        slideFromRight();
    }

    private void callNoteActivity() {
        Intent i = new Intent(EditContactActivity.this, NotesActivity.class);
        i.putExtra("contactId", contactId);
        // Notes added but not yet saved are passed along so the notes screen can show them. The
        // result returns with request code 35.
        i.putExtra("unsavedContactNotes", unsavedNotes);
        startActivityForResult(i, 35);
        slideFromBottom();
    }

    private void checkAndUpdateContactToCloud() {
        // A contact with a non-zero SF CRM type needs a purchase. Without one, the purchase screen
        // is shown with the operation recorded as updateContact, and the update stops here.
        if (contact.getSFCRMType() != 0) {
            if (!BCRApplication.Companion.isPurchaseAvailable()) {
                Bundle config = new Bundle();
                config.putString("toDoOperation", "updateContact");
                showIAPFragment(paidUtilCallback, config);
                return;
            }
        }
        // Services other than Zoho CRM, Zoho CN CRM and Bigin need no organization, so the update
        // goes straight to the cloud.
        if (!isZohoCRMService && !isZohoCNCrmService && !contact.isBigin()) {
            updateContactInCloud();
            return;
        }

        OrganizationListener organizationListener = new OrganizationListener() {
            @Override
            public void onOrgRetrieveSuccess(final ArrayList<Organization> organizations, final int serviceType) {
                // With exactly one organization, it is saved as the default and set on the contact
                // without asking. Otherwise the user picks one, and the result returns with
                // request code 24.
                if (organizations.size() == 1) {
                    Long organizationID = organizations.get(0).getOrganizationID();
                    // service type 12 is Bigin
                    if (serviceType == 12) {
                        accessSettingsUtil(EditContactActivity.this).saveDefaultBiginOrganizationID(organizationID);
                        getContact(EditContactActivity.this).setBiginOrgId(organizationID);
                    } else {
                        accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(organizationID);
                        getContact(EditContactActivity.this).setOrgId(organizationID);
                    }
                    checkCustomFields(37, serviceType);
                } else {
                    Intent organizationChooseIntent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                    organizationChooseIntent.putExtra("defaultservicetype", serviceType);
                    startActivityForResult(organizationChooseIntent, 24);
                }
            }

            @Override
            public void onOrgRetrieveFailure(final int errorCode, final String errorMessage) {
            }

        };

        if (isOnline()) {
            // A default organization ID of 0 means none is saved. With neither a contact org nor a
            // default, the list is fetched from the server: service type 12 for Bigin, 1 for CRM.
            if(contact.isBigin() && contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() == 0){
                retrieveOrganizationList(12, organizationListener);
                return;
            }
            if ((isZohoCRMService || isZohoCNCrmService) && contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {
                retrieveOrganizationList(1, organizationListener);
                return;
            }
            // From here a default exists, so the contact takes it when it has no org of its own;
            // an org already set on the contact is kept.
            if (contact.isBigin() && contact.getBiginOrgId() == null) {
                contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());

            } else if (isZohoCRMService || isZohoCNCrmService) {
                if (contact.getOrgId() == null) {
                    contact.setOrgId(settingsUtil.getDefaultOrganizationID());
                }
            }
            // Only Zoho CRM passes its CRM type; other services use -1.
            int serviceType = -1;
            if (isZohoCRMService) {
                serviceType = contact.getCRMType();
            }
            checkCustomFields(37, serviceType);
        } else {
            // Offline, the list cannot be fetched, so the chooser opens directly and its result
            // returns with request code 29.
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
            // Offline, the custom field check is skipped and the update goes ahead with the
            // organization resolved above.
            updateContactInCloud();
        }

    }
    private void chooseServiceForAccounts() {
        Intent i = new Intent(EditContactActivity.this, ChooseServicesForAccounts.class);
        startActivityForResult(i, 32);
        slideFromRight();
    }

    private void collapseDragBar() {
        // Shrinks the pager from 150 dp to 45 dp over 300 ms. The tag area replaces it only once
        // the animation ends.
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
                // viewsToSet may be empty, so the cast is guarded. Each page is a LinearLayout
                // whose first child is a SmartLayout, and the page shown by the pager sets up the
                // collapsed bar from its last tag index.
                if(getViewsToSet(EditContactActivity.this).size() > 0){
                    SmartLayout smartLayout = (SmartLayout) ((LinearLayout)getViewsToSet(EditContactActivity.this).get(mPager.getSelectedItemPosition())).getChildAt(0);
                    if (smartLayout != null) {
                        setUpCollapsedDragBarFor(EditContactActivity.this, smartLayout.getLastTagIndex());
                    }
                }
                getTagAreaContainer(EditContactActivity.this).setVisibility(View.VISIBLE);
                dragPagerHolder.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        oa1.start();
    }

    private void expandDragBar() {
        // The holder and pager are made visible before animating so the height change can be seen,
        // and the tag area is hidden at the same time.
        dragPagerHolder.setVisibility(View.VISIBLE);
        dragViewPager.setVisibility(View.VISIBLE);
        tagAreaContainer.setVisibility(View.GONE);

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
                // After expanding, the scroll view moves up by 15 dp and the page indicator is
                // shown again.
                getScrollView(EditContactActivity.this).smoothScrollBy(0, dpToPx(15) * -1);
                mIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        oa1.start();
    }

    private void confirmAndMergeContact(final int id) {
        SettingsUtil settingsUtil = new SettingsUtil(this);
        // With auto merge enabled, the merge runs without asking. Otherwise the user confirms, and
        // cancelling only hides the loading indicator.
        if (settingsUtil.isAutoMergeEnabled()) {
            mergeContact(id);
            return;
        }
        BCRAlert alert = new BCRAlert(this, getResources().getString(R.string.duplicateemailalert_capt), getResources().getString(R.string.duplicateemailmergealert),
                getResources().getString(R.string.merge_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
            @Override
            public void onYes() {
                mergeContactForCrm(EditContactActivity.this, id);
            }

            @Override
            public void onNo() {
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
        Name name2 = c2.getName();
        // When c2 has no address, a blank Address with an empty city stands in for it, so address2
        // is never null past this point.
        Address address2 = new Address();
        if(c2.getAddress().isEmpty())
            address2.setCity("");
        else
            address2 = c2.getAddress().get(0);
        boolean doNameAddressFound = !(name2 == null && address2 == null);
        if (doNameAddressFound) {
            // Counts the fields copied from c2 into c1. A value of 3 means first name, last name
            // and address were all empty in c1 and filled from c2, so nothing is left to pick and
            // the merge screen is skipped.
            int indicator = 0;
            // c1 must have a non-null Name; its values are read before any copy so the merge
            // screen receives the original values.
            String c1Fname = c1.getName().getFname();
            String c1Lname = c1.getName().getLname();
            String c2Fname = name2 != null ? name2.getFname() : null;
            String c2Lname = name2 != null ? name2.getLname() : null;
            String c1Address = c1.getAddress().size() > 0 ? c1.getAddress().get(0).getFullAddress() : null;
            if(c1.getAddress().size()>0){
                // Keeps c1's first address as it was before the merge.
                addrObjafterMerge = c1.getAddress().get(0);
            }
            String c2Address = c2.getAddress().size() > 0 ? c2.getAddress().get(0).getFullAddress() : null;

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
                // When both contacts have an address, c2's value is sent to the merge screen with
                // its commas removed.
                if (address2 != null && c1Address != null)
                    c2Address = address2.getFullAddress().replace(",", "");
                if (indicator != 3) {
                    Intent fieldMergerIntent = new Intent(EditContactActivity.this, FieldMergeActivity.class);
                    fieldMergerIntent.putExtra("c1Fname", c1Fname);
                    fieldMergerIntent.putExtra("c2Fname", c2Fname);
                    fieldMergerIntent.putExtra("c1Lname", c1Lname);
                    fieldMergerIntent.putExtra("c2Lname", c2Lname);
                    fieldMergerIntent.putExtra("c1address", c1Address);
                    fieldMergerIntent.putExtra("c2address", c2Address);
                    startActivityForResult(fieldMergerIntent, 20);
                    slideFromBottom();
                    // True means the merge screen was opened and its result returns with request
                    // code 20.
                    return true;
                }
            }
        }
        return false;
    }

    // Returns the id of another contact whose primary email matches, or -1.
    private int checkForDuplicateEmail(String emailAddress) {

        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Trimming and lowercasing first means the lookup only finds stored addresses that
            // were saved in the same normalized form.
            emailAddress = sqlEscapedString(emailAddress.trim().toLowerCase());
            // sqlEscapedString returns the value wrapped in a quote at each end. Cutting one
            // character from each side leaves the escaped body for the field comparison, so the
            // input must have at least those two characters.
            emailAddress = emailAddress.substring(1, emailAddress.length() - 1);// removing end quotes
            param.put("email", emailAddress);
            // Only email rows stored with order 0 are matched.
            param.put("order", 0);
            List<Email> emailList = getHelper().getEmailDao().queryForFieldValues(param);
            // Each matched email's contact is refreshed so that getCid below reads the loaded row
            // instead of a bare foreign reference.
            for (Email email : emailList) {
                getHelper().getContactDao().refresh(email.contact);
            }
            // An empty result, a row with no contact, or a match on the contact being edited all
            // count as no duplicate.
            if (emailList.size() == 0 || emailList.get(0).contact == null || emailList.get(0).contact.getCid() == contactId) {
                return -1;
            } else {
                return emailList.get(0).contact.getCid();
            }
        } catch (SQLException e) {
            // A query failure is treated as no duplicate, so the save continues.
            e.printStackTrace();
        }
        return -1;
    }

    private void checkForCustomFieldsView(int checkedSericeType) {
        initializeCustomFieldsView(checkedSericeType);
        // The 300 ms delay gives initializeCustomFieldsView time to build its views before the
        // container is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isZohoCRMService && getNavigationComponent(EditContactActivity.this)!=null && getNavigationComponent(EditContactActivity.this).getVisibility() != View.VISIBLE)
                    getNavigationComponent(EditContactActivity.this).setVisibility(View.VISIBLE);
                if(getCfContainer(EditContactActivity.this) != null && getCfContainer(EditContactActivity.this).getVisibility() != View.VISIBLE) {
                    if (getCfContainer(EditContactActivity.this) != null && getCfContainer(EditContactActivity.this).getVisibility() != View.VISIBLE) {
                        // The form container's margins are cleared when the custom field container
                        // appears. The loading indicator is hidden only on the path that reveals
                        // that container.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getFormContainer(EditContactActivity.this).getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        getCfContainer(EditContactActivity.this).setVisibility(View.VISIBLE);
                        getCFView(EditContactActivity.this).requestFocus();
                        hideLoading();
                    }
                }
            }
        }, 300);
    }

    private void checkCustomFields(int checkedServiceType, int serviceType) {
        boolean doCheckForCustomFields = false;
        // Only Zoho CRM contacts go through the custom field check. If the custom field view
        // exists and is already visible, its fields are on screen and the normal flow continues.
        if (isZohoCRMService) {
            if (cFView != null) {
                if (cFView == null || cFView.getVisibility() == View.VISIBLE) {
                    doCheckForCustomFields = true;
                }
            }
            if (doCheckForCustomFields) {
                proceedWithNormalFlowAfterCFCheck(checkedServiceType, serviceType);
            } else {
                // Otherwise the check runs asynchronously, and the result is handled in the
                // callback with the same service types.
                checkForCustomFields(checkedServiceType, serviceType, success -> handleCustomFieldsCheckResult(checkedServiceType, serviceType, success));
            }
        } else {
            proceedWithNormalFlowAfterCFCheck(checkedServiceType, serviceType);
        }
    }
}
