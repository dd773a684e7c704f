/*
 * Base activity that gives its subclasses one lazily opened ORMLite database helper and shared
 * helpers for contacts, notes, tasks, templates, campaigns, organisations, custom fields and
 * pick-list values. Reads that return contacts pass each one through refreshContact, which reloads
 * linked rows and decrypts their encrypted fields in place. Network helpers call the card-scan
 * sync SDK and, in its callbacks, write organisations, custom fields, lead owners and the lead
 * source, lead status and industry pick lists into local tables, matching rows by option name
 * within an organisation and moving the selected flag to the server's default value. The helper is
 * opened on first use and released in onDestroy, and onCreate must have run before the contact DAO
 * is used. The remaining methods handle window transitions, fragments, the loading screen,
 * permission toasts, sync-target flags and email validation.
 */
package com.zoho.bcr.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.data.Template;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.fragments.IAPFragment;
import com.zoho.bcr.helpers.ContactSortHelper;
import com.zoho.bcr.helpers.CustomFieldCheckListener;
import com.zoho.bcr.helpers.CustomFieldsFetchListener;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.iap.PaidUtilCallback;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.rating.ZRatingActivity;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APICrmUsersListener;
import com.zoho.cardscanner.sync.api.listeners.APICustomFieldListener;
import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener;
import com.zoho.cardscanner.sync.api.models.APICrmUserResponse;
import com.zoho.cardscanner.sync.api.models.APICustomFieldResponse;
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APICustomField;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APIPickListValue;
import com.zoho.cardscanner.sync.api.models.crm.user.APICrmUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class ActionBarContactsActivity extends BaseAppCompatActivity {

    /**
     * Taken from the helper in onCreate and null until then, so getContactDao and every contact
     * query built on it (counts, lookups by id, synced and pending lists) need onCreate to have
     * run first.
     */
    private RuntimeExceptionDao<Contact, Integer> contactDao;
    /**
     * Opened lazily by getHelper and given back in onDestroy; null means no helper is held.
     * OpenHelperManager counts acquisitions, so this activity holds at most one reference and
     * releases it once.
     */
    private DatabaseHelper helper = null;
    /**
     * Only hideLoading sets this, to true, after telling the loading screen to stop.
     */
    protected boolean isReturnFromLoading = false;

    /**
     * Returns the LeadOwner record that matches the given record id ({@code rid}), or {@code null}
     * if no match exists.
     */
    private LeadOwner getLeadOwnerForRid(String rid) {
        // Equality query on the rid column; when several rows share a rid the first one returned
        // is used, and an empty result gives null.
        List<LeadOwner> leadOwnerList = getHelper().getLeadOwnerDao().queryForEq("rid", rid);
        if (leadOwnerList.size() > 0) {
            return leadOwnerList.get(0);
        }
        return null;
    }

    private Industry getIndustryForOrg(String optionName, Long orgId) {
        try {
            QueryBuilder<Industry, Integer> queryBuilder = getHelper().getIndustryDao().queryBuilder();
            // Both conditions must hold, so an option with the same name stored for another
            // organisation is never matched. A SQLException gives null, which the store methods
            // treat as not stored yet, so they create a new row.
            queryBuilder.where().eq("optionName", optionName).and().eq("orgId", orgId);
            List<Industry> indList = queryBuilder.query();
            return indList.isEmpty() ? null : indList.get(0);
        } catch (SQLException e) {
            return null;
        }
    }

    private LeadSource getLeadSourceForOrg(String optionName, Long orgId) {
        try {
            QueryBuilder<LeadSource, Integer> queryBuilder = getHelper().getLeadSourceDao().queryBuilder();
            queryBuilder.where().eq("optionName", optionName).and().eq("orgId", orgId);
            List<LeadSource> sources = queryBuilder.query();
            return sources.isEmpty() ? null : sources.get(0);
        } catch (SQLException e) {
            return null;
        }
    }

    private LeadStatus getLeadStatusForOrg(String optionName, Long orgId) {
        try {
            QueryBuilder<LeadStatus, Integer> queryBuilder = getHelper().getLeadStatusDao().queryBuilder();
            queryBuilder.where().eq("optionName", optionName).and().eq("orgId", orgId);
            List<LeadStatus> statusList = queryBuilder.query();
            return statusList.isEmpty() ? null : statusList.get(0);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * For every Industry pick-list value returned for the given {@code orgId}, inserts a new row
     * if the value is not already stored, or updates the existing row. The row matching the
     * field's {@code default_value} is marked as selected.
     */
    private void checkAndStoreIndustryFieldData(Long orgId, APICustomField apiFields) {
        // Example: the stored selected row is Retail and default_value is Banking. The Retail row
        // is unselected and updated first, then the loop marks Banking selected and every other
        // returned value unselected, so only Banking ends up selected for this orgId.
        String whichSelected = apiFields.getDefault_value();

        // Unselect the previously selected industry value
        Industry defaultIndustry = getDefaultIndustry(orgId);
        // getDefaultIndustry returns only the first selected row for orgId. A null or empty
        // default also differs from any stored name here, so that row is unselected; its option
        // name must be non-null or equals throws.
        if (defaultIndustry != null && !defaultIndustry.getOptionName().equals(whichSelected)) {
            defaultIndustry.setSelected(false);
            defaultIndustry.update(getHelper());
        }

        APIPickListValue[] pick_list_values = apiFields.getPick_list_values();
        if (pick_list_values != null) {
            for (APIPickListValue value : pick_list_values) {
                // Rows are matched by display name within orgId. A stored row with the same name
                // in this organisation is reused.
                Industry industryField = getIndustryForOrg(value.getDisplay_value(), orgId);
                if (industryField == null) {
                    industryField = new Industry();
                }
                // With a null or empty default no selected flag is written in this loop, so after
                // the step above the row found there is left unselected and existing rows keep
                // their stored flags.
                if (whichSelected != null && !whichSelected.isEmpty()) {
                    industryField.setSelected(whichSelected.equals(value.getDisplay_value()));
                }
                industryField.setOrgId(orgId);
                industryField.setOptionName(value.getDisplay_value());
                industryField.setOptionValue(value.getActual_value());
                // The same object is saved whether it was loaded or newly created; orgId, option
                // name and option value are written every time, so a changed actual value replaces
                // the stored one.
                industryField.save(getHelper());
            }
        }
    }

    /**
     * Forwards to the private store method on the given activity; the SDK listeners below call it
     * with ActionBarContactsActivity.this.
     */
    static void storeIndustryFieldData(ActionBarContactsActivity activity, Long orgId, APICustomField field) {
        activity.checkAndStoreIndustryFieldData(orgId, field);
    }

    /**
     * Stores the Lead Source pick-list values. For the "Leads" service the selected flag is used,
     * otherwise the contacts selected flag; the row matching the field's {@code default_value}
     * gets that flag set.
     */
    private void checkAndStoreLeadSourceFieldData(Long orgId, APICustomField lead_source, String serviceType) {
        String whichSelected;
        // Only the exact string Leads selects the lead flag; any other service name, null
        // included, works on the contacts flag. The two flags live on the same row, so one option
        // can be the lead default while another is the contacts default, and writing one leaves
        // the other as stored.
        boolean isLead = "Leads".equals(serviceType);
        LeadSource defaultLeadSource = getDefaultLeadSource(orgId, isLead);
        whichSelected = lead_source.getDefault_value();
        if (defaultLeadSource != null && !defaultLeadSource.getOptionName().equals(whichSelected)) {
            if (isLead) {
                defaultLeadSource.setSelected(false);
            } else {
                defaultLeadSource.setSelectedForContacts(false);
            }
            defaultLeadSource.update(getHelper());
        }
        APIPickListValue[] pick_list_values = lead_source.getPick_list_values();
        // Example: service Contacts, default Trade Show, values [Web, Trade Show]: the previous
        // contacts default is cleared if it differs, Web gets the contacts flag false and Trade
        // Show true, and both rows keep their lead flag unchanged.
        for (APIPickListValue value : pick_list_values) {
            LeadSource leadSourceField = getLeadSourceForOrg(value.getDisplay_value(), orgId);
            if (leadSourceField == null) {
                leadSourceField = new LeadSource();
            }
            // As with industries, a null or empty default writes no flag, leaving each row's
            // chosen flag as it was stored.
            if (whichSelected != null && !whichSelected.isEmpty()) {
                if (isLead) {
                    leadSourceField.setSelected(whichSelected.equals(value.getDisplay_value()));
                } else {
                    leadSourceField.setSelectedForContacts(whichSelected.equals(value.getDisplay_value()));
                }
            }
            leadSourceField.setOrgId(orgId);
            leadSourceField.setOptionName(value.getDisplay_value());
            leadSourceField.setOptionValue(value.getActual_value());
            leadSourceField.save(getHelper());
        }
    }

    /**
     * Forwards to the private lead-source store; used by getDefaultValuesForField and
     * getLeadSourceData.
     */
    static void storeLeadSourceFieldData(ActionBarContactsActivity activity, Long orgId, APICustomField field, String serviceName) {
        activity.checkAndStoreLeadSourceFieldData(orgId, field, serviceName);
    }

    /**
     * For every Lead Status pick-list value returned for the given {@code orgId}, inserts a new
     * row if the value is not already stored, or updates the existing row. The row matching the
     * field's {@code default_value} is marked as selected.
     */
    private void checkAndStoreLeadStatusFieldData(Long orgId, APICustomField apiCustomField) {
        // Objects.equals is used here, so a stored row whose option name is null is compared
        // without throwing; a null default against a non-null stored name counts as different and
        // clears the stored selection.
        String defaultValue = apiCustomField.getDefault_value();
        LeadStatus defaultLeadStatus = getDefaultLeadStatus(orgId);

        // Unselect the previously selected lead status value
        if (defaultLeadStatus != null && !Objects.equals(defaultLeadStatus.getOptionName(), defaultValue)) {
            defaultLeadStatus.setSelected(false);
            defaultLeadStatus.update(getHelper());
        }
        // Example: values [New, Open] with default Open store New unselected and Open selected,
        // reusing any row already named New or Open for orgId and creating the others.
        for (APIPickListValue apiPickListValue : apiCustomField.getPick_list_values()) {
            LeadStatus leadStatusField = getLeadStatusForOrg(apiPickListValue.getDisplay_value(), orgId);
            if (leadStatusField == null) {
                leadStatusField = new LeadStatus();
            }
            if (defaultValue != null && !defaultValue.isEmpty()) {
                leadStatusField.setSelected(defaultValue.equals(apiPickListValue.getDisplay_value()));
            }
            leadStatusField.setOrgId(orgId);
            leadStatusField.setOptionName(apiPickListValue.getDisplay_value());
            leadStatusField.setOptionValue(apiPickListValue.getActual_value());
            leadStatusField.save(getHelper());
        }
    }

    /**
     * Forwards to the private lead-status store; used by getDefaultValuesForField and
     * getLeadStatusData.
     */
    static void storeLeadStatusFieldData(ActionBarContactsActivity activity, Long orgId, APICustomField field) {
        activity.checkAndStoreLeadStatusFieldData(orgId, field);
    }

    /**
     * Forwarder used by the alert listener in showCustomFieldAlert. The raw List is handed to a
     * List<CustomField> parameter, so every element must be a CustomField or the loop there throws
     * ClassCastException.
     */
    static boolean hasRequiredCustomField(ActionBarContactsActivity activity, List list) {
        return activity.doesCFListContainsRequiredField(list);
    }

    /**
     * Forwarder used by getLeadOwnerData to skip users whose rid is already stored.
     */
    static LeadOwner findLeadOwnerByRid(ActionBarContactsActivity activity, String rid) {
        return activity.getLeadOwnerForRid(rid);
    }

    /**
     * Reloads the contact's name, campaign, addresses and custom-field rows from their tables and
     * decrypts the encrypted fields of addresses, emails, jobs, phones, websites, socials and
     * custom fields in place. A runtime failure stops the pass where it happens, leaving later
     * collections as loaded, and is only printed.
     */
    private void refreshContact(Contact contact) {
        try {
            DatabaseHelper helper = getHelper();
            // The name is refreshed unconditionally; the campaign only when one is linked, since a
            // contact may have none.
            helper.getNameDao().refresh(contact.getName());
            if (contact.getCampaign() != null) {
                helper.getCampaignDao().refresh(contact.getCampaign());
            }
            // Addresses and custom fields are refreshed from their tables before decryption; the
            // emails, jobs, phones, websites and socials are decrypted as the contact loaded them.
            for (Address address : contact.getAddress()) {
                helper.getAddressDao().refresh(address);
                address.decryptRequiredFields(this);
            }
            for (Company company : contact.getCompany()) {
            }
            List<Email> emails = contact.getEmail();
            Iterator<Email> emailIterator = emails.iterator();
            while (emailIterator.hasNext()) {
                Email email = emailIterator.next();
                email.decryptRequiredFields(this);
            }
            Iterator<Job> jobIterator = contact.getJob().iterator();
            while (jobIterator.hasNext()) {
                Job job = jobIterator.next();
                job.decryptRequiredFields(this);
            }
            Iterator<Phone> phoneIterator = contact.getPhone().iterator();
            while (phoneIterator.hasNext()) {
                Phone phone = phoneIterator.next();
                phone.decryptRequiredFields(this);
            }
            Iterator<Website> websiteIterator = contact.getWebsite().iterator();
            while (websiteIterator.hasNext()) {
                Website website = websiteIterator.next();
                website.decryptRequiredFields(this);
            }
            Iterator<Social> socialIterator = contact.getSocial().iterator();
            while (socialIterator.hasNext()) {
                Social social = socialIterator.next();
                social.decryptRequiredFields(this);
            }
            contact.getCustomField();
            for (ContactCustomField cF : contact.getCustomField()) {
                helper.getContactCustomFieldDao().refresh(cF);
                cF.decryptRequiredFields(this);
            }
        } catch (RuntimeException e) { // the DAO wraps SQLException
            e.printStackTrace();
        }
    }

    /**
     * Adds the fragment under {@code tag} into container {@code containerViewId}, with enter
     * animation {@code enterAnim} and exit animation {@code exitAnim}. Nothing happens if the
     * activity is finishing, the fragment is null or the tag is empty.
     */
    protected void attachNewFragment(Fragment fragment, int enterAnim, int exitAnim, int containerViewId, String tag) {
        if (isFinishing() || fragment == null || TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // Makes the fragment's options-menu items part of the activity's menu.
        fragment.setMenuVisibility(true);
        transaction.add(containerViewId, fragment, tag);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // state is saved, at the cost of losing the change if the activity is later restored;
        // executePendingTransactions then runs the add at once, so findFragmentByTag(tag) sees the
        // fragment as soon as this returns.
        transaction.commitAllowingStateLoss();
        supportFragmentManager.executePendingTransactions();
    }

    /**
     * Ensures custom fields are known for the chosen module, or for both when serviceType is -1.
     * It reports through customFieldsPresent whether a required, shown field exists, or offers the
     * custom-field screen for requestCode.
     */
    protected void checkForCustomFields(final int requestCode, final int serviceType, final CustomFieldCheckListener customFieldsPresent) {
        // Mapping: serviceType 1 reads module 2, any other value except -1 reads module 1; for
        // example serviceType 5 checks module 1. finalContactServiceType carries that module into
        // the callback, where showCustomFieldAlert passes it on as the service type for the list
        // screen.
        final SettingsUtil settingsUtil = new SettingsUtil(getApplicationContext());

        List listOfCF;
        int contactServiceType;
        if (serviceType != -1) {
            if (serviceType == 1) {
                listOfCF = getCustomField(2);
                contactServiceType = 2;
            } else {
                listOfCF = getCustomField(1);
                contactServiceType = 1;
            }
            // A server fetch happens only for users not flagged by isCNUser and only when nothing
            // is stored for the module; otherwise the answer comes straight from the local rows
            // through doesCFListContainsRequiredField.
            if (!settingsUtil.isCNUser() && listOfCF.isEmpty()) {
                final int finalContactServiceType = contactServiceType;
                final List list = listOfCF;
                retrieveCustomFieldsList(contactServiceType, settingsUtil.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
                    public void onCFRetrieveFailure(int errorCode, @NonNull String errorMessage) {
                    }

                    // The table is read again after the fetch, because processCFSuccessResponse
                    // can store nothing, for example when the server returns no fields or only
                    // fields of unsupported data types; in that case the listener hears false and
                    // no alert is shown.
                    public void onCFRetrieveSuccess(int service) {
                        if (getCustomField(service) == null || getCustomField(service).isEmpty()) {
                            if (customFieldsPresent != null) {
                                customFieldsPresent.customFieldsPresent(false);
                            }
                            return;
                        }
                        showCustomFieldAlert(getCustomField(service), finalContactServiceType, requestCode, customFieldsPresent);
                    }
                });
            } else if (customFieldsPresent != null) {
                customFieldsPresent.customFieldsPresent(doesCFListContainsRequiredField(listOfCF));
            }
        } else {
            // -1 checks the stored custom fields of every module together. The fetch runs module 2
            // first and module 1 only after module 2 succeeded; the final emptiness check looks at
            // module 1 alone before offering the combined list, and a failure of either fetch
            // reports false.
            final List listOfCF2 = getCustomField();
            if (!settingsUtil.isCNUser() && listOfCF2.isEmpty()) {
                retrieveCustomFieldsList(2, settingsUtil.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
                    public void onCFRetrieveSuccess(int service) {
                        retrieveCustomFieldsList(1, settingsUtil.getDefaultOrganizationID(), new CustomFieldsFetchListener() {
                            public void onCFRetrieveSuccess(int service) {
                                if (getCustomField(service) == null || getCustomField(service).isEmpty()) {
                                    if (customFieldsPresent != null) {
                                        customFieldsPresent.customFieldsPresent(false);
                                    }
                                    return;
                                }
                                showCustomFieldAlert(getCustomField(), serviceType, requestCode, customFieldsPresent);
                            }

                            public void onCFRetrieveFailure(int error, @NonNull String message) {
                                if (customFieldsPresent != null) {
                                    customFieldsPresent.customFieldsPresent(false);
                                }
                            }
                        });
                    }

                    public void onCFRetrieveFailure(int error, @NonNull String message) {
                        if (customFieldsPresent != null) {
                            customFieldsPresent.customFieldsPresent(false);
                        }
                    }
                });
            } else if (customFieldsPresent != null) {
                customFieldsPresent.customFieldsPresent(doesCFListContainsRequiredField(listOfCF2));
            }
        }
    }

    /**
     * True on the first field that is both required and shown; an empty list gives false, and
     * required fields the user has hidden do not count.
     */
    private boolean doesCFListContainsRequiredField(List<CustomField> list) {
        for (CustomField customField : list) {
            if (customField.isRequired()) {
                if (customField.isFieldShow()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void clearAllCustomField() {
        // Every custom field row, whatever its module, is deleted through its own delete with the
        // shared helper; afterwards the settings' record of unselected required custom fields is
        // cleared as well.
        Iterator it = getAllCustomFieldList().iterator();
        while (it.hasNext()) {
            ((CustomField) it.next()).delete(getHelper());
        }
        new SettingsUtil(this).clearUnselectedRequiredCustomFields();
    }

    protected void deleteTemplateList() {
        // A failed query leaves the empty list, so nothing is deleted; otherwise each template is
        // deleted one by one with the shared helper.
        List<Template> templateList = new ArrayList();
        try {
            templateList = getHelper().getTemplatesDao().queryForAll();
        } catch (RuntimeException e) { // the DAO wraps SQLException
            e.printStackTrace();
        }
        for (Template template : templateList) {
            template.delete(getHelper());
        }
    }

    protected int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, cast to 26; at density 3 it gives 30.5, cast to 30.
        return (int) ((((float) dp) * getResources().getDisplayMetrics().density) + 0.5);
    }

    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the window animation whenever this activity or a subclass
        // finishes.
        overridePendingTransition(0, 0);
    }

    protected List<ContactCustomField> getAllContactCustomField() {
        // Any exception leaves the empty list, so callers get an empty list rather than null; the
        // size is logged either way.
        List<ContactCustomField> cFList = new ArrayList();
        try {
            cFList = getHelper().getContactCustomFieldDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getContactsCustomField", "cFList :: " + cFList.size());
        return cFList;
    }

    protected List<CustomField> getAllCustomFieldList() {
        // Same pattern as above over every custom field row: an exception yields an empty list,
        // never null.
        List<CustomField> cFList = new ArrayList();
        try {
            cFList = getHelper().getCustomFieldDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getCustomField", "cFList :: " + cFList.size());
        return cFList;
    }

    /**
     * Replaces the stored organisations of service 12 with the server list: rows with that service
     * id are deleted first, then each returned entry is saved as a new row, and organisations of
     * other services stay. Progress and failure are ignored, so after a failure the old rows
     * remain.
     */
    public void getBiginOrganizationDetails() {
        CardScanSyncSDK.Companion.getInstance(this).getOrganizationListForBIGIN(new APIOrganizationResponseListener() {

            public void onSuccess(APIOrganizationResponse response) {
                int i = 0;
                if (response != null) {
                    JsonArray organizations = response.getOrganizations();
                    for (Organization organization : getOrganizationSourceList()) {
                        if (12 == organization.getServiceId()) {
                            getHelper().getOrganizationsDao().delete(organization);
                        }
                    }
                    // Each entry must carry default, user_status, organization_id and
                    // organization_name; JsonObject.get returns null for a missing key and the
                    // getAs call then throws. Every entry flagged default is saved as the default
                    // id, so with several the last one wins.
                    while (i < organizations.size()) {
                        JsonObject asJsonObject = organizations.get(i).getAsJsonObject();
                        Organization organization = new Organization();
                        organization.setDefault(asJsonObject.get("default").getAsBoolean());
                        organization.setUserStatus(asJsonObject.get("user_status").getAsString());
                        organization.setOrganizationID(asJsonObject.get("organization_id").getAsLong());
                        organization.setOrganizationName(asJsonObject.get("organization_name").getAsString());
                        organization.setServiceId(12);
                        organization.save(getHelper());
                        if (organization.isDefault()) {
                            new SettingsUtil(getApplicationContext()).saveDefaultBiginOrganizationID(organization.org_id);
                        }
                        i++;
                    }
                }
            }

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    protected Campaign getCampaignForId(int id) {
        return getHelper().getCampaignDao().queryForId(id);
    }

    /**
     * Equality on rid; with duplicates the first row returned is used, and no match gives null.
     */
    protected Campaign getCampaignForRId(String rid) {
        List<Campaign> campaigns = getHelper().getCampaignDao().queryForEq("rid", rid);
        if (campaigns.size() > 0) {
            return campaigns.get(0);
        }
        return null;
    }

    protected List<Campaign> getCampaignsList(String searchText) {
        List<Campaign> arrayList = new ArrayList();
        try {
            QueryBuilder queryBuilder = getHelper().getCampaignDao().queryBuilder();
            // The text is wrapped in % for a substring match. Any % or _ inside searchText also act
            // as wildcards.
            queryBuilder.where().like("name", "%" + searchText + "%");
            return getHelper().getCampaignDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    protected long getContactCounts() {
        // countOf counts every contact row, synced or not.
        return getContactDao().countOf();
    }

    /**
     * Example: fieldId F and cid 7 return the custom-field row for F joined to contact 7; the join
     * follows the foreign link between the two tables, and only the first match is returned. A SQL
     * failure or no match gives null.
     */
    protected ContactCustomField getContactCustomField(String fieldId, int cid) {
        try {
            QueryBuilder<ContactCustomField, Integer> queryBuilder = getHelper().getContactCustomFieldDao().queryBuilder();
            queryBuilder.where().eq("fieldId", fieldId);
            QueryBuilder<Contact, Integer> queryBuilder2 = getHelper().getContactDao().queryBuilder();
            queryBuilder2.where().eq("cid", cid);
            List<ContactCustomField> cFList = queryBuilder.join(queryBuilder2).query();
            Log.d("getCustomField", "cFList :: " + cFList.size());
            if (cFList.size() > 0) {
                return cFList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected RuntimeExceptionDao<Contact, Integer> getContactDao() {
        return this.contactDao;
    }

    /**
     * queryForFieldValues matches cid exactly; the contact found is refreshed and decrypted
     * through refreshContact before it is returned, and an unknown id gives null.
     */
    protected Contact getContactForId(int id) {
        Contact contactList;
        HashMap<String, Object> contactMap = new HashMap<>();
        contactMap.put("cid", id);
        List<Contact> returnedContact = getContactDao().queryForFieldValues(contactMap);
        if (returnedContact.size() > 0) {
            contactList = returnedContact.get(0);
        } else {
            contactList = null;
        }
        if (contactList != null) {
            refreshContact(contactList);
        }
        return contactList;
    }

    /**
     * Rows come back sorted by contactName ascending in SQL, and a failed query gives an empty
     * list. Each non-null row is then refreshed, so the cost grows with the number of contacts and
     * their linked rows.
     */
    protected List<Contact> getContactList() {
        List<Contact> contactList = new ArrayList();
        try {
            contactList = getContactDao().query(getHelper().getContactDao().queryBuilder().orderBy("contactName", true).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Contact contact : contactList) {
            if (contact != null) {
                refreshContact(contact);
            }
        }
        return contactList;
    }

    /**
     * Builds the owner string for a contact from the ids of the logged-in accounts that match its
     * sync targets; a null accountUtil is replaced by a new one, and the result is empty when
     * nothing matches.
     */
    protected String getContactOwner(AccountUtil accountUtil, Contact contact) {
        if (accountUtil == null) {
            accountUtil = new AccountUtil(this);
        }
        // Four groups come from the contact's type fields: CRM type 1 or 2 or any of the three
        // service flags; CRM type 11 or 12; SF CRM type 1 or 2; and platform type 1 or 2. One
        // contact can fall in several groups.
        boolean isZoho = contact.getCRMType() == 2 || contact.getCRMType() == 1 || contact.isContactManager()
                || contact.isZohoContacts() || contact.isBigin();
        boolean isSalesforce = contact.getSFCRMType() == 1 || contact.getSFCRMType() == 2;
        boolean isChinaZoho = contact.getCRMType() == 11 || contact.getCRMType() == 12;
        boolean isCrmPlatform = contact.getCRMPlatformType() == 2 || contact.getCRMPlatformType() == 1;
        String emailId;
        // The first account's id serves both the first and second groups; for a second-group
        // contact the second account's id, when that account is logged in, replaces it.
        if (accountUtil.isLoggedIn("zoho") && (isZoho || isChinaZoho)) {
            emailId = accountUtil.getUserId("zoho");
        } else {
            emailId = "";
        }
        if (accountUtil.isLoggedIn("chinazoho") && isChinaZoho) {
            emailId = accountUtil.getUserId("chinazoho");
        }
        // Example: a contact with CRM type 1 and SF CRM type 2, with both accounts logged in, gets
        // idA + "," + idB. If the SF account's id is empty, the id collected so far is returned
        // unchanged.
        if (accountUtil.isLoggedIn("salesforce") && isSalesforce) {
            if (TextUtils.isEmpty(accountUtil.getUserId("salesforce"))) {
                return emailId;
            }
            if (TextUtils.isEmpty(emailId)) {
                emailId = accountUtil.getUserId("salesforce");
            } else {
                emailId = emailId + "," + accountUtil.getUserId("salesforce");
            }
        }
        // A logged-in platform match returns that id alone and drops anything collected above.
        if (accountUtil.isLoggedIn("crmplatform") && isCrmPlatform) {
            return accountUtil.getUserId("crmplatform");
        }
        return emailId;
    }

    protected List<CustomField> getCustomField() {
        List<CustomField> cFList = new ArrayList();
        try {
            // customField true across every module; any exception gives an empty list.
            cFList = getHelper().getCustomFieldDao().queryForEq("customField", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getCustomField", "cFList :: " + cFList.size());
        return cFList;
    }

    protected List<CustomField> getCustomFieldForContact(int service) {
        try {
            QueryBuilder<CustomField, Integer> queryBuilder = getHelper().getCustomFieldDao().queryBuilder();
            // Adds the fieldShow filter to the module query of getCustomField(int), so hidden
            // fields are left out; a SQL failure yields null rather than an empty list.
            queryBuilder.where().eq("customField", true).and().eq("fieldShow", true).and().eq("module", service);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected CustomField getCustomFieldForFieldId(String fieldId) {
        List<CustomField> cFList = new ArrayList();
        try {
            // Equality on fieldId; the first match is returned and an exception or no match gives
            // null.
            cFList = getHelper().getCustomFieldDao().queryForEq("fieldId", fieldId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getCustomField", "cFList :: " + cFList.size());
        if (cFList.size() > 0) {
            return cFList.get(0);
        }
        return null;
    }

    /**
     * Only the first selected row for orgId is returned; none selected or a failed query gives
     * null.
     */
    protected Industry getDefaultIndustry(Long orgId) {
        List<Industry> indList = null;
        try {
            QueryBuilder<Industry, Integer> queryBuilder = getHelper().getIndustryDao().queryBuilder();
            queryBuilder.where().eq("isSelected", true).and().eq("orgId", orgId);
            indList = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (indList == null || indList.isEmpty()) {
            return null;
        }
        return indList.get(0);
    }

    /**
     * isLead chooses which flag column the filter uses; a null isLead throws NullPointerException
     * when it is unboxed in the if.
     */
    protected LeadSource getDefaultLeadSource(Long orgId, Boolean isLead) {
        List<LeadSource> sources = null;
        try {
            QueryBuilder<LeadSource, Integer> queryBuilder = getHelper().getLeadSourceDao().queryBuilder();
            Where<LeadSource, Integer> where = queryBuilder.where();
            if (isLead) {
                where.eq("isSelected", true);
            } else {
                where.eq("isSelectedForContacts", true);
            }
            where.and().eq("orgId", orgId);
            sources = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        return sources.get(0);
    }

    /**
     * Same shape as the industry lookup: first selected status for orgId, or null when none or the
     * query fails.
     */
    protected LeadStatus getDefaultLeadStatus(Long orgId) {
        List<LeadStatus> statusList = null;
        try {
            QueryBuilder<LeadStatus, Integer> queryBuilder = getHelper().getLeadStatusDao().queryBuilder();
            queryBuilder.where().eq("isSelected", true).and().eq("orgId", orgId);
            statusList = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (statusList == null || statusList.isEmpty()) {
            return null;
        }
        return statusList.get(0);
    }

    /**
     * Fetches field metadata for serviceName in org_id and stores only the fields whose api name
     * is in neededValues. Example: neededValues [Lead_Status] updates lead statuses and skips a
     * returned Lead_Source. The listener hears onFieldsListLoaded after the whole response is
     * processed, or onLoadingFailed on failure.
     */
    protected void getDefaultValuesForField(final Long org_id, final String serviceName, final List<String> neededValues, final FieldListLoader listener) {
        CardScanSyncSDK.Companion.getInstance(this).getLeadSourcesOrStatus(org_id, serviceName, new APICustomFieldListener() {

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(APICustomFieldResponse response) {
                for (APICustomField apiFields : response.getFields()) {
                    if (neededValues.contains(apiFields.getApi_name())) {
                        String apiName = apiFields.getApi_name();
                        // A string switch throws on a null api name, but only names already found
                        // in neededValues reach it; names other than the three cases are ignored.
                        switch (apiName) {
                            case "Lead_Source":
                                ActionBarContactsActivity.storeLeadSourceFieldData(ActionBarContactsActivity.this, org_id, apiFields, serviceName);
                                break;
                            case "Lead_Status":
                                ActionBarContactsActivity.storeLeadStatusFieldData(ActionBarContactsActivity.this, org_id, apiFields);
                                break;
                            case "Industry":
                                ActionBarContactsActivity.storeIndustryFieldData(ActionBarContactsActivity.this, org_id, apiFields);
                                break;
                        }
                    }
                }
                listener.onFieldsListLoaded();
            }

            public void onFailure(int errorCode, String errorMessage) {
                listener.onLoadingFailed(errorCode, errorMessage);
            }
        });
    }

    protected int getDisplayWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in pixels of the default display, read through the window manager.
        return displayMetrics.widthPixels;
    }

    /**
     * Opens the helper on first use and reuses it afterwards; onDestroy releases it and resets the
     * field, so a call after that opens a fresh one.
     */
    protected DatabaseHelper getHelper() {
        if (this.helper == null) {
            this.helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return this.helper;
    }

    /**
     * Every stored industry of orgId; a SQL failure gives null, so callers must check for null.
     */
    protected List<Industry> getIndustries(Long orgId) {
        try {
            QueryBuilder<Industry, Integer> queryBuilder = getHelper().getIndustryDao().queryBuilder();
            queryBuilder.where().eq("orgId", orgId);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Looks up by option name across every organisation and returns the first match, so when two
     * organisations store the same name the result depends on query order. Failure or no match
     * gives null.
     */
    protected Industry getIndustry(String optionName) {
        List<Industry> indList = null;
        try {
            QueryBuilder<Industry, Integer> queryBuilder = getHelper().getIndustryDao().queryBuilder();
            queryBuilder.where().eq("optionName", optionName);
            indList = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (indList == null || indList.isEmpty()) {
            return null;
        }
        return indList.get(0);
    }

    /**
     * Fetches the field list for org_id and serviceName, stores only the first field whose api
     * name is Industry, then tells the listener loading finished; a failure goes to
     * onLoadingFailed.
     */
    protected void getIndustryData(final Long org_id, final String serviceName, final FieldListLoader listener) {
        CardScanSyncSDK.Companion.getInstance(this).getIndustryList(org_id, serviceName, new APICustomFieldListener() {

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(APICustomFieldResponse response) {
                if (response == null || response.getFields() == null) {
                    return;
                }
                for (APICustomField apiFields : response.getFields()) {
                    if (apiFields.getApi_name() != null) {
                        if (apiFields.getApi_name().equals("Industry")) {
                            storeIndustryFieldData(ActionBarContactsActivity.this, org_id, apiFields);
                            break;
                        }
                    }
                }
                listener.onFieldsListLoaded();
            }

            public void onFailure(int errorCode, String errorMessage) {
                listener.onLoadingFailed(errorCode, errorMessage);
            }
        });
    }

    Industry getIndustryForId(int id) {
        return getHelper().getIndustryDao().queryForId(id);
    }

    /**
     * Inserts a LeadOwner for each returned user whose rid is not stored yet; users already stored
     * keep their saved name, email, role and status. Profile and role names are copied only when
     * the user carries them.
     */
    protected void getLeadOwnerData(Long orgId, final FieldListLoader listener) {
        CardScanSyncSDK.Companion.getInstance(this).getLeadOwners(orgId, new APICrmUsersListener() {
            public void onSuccess(APICrmUserResponse response) {
                if (response != null && response.getUsers() != null) {
                    for (APICrmUser apiLead : response.getUsers()) {
                        if (ActionBarContactsActivity.findLeadOwnerByRid(ActionBarContactsActivity.this, apiLead.getId()) == null) {
                            LeadOwner leadOwner = new LeadOwner();
                            leadOwner.setConfirm(apiLead.getConfirm());
                            leadOwner.setEmail(apiLead.getEmail());
                            leadOwner.setRid(apiLead.getId());
                            leadOwner.setName(apiLead.getFull_name());
                            if (apiLead.getProfile() != null) {
                                leadOwner.setProfile(apiLead.getProfile().getName());
                            }
                            if (apiLead.getRole() != null) {
                                leadOwner.setRole(apiLead.getRole().getName());
                            }
                            leadOwner.setStatus(apiLead.getStatus());
                            leadOwner.save(getHelper());
                        }
                    }
                    listener.onFieldsListLoaded();
                }
            }

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onFailure(int errorCode, String errorMessage) {
                listener.onLoadingFailed(errorCode, errorMessage);
            }
        });
    }

    LeadOwner getLeadOwnerForId(int id) {
        return getHelper().getLeadOwnerDao().queryForId(id);
    }

    /**
     * First lead source with that option name across every organisation, whatever its selected
     * flags; failure or no match gives null.
     */
    protected LeadSource getLeadSource(String optionName) {
        List<LeadSource> sources = null;
        try {
            QueryBuilder<LeadSource, Integer> queryBuilder = getHelper().getLeadSourceDao().queryBuilder();
            queryBuilder.where().eq("optionName", optionName);
            sources = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        return sources.get(0);
    }

    /**
     * Stores only the first field whose api name is Lead_Source, then notifies the listener. Each
     * field's api name must be non-null, since equals is called on it.
     */
    protected void getLeadSourceData(final Long org_id, final String serviceName, final FieldListLoader listener) {
        CardScanSyncSDK.Companion.getInstance(this).getLeadSourcesOrStatus(org_id, serviceName, new APICustomFieldListener() {

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(APICustomFieldResponse response) {
                for (APICustomField lead_source : response.getFields()) {
                    if (lead_source.getApi_name().equals("Lead_Source")) {
                        storeLeadSourceFieldData(ActionBarContactsActivity.this, org_id, lead_source, serviceName);
                        break;
                    }
                }
                listener.onFieldsListLoaded();
            }

            public void onFailure(int errorCode, String errorMessage) {
                listener.onLoadingFailed(errorCode, errorMessage);
            }
        });
    }

    LeadSource getLeadSourceForId(int id) {
        return getHelper().getLeadSourceDao().queryForId(id);
    }

    /**
     * First lead status with that option name across every organisation; failure or no match gives
     * null.
     */
    protected LeadStatus getLeadStatus(String optionName) {
        List<LeadStatus> statusList = null;
        try {
            QueryBuilder<LeadStatus, Integer> queryBuilder = getHelper().getLeadStatusDao().queryBuilder();
            queryBuilder.where().eq("optionName", optionName);
            statusList = queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving selected lead status : " + e.getMessage());
        }
        if (statusList == null || statusList.isEmpty()) {
            return null;
        }
        return statusList.get(0);
    }

    /**
     * Uses the same SDK call as getLeadSourceData but stores only the first Lead_Status field;
     * serviceName only shapes the fetch, since the status store keeps one selected flag.
     */
    protected void getLeadStatusData(final Long orgId, final String serviceName, final FieldListLoader listener) {
        CardScanSyncSDK.Companion.getInstance(this).getLeadSourcesOrStatus(orgId, serviceName, new APICustomFieldListener() {

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(APICustomFieldResponse element) {
                for (APICustomField field : element.getFields()) {
                    if (field.getApi_name().equals("Lead_Status")) {
                        ActionBarContactsActivity.storeLeadStatusFieldData(ActionBarContactsActivity.this, orgId, field);
                        break;
                    }
                }
                listener.onFieldsListLoaded();
            }

            public void onFailure(int errorCode, String errorMessage) {
                listener.onLoadingFailed(errorCode, errorMessage);
            }
        });
    }

    LeadStatus getLeadStatusForId(int id) {
        return getHelper().getLeadStatusDao().queryForId(id);
    }

    /**
     * Maps service codes 1 to 12 to their names; any other code, 0 and -1 included, gives null.
     * Example: 7 gives PHONE_CONTACT.
     */
    protected String getNameForService(int serviceType) {
        switch (serviceType) {
            case 1:
                return "ZOHOCRM_LEAD";
            case 2:
                return "ZOHOCRM_CONTACT";
            case 3:
                return "ZOHOCONTACTMANAGER";
            case 4:
                return "ZOHOCONTACTS";
            case 5:
                return "SALESFORCECRM_LEAD";
            case 6:
                return "SALESFORCECRM_CONTACT";
            case 7:
                return "PHONE_CONTACT";
            case 8:
                return "CRM_PLATFORM_CRM_LEAD";
            case 9:
                return "CRM_PLATFORM_CRM_CONTACT";
            case 10:
                return "ZOHO_CHINA_CRM_LEAD";
            case 11:
                return "ZOHO_CHINA_CRM_CONTACT";
            case 12:
                return "ZOHO_BIGIN";
            default:
                return null;
        }
    }

    protected Note getNoteForId(int id) {
        return getHelper().getNoteDao().queryForId(id);
    }

    /**
     * Loads the contact through getContactForId, which also refreshes it, then decrypts each note
     * and keeps those not flagged deleted. An unknown contact id gives an empty list.
     */
    protected List<Note> getNoteListForId(int contactId) {
        List<Note> noteList = new ArrayList();
        Contact contact = getContactForId(contactId);
        if (contact != null) {
            for (Note note : contact.getNotes()) {
                note.decryptRequiredField(this);
                if (!note.isDeleted()) {
                    noteList.add(note);
                }
            }
        }
        return noteList;
    }

    /**
     * The values are matched against the Note id column. Each note is decrypted before the deleted
     * check, and a SQL failure returns an empty list.
     */
    protected List<Note> getNoteListForIds(ArrayList<Integer> cidList) {
        List<Note> noteList = new ArrayList();
        try {
            QueryBuilder<Note, Integer> queryBuilder = getHelper().getNoteDao().queryBuilder();
            queryBuilder.where().in("id", cidList);
            for (Note note : getHelper().getNoteDao().query(queryBuilder.prepare())) {
                note.decryptRequiredField(this);
                if (!note.isDeleted()) {
                    noteList.add(note);
                }
            }
            return noteList;
        } catch (SQLException unused) {
            Log.d("Notelist", "fetching notes error ");
            return noteList;
        }
    }

    /**
     * Replaces the stored service 1 organisations with the server list. The default id is saved
     * only when the server returns exactly one organisation and it is flagged default, and that
     * case also starts a custom-field check over every module.
     */
    public void getOrganizationDetails() {
        CardScanSyncSDK.Companion.getInstance(this).getOrganizationListForCRM(new APIOrganizationResponseListener() {

            public void onSuccess(APIOrganizationResponse response) {
                if (response != null) {
                    JsonArray organizations = response.getOrganizations();
                    for (Organization organization : getOrganizationSourceList()) {
                        if (1 == organization.getServiceId()) {
                            getHelper().getOrganizationsDao().delete(organization);
                        }
                    }
                    if (organizations != null) {
                        boolean isOnlyOrganization = organizations.size() == 1;
                        int i = 0;
                        while (i < organizations.size()) {
                            JsonObject asJsonObject = organizations.get(i).getAsJsonObject();
                            Organization organization = new Organization();
                            organization.setDefault(asJsonObject.get("default").getAsBoolean());
                            organization.setUserStatus(asJsonObject.get("user_status").getAsString());
                            organization.setOrganizationID(asJsonObject.get("organization_id").getAsLong());
                            organization.setOrganizationName(asJsonObject.get("organization_name").getAsString());
                            organization.setServiceId(1);
                            organization.save(getHelper());
                            if (organization.isDefault() && isOnlyOrganization) {
                                new SettingsUtil(getApplicationContext()).saveDefaultOrganizationID(organization.org_id);
                                // Called with request code -1, service type -1 and no listener, so
                                // the check reports nothing back; when a fetch finds fields it can
                                // only end by offering the custom-field alert. With a single
                                // organisation this runs at most once.
                                checkForCustomFields(-1, -1, null);
                            }
                            i++;
                        }
                    }
                }
            }

            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Returns the stored name only when exactly one row has that org_id; zero rows, duplicate rows
     * or a SQL failure all give the literal Organization.
     */
    protected String getOrganizationName(long orgId) {
        try {
            QueryBuilder<Organization, Integer> queryBuilder = getHelper().getOrganizationsDao().queryBuilder();
            queryBuilder.where().eq("org_id", Long.valueOf(orgId));
            List<Organization> organizationList = queryBuilder.query();
            if (organizationList.size() == 1) {
                return organizationList.get(0).org_name;
            }
        } catch (SQLException e) {
            com.zoho.zlog.Log.logException(e);
        }
        return "Organization";
    }

    /**
     * isNotEqual true returns the organisations of every other service, false those of serviceId
     * itself; a SQL failure gives an empty list.
     */
    protected ArrayList<Organization> getOrganizationSourceList(int serviceId, boolean isNotEqual) {
        ArrayList<Organization> arrayList = new ArrayList();
        try {
            QueryBuilder queryBuilder = getHelper().getOrganizationsDao().queryBuilder();
            if (isNotEqual) {
                queryBuilder.where().ne("serviceId", Integer.valueOf(serviceId));
            } else {
                queryBuilder.where().eq("serviceId", Integer.valueOf(serviceId));
            }
            return (ArrayList) queryBuilder.query();
        } catch (SQLException e) {
            com.zoho.zlog.Log.logException(e);
            return arrayList;
        }
    }

    /**
     * Contacts with synced false, each refreshed; the order is whatever the database returns,
     * unlike getSyncContactList which sorts.
     */
    protected List<Contact> getPendingSyncContactList() {
        HashMap<String, Object> contactMap = new HashMap<>();
        contactMap.put("synced", Boolean.valueOf(false));
        List<Contact> contactList = getContactDao().queryForFieldValues(contactMap);
        for (Contact contact : contactList) {
            if (contact != null) {
                refreshContact(contact);
            }
        }
        return contactList;
    }

    /**
     * Options linked to a field through customFieldId; processCFSuccessResponse deletes and
     * rebuilds them whenever it syncs that field. Any exception gives an empty list.
     */
    protected List<PickListOption> getPickListOptionList(String fieldId) {
        List<PickListOption> cFList = new ArrayList();
        try {
            cFList = getHelper().getPickListOptionDao().queryForEq("customFieldId", fieldId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getPickListOptionList", "cFList :: " + cFList.size());
        return cFList;
    }

    /**
     * Every lead source of orgId; a SQL failure gives null.
     */
    protected List<LeadSource> getSourceList(Long orgId) {
        try {
            QueryBuilder<LeadSource, Integer> queryBuilder = getHelper().getLeadSourceDao().queryBuilder();
            queryBuilder.where().eq("orgId", orgId);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Every lead status of orgId; a SQL failure is logged and gives null.
     */
    protected List<LeadStatus> getStatusList(Long orgId) {
        try {
            QueryBuilder<LeadStatus, Integer> queryBuilder = getHelper().getLeadStatusDao().queryBuilder();
            queryBuilder.where().eq("orgId", orgId);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.d("LeadStatus", "catch of retrieving lead status : " + e.getMessage());
            return null;
        }
    }

    /**
     * Synced contacts, each refreshed, then sorted in memory with ContactSortHelper.
     */
    protected List<Contact> getSyncContactList() {
        HashMap<String, Object> contactMap = new HashMap<>();
        contactMap.put("synced", Boolean.valueOf(true));
        List<Contact> contactList = getContactDao().queryForFieldValues(contactMap);
        for (Contact contact : contactList) {
            if (contact != null) {
                refreshContact(contact);
            }
        }
        Collections.sort(contactList, new ContactSortHelper());
        return contactList;
    }

    /**
     * Matches synced true and contactOwner equal to hasOwner exactly, so an owner string that
     * joins two ids with a comma, as getContactOwner can build, only matches rows stored with that
     * same joined string.
     */
    protected List<Contact> getSyncContactListForId(String hasOwner) {
        HashMap<String, Object> contactMap = new HashMap<>();
        contactMap.put("synced", Boolean.valueOf(true));
        contactMap.put("contactOwner", hasOwner);
        List<Contact> contactList = getContactDao().queryForFieldValues(contactMap);
        for (Contact contact : contactList) {
            if (contact != null) {
                refreshContact(contact);
            }
        }
        return contactList;
    }

    /**
     * Keeps the contact's tasks not flagged deleted; a contact must exist for contactId.
     */
    protected List<Task> getTaskListForId(int contactId) {
        List<Task> taskList = new ArrayList();
        for (Task task : getContactForId(contactId).getTasks()) {
            if (!task.isDeleted()) {
                taskList.add(task);
            }
        }
        return taskList;
    }

    protected Template getTemplateForId(int id) {
        try {
            return getHelper().getTemplatesDao().queryForId(id);
        } catch (RuntimeException e) { // the DAO wraps SQLException
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches the templateId column, not the row id; the first match is returned, or null when
     * there is none.
     */
    protected Template getTemplateForRId(String rid) {
        List<Template> templates = null;
        try {
            templates = getHelper().getTemplatesDao().queryForEq("templateId", rid);
        } catch (RuntimeException e) { // the DAO wraps SQLException
            e.printStackTrace();
        }
        if (templates.size() > 0) {
            return templates.get(0);
        }
        return null;
    }

    /**
     * Every template row; a runtime failure from the DAO gives an empty list.
     */
    protected List<Template> getTemplateList() {
        List<Template> templateList = new ArrayList();
        try {
            return getHelper().getTemplatesDao().queryForAll();
        } catch (RuntimeException e) { // the DAO wraps SQLException
            e.printStackTrace();
            return templateList;
        }
    }

    /**
     * Hides the fragment tagged {@code tag}, if present, with the given animations. It does
     * nothing while the activity is finishing or when the tag is empty.
     */
    protected void hideFragment(String tag, int enterAnim, int exitAnim) {
        if (isFinishing() || TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
            // Runs the hide now rather than at a later frame, so the fragment is hidden when this
            // returns.
            supportFragmentManager.executePendingTransactions();
        }
    }

    /**
     * stop is handed the wait flag before the return flag is set.
     */
    protected void hideLoading(boolean wait) {
        LoadingProgressActivity.stop(wait);
        this.isReturnFromLoading = true;
    }

    /**
     * Example: companies [null, name "", name "X"] give false; an empty list or only nameless
     * entries give true. The loop continues after a match but nothing resets the flag to true.
     */
    protected boolean isCompanyEmpty(Contact contact) {
        boolean isCompanyEmpty = true;
        List<Company> companyList = contact.getCompany();
        for (int i = 0; i < companyList.size(); i++) {
            Company company = companyList.get(i);
            if (!(company == null || TextUtils.isEmpty(company.getName()))) {
                isCompanyEmpty = false;
            }
        }
        return isCompanyEmpty;
    }

    /**
     * The _ID of each data row of the given MIME type (email, phone) of a raw contact in the phone's address book,
     * in insertion order, so that an update can match one stored value's own row. A failed query throws to the caller.
     */
    protected List<Long> dataRowIds(String rawContactId, String mimeType) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{rawContactId, mimeType}, ContactsContract.Data._ID);
        // Sorting by _ID gives ascending row ids. A null cursor gives an empty list, and the
        // finally block closes the cursor even if reading throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext())
                    ids.add(cursor.getLong(0));
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * A connecting network counts as online too; no active network gives false.
     */
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, then the contact DAO is taken from the helper, opening it if
        // needed.
        super.onCreate(savedInstanceState);
        this.contactDao = getHelper().getContactDataDao();
    }

    @Override
    protected void onDestroy() {
        // Releases only when a helper was acquired and then nulls the field, so a later getHelper
        // reopens instead of reusing a released helper.
        super.onDestroy();
        if (this.helper != null) {
            OpenHelperManager.releaseHelper();
            this.helper = null;
        }
    }

    /**
     * Writes the server's custom-field list for one module into local tables and reports success
     * through cfFetchListener once at the end. A missing or empty field list clears every stored
     * field of the module and reports success straight away.
     */
    protected void processCFSuccessResponse(int service, APICustomFieldResponse response, CustomFieldsFetchListener cfFetchListener) {
        if (response == null || response.getFields() == null || response.getFields().length <= 0) {
            Log.d("LOG_CUSTOM_FIELD", "No custom fields available for type: " + service);
            clearCustomFieldsForType(service);
            cfFetchListener.onCFRetrieveSuccess(service);
            return;
        }
        Log.d("LOG_CUSTOM_FIELD", "Processing custom fields for type: " + service + ". Total fields: " + response.getFields().length);
        List<CustomField> currentlyMappedFields = getCustomField(service);
        List<String> currentlyMappedFieldIds = new ArrayList();
        for (CustomField customField : currentlyMappedFields) {
            currentlyMappedFieldIds.add(customField.getFieldId());
        }
        List<String> response_ids = new ArrayList();
        for (APICustomField apiCustomField : response.getFields()) {
            response_ids.add(apiCustomField.getId());
        }
        // What remains are ids stored for this module but absent from the response. Example:
        // stored [A, B, C] and response [B, C, D] leave [A], whose row is deleted; B and C are
        // updated below and D is created.
        currentlyMappedFieldIds.removeAll(response_ids);
        for (String deletedFieldId : currentlyMappedFieldIds) {
            getCustomFieldForFieldId(deletedFieldId).delete(getHelper());
        }
        APICustomField[] response_fields = response.getFields();
        for (APICustomField apiCustomField2 : response_fields) {
            // Only these fifteen data types are stored, compared case-insensitively. A field with
            // any other type or no type is neither saved nor updated, and a row already stored for
            // it stays unless its id was dropped above.
            if (apiCustomField2.getData_type() != null && (apiCustomField2.getData_type().equalsIgnoreCase("multiselectpicklist") || apiCustomField2.getData_type().equalsIgnoreCase("datetime") || apiCustomField2.getData_type().equalsIgnoreCase("date") || apiCustomField2.getData_type().equalsIgnoreCase("lookup") || apiCustomField2.getData_type().equalsIgnoreCase("boolean") || apiCustomField2.getData_type().equalsIgnoreCase("picklist") || apiCustomField2.getData_type().equalsIgnoreCase("textarea") || apiCustomField2.getData_type().equalsIgnoreCase("text") || apiCustomField2.getData_type().equalsIgnoreCase("email") || apiCustomField2.getData_type().equalsIgnoreCase("website") || apiCustomField2.getData_type().equalsIgnoreCase("phone") || apiCustomField2.getData_type().equalsIgnoreCase("integer") || apiCustomField2.getData_type().equalsIgnoreCase("bigint") || apiCustomField2.getData_type().equalsIgnoreCase("currency") || apiCustomField2.getData_type().equalsIgnoreCase("double"))) {
                CustomField customField2 = null;
                // For a known field the old pick-list options are deleted first, because the loop
                // below saves a fresh set from the response; without this, options would build up
                // on every sync.
                if (getCustomFieldForFieldId(apiCustomField2.getId()) != null) {
                    customField2 = getCustomFieldForFieldId(apiCustomField2.getId());
                    for (PickListOption _options : getPickListOptionList(customField2.getFieldId())) {
                        _options.delete(getHelper());
                    }
                }
                boolean isNew = false;
                if (customField2 == null) {
                    customField2 = new CustomField();
                    isNew = true;
                }
                customField2.setFieldName(apiCustomField2.getApi_name());
                customField2.setFieldColName(apiCustomField2.getColName());
                customField2.setCustomField(apiCustomField2.getCustom_field());
                customField2.setFieldMaxLength(apiCustomField2.getLength());
                customField2.setReadonly(apiCustomField2.getRead_only());
                customField2.setFieldId(apiCustomField2.getId());
                customField2.setFieldLabel(apiCustomField2.getField_label());
                customField2.setFieldType(apiCustomField2.getData_type());
                customField2.setRequired(apiCustomField2.getRequired());
                boolean isNewAddedCFAvailable = false;
                // Example: an existing shown field stays shown; a new required field is shown
                // unless settings list its id as unselected; a new optional field starts hidden;
                // an existing hidden field becomes shown only if it is required and not listed.
                if (!isNew && customField2.isFieldShow()) {
                    isNewAddedCFAvailable = true;
                }
                customField2.setFieldShow(isNewAddedCFAvailable || (apiCustomField2.getRequired() && !new SettingsUtil(this).isRequiredCustomFieldUnselected(apiCustomField2.getId())));
                customField2.setModule(service);
                String lookupModuleName = null;
                // The lookup module name is set only when both lookup and its module are present;
                // otherwise null is stored, replacing any earlier value.
                if (!(apiCustomField2.getLookup() == null || apiCustomField2.getLookup().getModule() == null)) {
                    lookupModuleName = apiCustomField2.getLookup().getModule().getApi_name();
                }
                customField2.setLookupModuleApiName(lookupModuleName);
                if ("lookup".equalsIgnoreCase(apiCustomField2.getData_type())) {
                    Log.d("LOG_CUSTOM_FIELD", "Lookup CF api_name=" + apiCustomField2.getApi_name() + ", lookupNull=" + (apiCustomField2.getLookup() == null) + ", moduleNull=" + (apiCustomField2.getLookup() == null || apiCustomField2.getLookup().getModule() == null) + ", lookupModuleApiName=" + lookupModuleName);
                }
                if (apiCustomField2.getPick_list_values() != null && apiCustomField2.getPick_list_values().length > 0) {
                    List<PickListOption> _optionsList = new ArrayList();
                    for (APIPickListValue apiPickListValue : apiCustomField2.getPick_list_values()) {
                        String type = apiPickListValue.getType();
                        // getClass dereferences type, so a pick-list value without a type throws
                        // NullPointerException here, before contentEquals is reached.
                        type.getClass();

                        // Only values whose type is used are stored. Boolean.parseBoolean turns
                        // true in any letter case into true and any other text into false, while a
                        // missing or empty default leaves the option's own initial value.
                        if (type.contentEquals("used")) {
                            PickListOption _options = new PickListOption();
                            _options.setCustomFieldId(apiCustomField2.getId());
                            _options.setOptionName(apiPickListValue.getDisplay_value());
                            _options.setOptionValue(apiPickListValue.getActual_value());
                            if (!(apiPickListValue.getDefault() == null || apiPickListValue.getDefault().isEmpty())) {
                                _options.setOptionDefault(Boolean.parseBoolean(apiPickListValue.getDefault()));
                            }
                            _options.save(getHelper());
                            _optionsList.add(_options);
                        }
                    }
                    // Options are saved before the field itself. When no pick-list values come
                    // back, setPickOptionList is not called, and for an existing field the options
                    // deleted above stay deleted.
                    customField2.setPickOptionList(_optionsList);
                }
                // A new field is inserted with save and an existing one written with update; the
                // picklist logging reads the options just saved back from the table.
                if (isNew) {
                    Log.d("LOG_CUSTOM_FIELD", "Saving new custom field: Field Name : " + customField2.getFieldName() + ", Field Type : " + customField2.getFieldType() + ", lookupModuleApiName : " + customField2.getLookupModuleApiName() + " for type: " + service);
                    if (Objects.equals(customField2.getFieldType(), "picklist")) {
                        for (PickListOption option : getPickListOptionList(customField2.getFieldId())) {
                            Log.d("LOG_CUSTOM_FIELD", "Picklist Option : " + option.getOptionName() + ", isDefault : " + option.isOptionDefault());
                        }
                    }
                    customField2.save(getHelper());
                } else {
                    Log.d("LOG_CUSTOM_FIELD", "Updating existing custom field: " + customField2.getFieldName() + ", lookupModuleApiName : " + customField2.getLookupModuleApiName() + " for type: " + service);
                    if (Objects.equals(customField2.getFieldType(), "picklist")) {
                        for (PickListOption option2 : getPickListOptionList(customField2.getFieldId())) {
                            Log.d("LOG_CUSTOM_FIELD", "Picklist Option : " + option2.getOptionName() + ", isDefault : " + option2.isOptionDefault());
                        }
                    }
                    customField2.update(getHelper());
                }
            }
        }
        cfFetchListener.onCFRetrieveSuccess(service);
    }

    /**
     * Deletes every custom field of the module together with its pick-list options, so local
     * fields match an empty server list. A null list from a failed query is skipped.
     */
    private void clearCustomFieldsForType(int type) {
        List<CustomField> fields = getCustomField(type);
        if (fields != null && !fields.isEmpty()) {
            for (CustomField field : fields) {
                List<PickListOption> options = getPickListOptionList(field.getFieldId());
                for (PickListOption option : options) {
                    option.delete(getHelper());
                }
                field.delete(getHelper());
            }
            Log.d("LOG_CUSTOM_FIELD", "Removed stale custom fields for type: " + type);
        }
    }

    protected void putLowRatingScore() {
        // Stores score 1; putMediumRatingScore stores 2 through the same preference.
        PrefUtil.setRatingScore(this, 1);
    }

    protected void putMediumRatingScore() {
        PrefUtil.setRatingScore(this, 2);
    }

    /**
     * Fetches custom fields for one module and organisation. A successful reply, even a null one,
     * goes to processCFSuccessResponse, which stores it and then calls onCFRetrieveSuccess; a
     * failure is logged and goes straight to onCFRetrieveFailure.
     */
    protected void retrieveCustomFieldsList(final int service, long organizationID, final CustomFieldsFetchListener cfFetchListener) {
        Log.d("LOG_CUSTOM_FIELD", "Retreiving custom fields for type: " + service + " and org_id: " + organizationID);
        final long org_id = organizationID;
        CardScanSyncSDK.Companion.getInstance(this).getCustomFields(organizationID, service, new APICustomFieldListener() {
            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(@Nullable APICustomFieldResponse response) {
                Log.d("LOG_CUSTOM_FIELD", "Successfully retrieved custom fields for type: " + service + " and org_id: " + org_id);
                processCFSuccessResponse(service, response, cfFetchListener);
            }

            public void onFailure(int error, @Nullable String message) {
                Log.d("LOG_CUSTOM_FIELD", "Failed to retrieve custom fields for type: " + service + " and org_id: " + org_id + " with error code: " + error + " and message: " + message);
                cfFetchListener.onCFRetrieveFailure(error, message);
            }
        });
    }

    /**
     * Fetches organisations from one of two SDK endpoints: serviceType 12 uses one, every other
     * value the other. Stored organisations are replaced only when the server returns at least
     * one, and on success the listener gets the list of newly saved organisations, which can be
     * empty.
     */
    protected void retrieveOrganizationList(final int serviceType, final OrganizationListener orgListener) {
        final ArrayList<Organization> organizations = new ArrayList<>();
        final APIOrganizationResponseListener orgResponseListener = new APIOrganizationResponseListener() {
            public void onProgress(long progress, long contentLength, boolean done) {
            }

            public void onSuccess(APIOrganizationResponse response) {
                if (response != null) {
                    JsonArray organization = response.getOrganizations();
                    int currentOrgServiceId;
                    if (organization.size() > 0) {
                        for (Organization org : getOrganizationSourceList()) {
                            // The two checks collapse serviceType to 12 or 1: 0 becomes 1, and so
                            // does any other value except 12. Example: serviceType 2 deletes rows
                            // with service id 1, serviceType 12 deletes rows with service id 12.
                            currentOrgServiceId = serviceType;
                            if (currentOrgServiceId == 0) {
                                currentOrgServiceId = 1;
                            }
                            if (currentOrgServiceId != 12) {
                                currentOrgServiceId = 1;
                            }
                            if (currentOrgServiceId == org.getServiceId()) {
                                getHelper().getOrganizationsDao().delete(org);
                            }
                        }
                    }
                    for (int i = 0; i < organization.size(); i++) {
                        JsonObject jObj = organization.get(i).getAsJsonObject();
                        Organization organizationObj = new Organization();
                        organizationObj.setDefault(jObj.get("default").getAsBoolean());
                        organizationObj.setUserStatus(jObj.get("user_status").getAsString());
                        organizationObj.setOrganizationID(jObj.get("organization_id").getAsLong());
                        organizationObj.setOrganizationName(jObj.get("organization_name").getAsString());
                        // New rows get service id 12 for serviceType 12 and 1 for anything else,
                        // matching the rows deleted above.
                        if (serviceType != 12) {
                            currentOrgServiceId = 1;
                        } else {
                            currentOrgServiceId = serviceType;
                        }
                        organizationObj.setServiceId(currentOrgServiceId);
                        organizationObj.save(getHelper());
                        organizations.add(organizationObj);
                    }
                    orgListener.onOrgRetrieveSuccess(organizations, serviceType);
                    return;
                }
                orgListener.onOrgRetrieveSuccess(organizations, serviceType);
            }

            public void onFailure(int code, String message) {
                Log.d("Organization Error", String.valueOf(code));
                orgListener.onOrgRetrieveFailure(code, message);
            }
        };
        if (serviceType == 12) {
            CardScanSyncSDK.Companion.getInstance(this).getOrganizationListForBIGIN(orgResponseListener);
        } else {
            CardScanSyncSDK.Companion.getInstance(this).getOrganizationListForCRM(orgResponseListener);
        }
    }

    /**
     * Marks the contact for the chosen sync target and logs the choice. Lead and contact codes
     * swap in the stored type: serviceType 2 stores CRM type 1 and 1 stores 2; 6 stores SF type 1
     * and 5 stores 2; 9 stores platform type 1 and 8 stores 2; 10 stores CRM type 12 and 11 stores
     * 11. Code 4 sets its flag yet returns false, code 12 sets its flag without logging, and any
     * unknown code changes nothing and returns false.
     */
    protected boolean setCRMType(Contact contact, int serviceType) {
        if (serviceType == 2) {
            contact.setCRMType(1);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHO", "CRM_CONTACT", "SELECTED");
            return true;
        } else if (serviceType == 1) {
            contact.setCRMType(2);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHO", "CRM_LEAD", "SELECTED");
            return true;
        } else if (serviceType == 3) {
            contact.setContactManager(true);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHO", "CONTACTMANAGER", "SELECTED");
            return true;
        } else if (serviceType == 6) {
            contact.setSFCRMType(1);
            Analytics.logEvent("SyncServicesScreen", "SAVETOSALESFORCE", "SFCRM_CONTACT", "SELECTED");
            return true;
        } else if (serviceType == 5) {
            contact.setSFCRMType(2);
            Analytics.logEvent("SyncServicesScreen", "SAVETOSALESFORCE", "SFCRM_LEAD", "SELECTED");
            return true;
        } else if (serviceType == 4) {
            contact.setZohoContacts(true);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHO", "ZOHOCONTACTS", "SELECTED");
            return false;
        } else if (serviceType == 9) {
            contact.setCRMPlatformType(1);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHOCRMPLATFORM", "CRM_CONTACT", "SELECTED");
            return true;
        } else if (serviceType == 8) {
            contact.setCRMPlatformType(2);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHOCRMPLATFORM", "CRM_LEAD", "SELECTED");
            return true;
        } else if (serviceType == 10) {
            contact.setCRMType(12);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHOCHINACRM", "CRM_LEAD", "SELECTED");
            return true;
        } else if (serviceType == 11) {
            contact.setCRMType(11);
            Analytics.logEvent("SyncServicesScreen", "SAVETOZOHOCHINACRM", "CRM_LEAD", "SELECTED");
            return true;
        } else if (serviceType != 12) {
            return false;
        } else {
            contact.setBigin(true);
            return true;
        }
    }

    /**
     * Undoes one target after a sync error: two of the four recognised strings set the CRM or
     * platform type to -1, the other two clear a boolean flag. Any other string changes nothing,
     * and type must be non-null.
     */
    protected void setCrmTypeOnError(Contact contact, String type) {
        if (type.equals("ZohoCRM")) {
            contact.setCRMType(-1);
        } else if (type.equals("ZohoContactManager")) {
            contact.setContactManager(false);
        } else if (type.equals("ZohoContact")) {
            contact.setZohoContacts(false);
        } else if (type.equals("CRMPlatform")) {
            contact.setCRMPlatformType(-1);
        }
    }

    /**
     * Decodes the file at path scaled for requireSize off the main thread, writes the decoded
     * bitmap back over the same path, then sets it on imageView in onPostExecute on the main
     * thread. If decoding fails thumbBm stays null and the view's image is cleared.
     */
    protected void setImageViewWithBitmap(final String path, final ImageView imageView, final int requireSize) {
        new AsyncTask<Void, Void, Void>() {
            Bitmap thumbBm = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    this.thumbBm = BitmapUtils.decodeUri(ActionBarContactsActivity.this, Uri.fromFile(new File(path)), requireSize);
                    new StorageUtils(ActionBarContactsActivity.this).writeBitmap(this.thumbBm, path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                imageView.setImageBitmap(this.thumbBm);
                super.onPostExecute(params);
            }
        }.execute(new Void[0]);
    }

    /**
     * Adds an account only for a real name: null, empty or No Account in any letter case adds
     * nothing. With an id the account carries it; without one it is marked new only when
     * isNewAccount is true, otherwise it is added with its name alone.
     */
    protected void setSFAcctId(Contact contact, String sfAccountName, String sfAccountId, boolean isNewAccount) {
        if (!(sfAccountName == null || TextUtils.isEmpty(sfAccountName) || sfAccountName.equalsIgnoreCase("No Account"))) {
            Account account = new Account(sfAccountName);
            if (sfAccountId == null || TextUtils.isEmpty(sfAccountId)) {
                if (isNewAccount) {
                    account.setNewSFAccount(true);
                }
            } else {
                account.setSFAccountId(sfAccountId);
            }
            contact.getAccount().add(account);
        }
    }

    /**
     * -1 omits the extra, leaving the list screen to pick its own service type; the slide
     * transition is applied right after starting the activity.
     */
    protected void showCustomFieldActivity(int serviceType, int requestCode) {
        Intent intent = new Intent(BCRApplication.Companion.getContext(), CustomFieldsListActivity.class);
        if (serviceType != -1) {
            intent.putExtra("defaultservicetype", serviceType);
        }
        startActivityForResult(intent, requestCode);
        slideFromRight();
    }

    /**
     * OK opens the custom-field screen without notifying the listener; Cancel reports whether
     * cfList holds a field that is both required and shown.
     */
    protected void showCustomFieldAlert(final List<CustomField> cfList, final int serviceType, final int requestCode, final CustomFieldCheckListener customFieldCheckListener) {
        new BCRAlert(this, "Custom Fields", "Custom Fields are available. Do you wish to add custom fields?", getResources().getString(R.string.ok_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
            public void onNo() {
                if (customFieldCheckListener != null) {
                    customFieldCheckListener.customFieldsPresent(ActionBarContactsActivity.hasRequiredCustomField(ActionBarContactsActivity.this, cfList));
                }
            }

            public void onYes() {
                showCustomFieldActivity(serviceType, requestCode);
            }
        });
    }

    /**
     * Uses plain commit, which throws IllegalStateException once the activity's state has been
     * saved, unlike the attach and hide helpers.
     */
    protected void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        if (!isFinishing() && fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnim, 0);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    /**
     * Shown as a dialog under the tag IAP Fragment, with bundle as its arguments and callback set
     * before show.
     */
    protected void showIAPFragment(PaidUtilCallback callback, Bundle bundle) {
        IAPFragment fragment = new IAPFragment();
        fragment.setCallback(callback);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "IAP Fragment");
    }

    /**
     * The static flag on LoadingProgressActivity is set before the start call, and the caption
     * travels as the caption extra.
     */
    protected void showLoading(Activity mApp, String caption) {
        Intent intent = new Intent(mApp, LoadingProgressActivity.class);
        intent.putExtra("caption", caption);
        LoadingProgressActivity.callToStartActivityMade = true;
        mApp.startActivity(intent);
        slideFromBottom();
    }

    protected void showRatingsActivity() {
        startActivity(new Intent(this, ZRatingActivity.class));
    }

    /**
     * Checks five permissions: the contacts toast shows when read or write contacts is missing;
     * the storage toast only when PhotoPicker reports that a legacy storage permission is still
     * required and that permission is missing; the camera toast when the camera is missing.
     */
    protected void showToast() {
        int permissionCAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int phonecontactpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writecontactpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionSTORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionSTORAGEDELETE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each missing group shows its own long toast, so up to three can queue.
        if (!(phonecontactpermission == PackageManager.PERMISSION_GRANTED && writecontactpermission == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, getResources().getString(R.string.contact_permission_alert), Toast.LENGTH_LONG).show();
        }
        boolean check_read_storage_permission = PhotoPicker.requiresLegacyReadPermission() && permissionSTORAGE != PackageManager.PERMISSION_GRANTED;
        boolean check_write_storage_permission = PhotoPicker.requiresLegacyWritePermission() && permissionSTORAGEDELETE != PackageManager.PERMISSION_GRANTED;
        if (check_read_storage_permission || check_write_storage_permission) {
            Toast.makeText(this, getResources().getString(R.string.storage_permission_alert), Toast.LENGTH_LONG).show();
        }
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.camera_permission_alert), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void slideFromBottom() {
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay);
    }

    @Override
    protected void slideFromRight() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void slideToBottom() {
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    @Override
    protected void slideToRight() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Writes the whole row through the DAO, so cf must already be stored with its id set.
     */
    protected void updateCustomField(CustomField cf) {
        getHelper().getCustomFieldDao().update(cf);
    }

    /**
     * Accepts one run of allowed local-part characters, a single @ and a domain of letters,
     * digits, dots and hyphens. No dot is needed after the @, so a@b passes, while a@b_c and a b@c
     * fail; a null email throws.
     */
    public boolean validateEmail(String email) {
        return Pattern.compile("^[a-zA-Z0-9_!#$%&'*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$").matcher(email).matches();
    }

    protected void zoomInAndSendToBottom() {
        overridePendingTransition(R.anim.scale_zoom_in, R.anim.slide_to_bottom);
    }

    protected void zoomOutAndBringFromBottom() {
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.scale_zoom_out);
    }

    /**
     * Same as the captioned overload but without the caption extra.
     */
    protected void showLoading(Activity mApp) {
        LoadingProgressActivity.callToStartActivityMade = true;
        mApp.startActivity(new Intent(mApp, LoadingProgressActivity.class));
        slideFromBottom();
    }

    protected void showIAPFragment(PaidUtilCallback callback) {
        IAPFragment fragment = new IAPFragment();
        fragment.setCallback(callback);
        fragment.show(getSupportFragmentManager(), "IAP Fragment");
    }

    /**
     * Only serviceType 6 reads the three account extras; for any other code the name stays null,
     * so the call adds nothing.
     */
    protected void setSFAcctId(Intent data, Contact contact, int serviceType) {
        String sfAccountName = null;
        boolean isNewSFAccount = false;
        String sfAccountId = null;
        if (serviceType == 6) {
            sfAccountName = data.getStringExtra("selectedsfaccountname");
            sfAccountId = data.getStringExtra("selectedsfaccountid");
            isNewSFAccount = data.getBooleanExtra("isnewsfaccount", false);
        }
        setSFAcctId(contact, sfAccountName, sfAccountId, isNewSFAccount);
    }

    /**
     * Custom fields of one module; a SQL failure returns null rather than an empty list.
     */
    protected List<CustomField> getCustomField(int service) {
        try {
            QueryBuilder<CustomField, Integer> queryBuilder = getHelper().getCustomFieldDao().queryBuilder();
            queryBuilder.where().eq("customField", true).and().eq("module", service);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every stored organisation whatever its service; a SQL failure gives an empty list.
     */
    protected ArrayList<Organization> getOrganizationSourceList() {
        ArrayList<Organization> arrayList = new ArrayList();
        try {
            return (ArrayList) getHelper().getOrganizationsDao().queryBuilder().query();
        } catch (SQLException e) {
            com.zoho.zlog.Log.logException(e);
            return arrayList;
        }
    }

    protected List<Campaign> getCampaignsList() {
        List<Campaign> campaignList = new ArrayList();
        // Every campaign row; RuntimeExceptionDao rethrows a database failure as a
        // RuntimeException, which is not caught here.
        return getHelper().getCampaignDao().queryForAll();
    }
}
