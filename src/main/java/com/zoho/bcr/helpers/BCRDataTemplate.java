/*
 * Connects the app's local contact database to the card-scan sync SDK by implementing its
 * DataTemplate. Each get* method loads a record by its local id and builds the API payload for it.
 * Each on* callback writes the server's answer back, storing server ids, saved-service lists and
 * synced flags. Service keys come from getServiceList, the services a contact is pushed to, and
 * getServiceListForCards, the services its images must reach. Those two lists tie the payloads and
 * callbacks together. onContactUpserted drives the rest of the sync by starting the image uploads,
 * the campaign association and the pushes of unsynced notes.
 */
package com.zoho.bcr.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.DataTemplate;
import com.zoho.cardscanner.sync.api.adapters.APIContactResourceAdapter;
import com.zoho.cardscanner.sync.api.models.APIContact;
import com.zoho.cardscanner.sync.api.models.APIContactAddress;
import com.zoho.cardscanner.sync.api.models.APIContactBiginService;
import com.zoho.cardscanner.sync.api.models.APIContactCRMService;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.cardscanner.sync.api.models.APIContactCampaignAssociation;
import com.zoho.cardscanner.sync.api.models.APIContactNote;
import com.zoho.cardscanner.sync.api.models.APIContactResource;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;
import com.zoho.cardscanner.sync.api.models.APIContactServiceInfo;
import com.zoho.cardscanner.sync.api.models.APIContactSocial;
import com.zoho.cardscanner.sync.api.models.APIContactTask;
import com.zoho.cardscanner.sync.api.models.APIContactZohoCRMPlatformService;
import com.zoho.cardscanner.sync.api.models.APISalesforceCRMService;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-contact state: every call re-queries the database by id, so the instance can be
 * reused across sync runs.
 */
public class BCRDataTemplate extends DataTemplate {

    /**
     * Taken from the application instance when the object is built. Every getter and callback
     * reads and writes records through it.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Source of the default organisation ids, the upload-card-to-CRM toggle, the auto-merge and
     * workflow flags, and the platform portal URL used in payloads.
     */
    private SettingsUtil settingsUtil;

    /**
     * Both fields come from BCRApplication's instance, so that instance must exist before this
     * template is constructed.
     */
    public BCRDataTemplate() {
        databaseHelper = BCRApplication.Companion.getInstance().getHelper();
        settingsUtil = new SettingsUtil(BCRApplication.Companion.getInstance().getApplicationContext());
    }

    /**
     * Service keys are added in this order: CRM, contact manager, contacts, bigin, salesforce,
     * platform, baihui. CRM type 1 or 2 gives "zohocrm" and 11 or 12 gives "baihuicrm", so one
     * type code never yields both. "salesforcecrm" is added only when a purchase is available.
     * Example: CRM type 2, bigin on, SF type 1 and no purchase gives ["zohocrm","zohobigin"]. Each
     * call returns a new ArrayList, which callers then trim with remove() without side effects
     * elsewhere.
     */
    private List<String> getServiceList(Contact contact) {
        List<String> services = new ArrayList<>();
        if (contact.getCRMType() == 1) {
            services.add("zohocrm");
        } else if (contact.getCRMType() == 2) {
            services.add("zohocrm");
        }
        if (contact.isContactManager()) {
            services.add("zohocontactmanager");
        }
        if (contact.isZohoContacts()) {
            services.add("zohocontact");
        }
        if (contact.isBigin()) {
            services.add("zohobigin");
        }
        if (contact.getSFCRMType() == 1) {
            if (BCRApplication.Companion.isPurchaseAvailable()) {
                services.add("salesforcecrm");
            }
        } else if (contact.getSFCRMType() == 2) {
            if (BCRApplication.Companion.isPurchaseAvailable()) {
                services.add("salesforcecrm");
            }
        }
        if (contact.getCRMPlatformType() == 1) {
            services.add("zohocrmplatform");
        } else if (contact.getCRMPlatformType() == 2) {
            services.add("zohocrmplatform");
        }
        if (contact.getCRMType() == 11) {
            services.add("baihuicrm");
        } else if (contact.getCRMType() == 12) {
            services.add("baihuicrm");
        }
        return services;
    }

    /**
     * Target set that an image's saved-service list must contain before the image counts as
     * synced. Unlike getServiceList it has no contact-manager or contacts keys, and it adds
     * "salesforcecrm" for SF type 1 or 2 whether or not a purchase is available. Example: CRM type
     * 1 with SF type 2 gives ["zohocrm","salesforcecrm"].
     */
    private List<String> getServiceListForCards(Contact contact) {
        List<String> services = new ArrayList<>();
        if (contact.getCRMType() == 1) {
            services.add("zohocrm");
        } else if (contact.getCRMType() == 2) {
            services.add("zohocrm");
        }
        if (contact.isBigin()) {
            services.add("zohobigin");
        }
        if (contact.getCRMPlatformType() == 1) {
            services.add("zohocrmplatform");
        } else if (contact.getCRMPlatformType() == 2) {
            services.add("zohocrmplatform");
        }
        if (contact.getCRMType() == 11) {
            services.add("baihuicrm");
        } else if (contact.getCRMType() == 12) {
            services.add("baihuicrm");
        }
        if (contact.getSFCRMType() == 1) {
            services.add("salesforcecrm");
        } else if (contact.getSFCRMType() == 2) {
            services.add("salesforcecrm");
        }
        return services;
    }

    /**
     * Builds the per-service detail object sent with a contact upsert. Each block fills its slot
     * only when the matching type code or flag is set, so the result can be empty.
     */
    private APIContactServiceInfo getServicesInfo(Contact contact) {
        APIContactServiceInfo contactServiceInfo = new APIContactServiceInfo();
        // Type codes 1 and 11 map to contact records and 2 and 12 to leads. Any other nonzero code
        // builds this object, but the switch further down attaches it to no slot.
        if (contact.getCRMType() != 0) {
            APIContactCRMService crmService = new APIContactCRMService();
            switch (contact.getCRMType()) {
                case 1:
                    crmService.setType("crmcontact");
                    break;
                case 2:
                    crmService.setType("crmlead");
                    break;
                case 11:
                    crmService.setType("crmcontact");
                    break;
                case 12:
                    crmService.setType("crmlead");
                    break;
            }
            // Picklist values are sent by their option name, while the owner is sent by its rid.
            if (contact.getLeadSource() != null) {
                crmService.setLeadSource(contact.getLeadSource().getOptionName());
            }
            if (contact.getLeadStatus() != null) {
                crmService.setLeadStatus(contact.getLeadStatus().getOptionName());
            }
            if (contact.getLeadOwner() != null) {
                crmService.setOwner(contact.getLeadOwner().getRid());
            }
            if (contact.getIndustry() != null) {
                crmService.setIndustry(contact.getIndustry().getOptionName());
            }
            // The contact's own org id wins; otherwise the default organisation id is used. A
            // result of 0 means no org, and then org_id is left unset.
            Long orgId = contact.getOrgId() != null ? contact.getOrgId() : settingsUtil.getDefaultOrganizationID();
            if (orgId != 0) {
                crmService.setOrg_id(orgId);
            }
            // Keyed by field name, so two custom fields with the same name leave only the last
            // value.
            HashMap<String, Object> properties = new HashMap<>();
            for (ContactCustomField customFieldData : contact.getCustomField()) {
                // A field id with no local definition gives null, and its value then falls through
                // to the plain-string branch at the end.
                CustomField customField = getCustomFieldForFieldId(customFieldData.getFieldId());
                if (customField != null && customField.getFieldType().equalsIgnoreCase("multiselectpicklist")) {
                    // A comma-separated value becomes a bracketed, quoted list stored as one
                    // string, e.g. "A,B" becomes ["A","B"]. Parts are not trimmed, so "A, B" gives
                    // ["A"," B"].
                    String[] customFieldMultiValues = customFieldData.getFieldValues().split(",");
                    if (customFieldMultiValues.length > 0) {
                        StringBuilder properCS = new StringBuilder("[");
                        int index = 0;
                        for (String customFieldMultiValue : customFieldMultiValues) {
                            if (index > 0) {
                                properCS.append(",");
                            }
                            properCS.append("\"").append(customFieldMultiValue).append("\"");
                            index++;
                        }
                        properCS.append("]");
                        properties.put(customFieldData.getFieldName(), properCS.toString());
                    }
                } else if (customField != null && customField.getFieldType().equalsIgnoreCase("date")) {
                    if (!TextUtils.isEmpty(customFieldData.getFieldValues())) {
                        try {
                            DateFormat format1 = new SimpleDateFormat("mm/dd/yyyy", Locale.getDefault());
                            Date date1 = format1.parse(customFieldData.getFieldValues());
                            DateFormat format2 = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
                            properties.put(customFieldData.getFieldName(), format2.format(date1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (customField != null && customField.getFieldType().equalsIgnoreCase("datetime")) {
                    if (!TextUtils.isEmpty(customFieldData.getFieldValues())) {
                        try {
                            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date1 = format1.parse(customFieldData.getFieldValues());
                            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
                            properties.put(customFieldData.getFieldName(), format2.format(date1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (customField != null && customField.getFieldType().equalsIgnoreCase("lookup")) {
                    if (!TextUtils.isEmpty(customFieldData.getFieldValues())) {
                        try {
                            long longData = Long.parseLong(customFieldData.getFieldValues().trim());
                            properties.put(customFieldData.getFieldName(), longData);
                        } catch (NumberFormatException numberFormatException) {
                            properties.put(customFieldData.getFieldName(), customFieldData.getFieldValues());
                        }
                    }
                } else {
                    properties.put(customFieldData.getFieldName(), customFieldData.getFieldValues());
                }
            }
            // The baihui codes 11 and 12 get no custom fields, duplicate-check or workflow
            // settings, so the properties built above are not sent for them. Duplicate check is
            // "2" with auto-merge on and "1" otherwise.
            if (contact.getCRMType() != 11 && contact.getCRMType() != 12) {
                crmService.setCustom_fields(properties);
                crmService.setDuplicateCheck(settingsUtil.isAutoMergeEnabled() ? "2" : "1");
                crmService.setTriggerWorkflow(String.valueOf(settingsUtil.isWorkFlowTriggered()));
            }
            // Places the object in the slot that matches the service key getServiceList chose for
            // the same code.
            switch (contact.getCRMType()) {
                case 1:
                case 2:
                    contactServiceInfo.setZohocrm(crmService);
                    break;
                case 11:
                case 12:
                    contactServiceInfo.setBaihuicrm(crmService);
                    break;
            }
        }
        // Platform type 1 is a contact and 2 a lead. The domain and the unique token keyed
        // "crmplatform" come from settings and preferences.
        if (contact.getCRMPlatformType() != 0) {
            APIContactZohoCRMPlatformService crmService = new APIContactZohoCRMPlatformService();
            switch (contact.getCRMPlatformType()) {
                case 1:
                    crmService.setType("CRMContact");
                    break;
                case 2:
                    crmService.setType("CRMLead");
                    break;
            }
            crmService.setDomain(settingsUtil.getPortalUrlForCRMPlatform());
            crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "crmplatform"));
            contactServiceInfo.setZohocrmplatform(crmService);
        }
        // Gated on purchase availability, the same condition under which getServiceList lists
        // "salesforcecrm".
        if (contact.getSFCRMType() != 0) {
            if (BCRApplication.Companion.isPurchaseAvailable()) {
                APISalesforceCRMService crmService = new APISalesforceCRMService();
                switch (contact.getSFCRMType()) {
                    case 1:
                        crmService.setType("CRMContact");
                        break;
                    case 2:
                        crmService.setType("CRMLead");
                        break;
                }
                crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "salesforce"));

                // Only the first account is sent. String.valueOf turns a null id or name into the
                // text "null".
                if (contact.getAccount().size() > 0) {
                    crmService.set_new_account(String.valueOf(contact.getAccount().get(0).isNewSFAccount()));
                    crmService.setAccount_id(String.valueOf(contact.getAccount().get(0).getSFAccountId()));
                    crmService.setAccount_name(String.valueOf(contact.getAccount().get(0).getName()));
                }

                contactServiceInfo.setSalesforcecrm(crmService);
            }
        }
        // The contact's own bigin org id wins, then a nonzero default. With neither, no bigin
        // detail is attached even though getServiceList still lists "zohobigin".
        if (contact.isBigin()) {
            APIContactBiginService biginService = new APIContactBiginService();
            if (contact.getBiginOrgId() != null) {
                biginService.setOrg_id(contact.getBiginOrgId());
                contactServiceInfo.setZohobigin(biginService);
            } else if (contact.getBiginOrgId() == null && settingsUtil.getDefaultBiginOrganizationID() != 0) {
                biginService.setOrg_id(settingsUtil.getDefaultBiginOrganizationID());
                contactServiceInfo.setZohobigin(biginService);
            }
        }
        return contactServiceInfo;
    }

    // Returns the new list as is when sizes match; otherwise the old list minus the newly saved services.
    private List<String> removeExistingServices(List<String> oldSavedList, List<String> newSavedList) {
        // Only the sizes are compared, not the contents. Example: old [zohocrm, zohobigin,
        // salesforcecrm] and new [zohocrm] give [zohobigin, salesforcecrm]. The old list is
        // changed in place, which the callers allow by passing a fresh getServiceList result.
        if (oldSavedList.size() == newSavedList.size()) {
            return newSavedList;
        } else {
            for (String service : newSavedList) {
                if (oldSavedList.contains(service)) {
                    oldSavedList.remove(service);
                }
            }
            return new ArrayList<>(oldSavedList);
        }
    }

    /**
     * Builds the upload request for the card's back image. Services already listed in the back
     * card's saved services are dropped from the services array, and each remaining service gets a
     * detail object. Returns null when the contact is missing or the query fails.
     */
    @Override
    public APIContactResource getBackCard(long localReferenceId) {
        try {
            // The long id is narrowed to int to match the DAO key type.
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return null;
            }
            APIContactResource backCard = new APIContactResource();
            String backCardPath = contact.getCardBackImagePath();
            backCard.setFileName(BCRUtil.getFileNameWithExtension(backCardPath));
            backCard.setFilePath(backCardPath);
            List<String> savedServiceList = contact.getBackCardSavedServices();
            List<String> serviceList = getServiceList(contact);
            // A jpg or jpeg extension, in any case, gives "image/jpg". Every other outcome of the
            // nested choice gives "image/png".
            String mimeType = backCardPath != null && BCRUtil.getExtensionFromPath(backCardPath).equalsIgnoreCase("jpg") || BCRUtil.getExtensionFromPath(backCardPath).equalsIgnoreCase("jpeg") ? "image/jpg" : (backCardPath == null ? "image/png" : BCRUtil.getExtensionFromPath(backCardPath).equalsIgnoreCase("png") ? "image/png" : "image/png");
            APIContactServiceInfo contactServiceInfo = new APIContactServiceInfo();
            // The "file" type and the contact's server id tell the service which record the image
            // attaches to, so the contact needs its rid from an earlier upsert.
            contactServiceInfo.setType("file");
            contactServiceInfo.setServerId(contact.getRid());
            // With this setting off, no CRM or baihui detail is added, but an unsaved "zohocrm" or
            // "baihuicrm" key stays in the services array.
            if (settingsUtil.isUploadCardToZCRMEnabled()) {
                APIContactCRMService crmService = new APIContactCRMService();
                switch (contact.getCRMType()) {
                    case 1:
                        // A service that already holds this image is removed from the services
                        // array so it is not uploaded again.
                        if (savedServiceList != null && savedServiceList.contains("zohocrm")) {
                            serviceList.remove("zohocrm");
                        } else {
                            crmService.setType("crmcontact");
                            crmService.setOrg_id(contact.getOrgId());
                            contactServiceInfo.setZohocrm(crmService);
                        }
                        break;
                    case 2:
                        if (savedServiceList != null && savedServiceList.contains("zohocrm")) {
                            serviceList.remove("zohocrm");
                        } else {
                            crmService.setType("crmlead");
                            crmService.setOrg_id(contact.getOrgId());
                            contactServiceInfo.setZohocrm(crmService);
                        }
                        break;
                    case 11:
                        if (savedServiceList != null && savedServiceList.contains("baihuicrm")) {
                            serviceList.remove("baihuicrm");
                        } else {
                            crmService.setType("crmcontact");
                            crmService.setOrg_id(contact.getOrgId());
                            // The baihui branches use the unkeyed unique token, while the platform
                            // and salesforce branches pass their own key.
                            crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext()));
                            contactServiceInfo.setBaihuicrm(crmService);
                        }
                        break;
                    case 12:
                        if (savedServiceList != null && savedServiceList.contains("baihuicrm")) {
                            serviceList.remove("baihuicrm");
                        } else {
                            crmService.setType("crmlead");
                            crmService.setOrg_id(contact.getOrgId());
                            crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext()));
                            contactServiceInfo.setBaihuicrm(crmService);
                        }
                        break;
                }
            }
            // Any nonzero platform code sends a detail object, but only codes 1 and 2 set its
            // type.
            if (contact.getCRMPlatformType() != 0) {
                if (savedServiceList != null && savedServiceList.contains("zohocrmplatform")) {
                    serviceList.remove("zohocrmplatform");
                } else {
                    APIContactZohoCRMPlatformService crmService = new APIContactZohoCRMPlatformService();
                    crmService.setDomain(settingsUtil.getPortalUrlForCRMPlatform());
                    switch (contact.getCRMPlatformType()) {
                        case 1:
                            crmService.setType("CRMContact");
                            break;
                        case 2:
                            crmService.setType("CRMLead");
                            break;
                    }
                    crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "crmplatform"));
                    contactServiceInfo.setZohocrmplatform(crmService);
                }
            }
            if (contact.isBigin()) {
                if (savedServiceList != null && savedServiceList.contains("zohobigin")) {
                    serviceList.remove("zohobigin");
                } else {
                    APIContactBiginService biginService = new APIContactBiginService();
                    if (contact.getBiginOrgId() != null) {
                        biginService.setOrg_id(contact.getBiginOrgId());
                        contactServiceInfo.setZohobigin(biginService);
                    } else if (settingsUtil.getDefaultBiginOrganizationID() != 0) {
                        biginService.setOrg_id(settingsUtil.getDefaultBiginOrganizationID());
                        contactServiceInfo.setZohobigin(biginService);
                    }
                }
            }
            // The salesforce detail carries only the unique token. It is attached even without a
            // purchase, while the services array then has no "salesforcecrm", since getServiceList
            // left it out.
            if (contact.getSFCRMType() != 0) {
                if (savedServiceList != null && savedServiceList.contains("salesforcecrm")) {
                    serviceList.remove("salesforcecrm");
                } else {
                    APISalesforceCRMService crmService = new APISalesforceCRMService();
                    crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "salesforce"));
                    contactServiceInfo.setSalesforcecrm(crmService);
                }
            }
            // The services array is getServiceList minus every service already recorded for this
            // image.
            contactServiceInfo.setServices(serviceList.toArray(new String[]{}));
            backCard.setApiContactServiceInfo(contactServiceInfo);
            backCard.setMimeType(mimeType);
            return backCard;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a campaign payload. Before the campaign has a rid it is identified by its local id as
     * a client id, and afterwards by its server id.
     */
    @Override
    public APIContactCampaign getCampaign(long localReferenceId) {
        Campaign campaign = databaseHelper.getCampaignDao().queryForId((int) localReferenceId);
        if (campaign == null) {
            return null;
        }
        APIContactCampaign apiCampaign = new APIContactCampaign();
        if (TextUtils.isEmpty(campaign.getRid())) {
            apiCampaign.setCampaigns_client_id(String.valueOf(campaign.getId()));
        } else {
            apiCampaign.setCampaigns_server_id(campaign.getRid());
        }
        apiCampaign.setEnd_date(campaign.getEndDateAsString());
        apiCampaign.setStart_date(campaign.getStartDateAsString());
        apiCampaign.setName(campaign.getName());
        // The CRM slot with the default org is attached only when a default organisation is set;
        // the contact's own org id plays no part here.
        if (settingsUtil.getDefaultOrganizationID() != 0) {
            APIContactCRMService crmService = new APIContactCRMService();
            crmService.setOrg_id(settingsUtil.getDefaultOrganizationID());
            apiCampaign.setZohocrm(crmService);
        }
        return apiCampaign;
    }

    /**
     * Builds the link between a contact and its campaign, using the campaign's server id and the
     * contact's server id. Type codes other than 1, 2, 11 and 12 leave the type and org unset, yet
     * the CRM slot is always filled, including for the baihui codes.
     */
    @Override
    public APIContactCampaignAssociation getCampaignAssociation(long localReferenceId) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return null;
            }
            // Refreshes the contact so that getCampaign() reflects stored data before its rid is
            // read.
            BCRUtil.refreshContact(databaseHelper, contact, BCRApplication.Companion.getInstance().getApplicationContext());
            APIContactCampaignAssociation association = new APIContactCampaignAssociation();
            if (contact.getCampaign() != null) {
                association.setCampaigns_server_id(contact.getCampaign().getRid());
            }
            association.setServerId(contact.getRid());
            APIContactCRMService crmService = new APIContactCRMService();
            switch (contact.getCRMType()) {
                case 1:
                    crmService.setType("crmcontact");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 2:
                    crmService.setType("crmlead");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 11:
                    crmService.setType("crmcontact");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 12:
                    crmService.setType("crmlead");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
            }
            association.setZohocrm(crmService);
            return association;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the full contact payload: identity, first address, multi-valued fields as arrays,
     * name, first social entry, website, service keys and service details. Returns null when the
     * contact is missing or the query fails.
     */
    @Override
    public APIContact getContact(long localReferenceId) {
        try {
            // Clears the DAO's object cache before the query so the contact is read again from the
            // database rather than reused from an earlier load.
            databaseHelper.getContactDao().clearObjectCache();
            Contact dbContact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (dbContact == null) {
                return null;
            }
            // The helper is set and the contact refreshed before any collection such as addresses
            // or notes is read below.
            dbContact.setDbHelper(databaseHelper);
            BCRUtil.refreshContact(databaseHelper, dbContact, BCRApplication.Companion.getInstance().getApplicationContext());
            APIContact contact = new APIContact();
            // An unsynced contact is sent with its local cid as the contact id, and a synced one
            // with its server rid, so the server can tell create from update.
            if (TextUtils.isEmpty(dbContact.getRid())) {
                contact.setContactId(String.valueOf(dbContact.getCid()));
            } else {
                contact.setServerId(dbContact.getRid());
            }
            // Only the first stored address is sent.
            if (dbContact.getAddress().size() > 0) {
                APIContactAddress address = new APIContactAddress();
                address.setCity(dbContact.getAddress().get(0).getCity());
                address.setCountry(dbContact.getAddress().get(0).getCountry());
                address.setState(dbContact.getAddress().get(0).getState());
                address.setStreet(dbContact.getAddress().get(0).getStreet());
                address.setZip(dbContact.getAddress().get(0).getZipCode());
                contact.setAddress(address);
            }
            contact.setCompany(dbContact.getCompanyAsStringList().toArray(new String[]{}));
            contact.setEmail(dbContact.getEmailAsStringList().toArray(new String[]{}));
            contact.setPhone(dbContact.getPhoneAsStringList().toArray(new String[]{}));
            contact.setFax(dbContact.getFaxAsStringList().toArray(new String[]{}));
            contact.setMobile(dbContact.getMobileAsStringList().toArray(new String[]{}));
            contact.setJob(dbContact.getJobAsStringList().toArray(new String[]{}));
            contact.setFirstName(dbContact.getName().getFname());
            contact.setLastName(dbContact.getName().getLname());
            // Only the first social entry is sent, and it is sent as the twitter handle.
            if (dbContact.getSocial().size() > 0) {
                APIContactSocial social = new APIContactSocial();
                social.setTwitter(dbContact.getSocialAsStringList().get(0));
                contact.setSocial(social);
            }
            contact.setWebsite(dbContact.getWebsiteAsStringList().toArray(new String[]{}));
            // getServiceList and getServicesInfo are built from the same refreshed contact, so the
            // keys and the detail slots come from the same type codes.
            contact.setServices(getServiceList(dbContact).toArray(new String[]{}));
            contact.setServicesInfo(getServicesInfo(dbContact));
            return contact;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * The argument is matched against the "fieldId" column despite its name. A query failure is
     * logged and treated as no match, and when several rows match the first one is used.
     */
    protected CustomField getCustomFieldForFieldId(String customFieldName) {
        List<CustomField> cFList = new ArrayList<CustomField>();
        try {
            cFList = databaseHelper.getCustomFieldDao().queryForEq("fieldId", customFieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getCustomField", "cFList :: " + cFList.size());
        if (cFList.size() > 0) {
            return cFList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Account email read from preferences, which the SDK uses to identify the signed-in user.
     */
    @Override
    public String getEmail() {
        return PrefUtil.getUserEmail(BCRApplication.Companion.getContext(), "zoho");
    }

    /**
     * Same steps as getBackCard for the front image, using the front card's saved services.
     * Example: "card.JPEG" gives "image/jpg", and "card.webp" or a path with no extension gives
     * "image/png".
     */
    @Override
    public APIContactResource getFrontCard(long localReferenceId) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return null;
            }
            APIContactResource contactResource = new APIContactResource();
            String frontCardPath = contact.getCardFrontImagePath();
            contactResource.setFileName(BCRUtil.getFileNameWithExtension(frontCardPath));
            contactResource.setFilePath(frontCardPath);
            List<String> savedServiceList = contact.getFrontCardSavedServices();
            List<String> serviceList = getServiceList(contact);
            // An empty extension is checked with TextUtils here, while getBackCard checks the path
            // for null and getPhoto checks the extension for null.
            String mimeType = !TextUtils.isEmpty(BCRUtil.getExtensionFromPath(frontCardPath)) && BCRUtil.getExtensionFromPath(frontCardPath).equalsIgnoreCase("jpg") || BCRUtil.getExtensionFromPath(frontCardPath).equalsIgnoreCase("jpeg") ? "image/jpg" : (TextUtils.isEmpty(BCRUtil.getExtensionFromPath(frontCardPath)) ? "image/png" : BCRUtil.getExtensionFromPath(frontCardPath).equalsIgnoreCase("png") ? "image/png" : "image/png");
            APIContactServiceInfo contactServiceInfo = new APIContactServiceInfo();
            contactServiceInfo.setType("file");
            contactServiceInfo.setServerId(contact.getRid());
            if (settingsUtil.isUploadCardToZCRMEnabled()) {
                APIContactCRMService crmService = new APIContactCRMService();
                switch (contact.getCRMType()) {
                    case 1:
                        if (savedServiceList != null && savedServiceList.contains("zohocrm")) {
                            serviceList.remove("zohocrm");
                        } else {
                            crmService.setType("crmcontact");
                            crmService.setOrg_id(contact.getOrgId());
                            contactServiceInfo.setZohocrm(crmService);
                        }
                        break;
                    case 2:
                        if (savedServiceList != null && savedServiceList.contains("zohocrm")) {
                            serviceList.remove("zohocrm");
                        } else {
                            crmService.setType("crmlead");
                            crmService.setOrg_id(contact.getOrgId());
                            contactServiceInfo.setZohocrm(crmService);
                        }
                        break;
                    case 11:
                        if (savedServiceList != null && savedServiceList.contains("baihuicrm")) {
                            serviceList.remove("baihuicrm");
                        } else {
                            crmService.setType("crmcontact");
                            crmService.setOrg_id(contact.getOrgId());
                            crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext()));
                            contactServiceInfo.setBaihuicrm(crmService);
                        }
                        break;
                    case 12:
                        if (savedServiceList != null && savedServiceList.contains("baihuicrm")) {
                            serviceList.remove("baihuicrm");
                        } else {
                            crmService.setType("crmlead");
                            crmService.setOrg_id(contact.getOrgId());
                            crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext()));
                            contactServiceInfo.setBaihuicrm(crmService);
                        }
                        break;
                }
            }
            if (contact.getCRMPlatformType() != 0) {
                if (savedServiceList != null && savedServiceList.contains("zohocrmplatform")) {
                    serviceList.remove("zohocrmplatform");
                } else {
                    APIContactZohoCRMPlatformService crmService = new APIContactZohoCRMPlatformService();
                    crmService.setDomain(settingsUtil.getPortalUrlForCRMPlatform());
                    switch (contact.getCRMPlatformType()) {
                        case 1:
                            crmService.setType("CRMContact");
                            break;
                        case 2:
                            crmService.setType("CRMLead");
                            break;
                    }
                    crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "crmplatform"));
                    contactServiceInfo.setZohocrmplatform(crmService);
                }
            }
            if (contact.isBigin()) {
                if (savedServiceList != null && savedServiceList.contains("zohobigin")) {
                    serviceList.remove("zohobigin");
                } else {
                    APIContactBiginService biginService = new APIContactBiginService();
                    if (contact.getBiginOrgId() != null) {
                        biginService.setOrg_id(contact.getBiginOrgId());
                        contactServiceInfo.setZohobigin(biginService);
                    } else if (settingsUtil.getDefaultBiginOrganizationID() != 0) {
                        biginService.setOrg_id(settingsUtil.getDefaultBiginOrganizationID());
                        contactServiceInfo.setZohobigin(biginService);
                    }
                }
            }
            if (contact.getSFCRMType() != 0) {
                if (savedServiceList != null && savedServiceList.contains("salesforcecrm")) {
                    serviceList.remove("salesforcecrm");
                } else {
                    APISalesforceCRMService crmService = new APISalesforceCRMService();
                    crmService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "salesforce"));
                    contactServiceInfo.setSalesforcecrm(crmService);
                }
            }
            contactServiceInfo.setServices(serviceList.toArray(new String[]{}));
            contactResource.setApiContactServiceInfo(contactServiceInfo);
            contactResource.setMimeType(mimeType);
            return contactResource;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a note payload. Returns null when the note or its contact is missing, or when no
     * default organisation is set, even if the contact has its own org id.
     */
    @Override
    public APIContactNote getNote(long localReferenceId) {
        Note dbNote = databaseHelper.getNoteDao().queryForId((int) localReferenceId);
        if (dbNote == null) {
            return null;
        }
        if (dbNote.getContact() == null) {
            return null;
        }
        // The note text must be decrypted before it is read for the title and content.
        dbNote.decryptRequiredField(BCRApplication.Companion.getInstance().getApplicationContext());
        APIContactNote note = new APIContactNote();
        // A text of up to ten characters is used whole as the title; a longer one is cut to its
        // first eleven, so a 30-character note gives an 11-character title.
        note.setTitle(dbNote.getNoteText().length() <= 10 ? dbNote.getNoteText() : dbNote.getNoteText().substring(0, 11));
        note.setContent(dbNote.getNoteText());
        if (TextUtils.isEmpty(dbNote.getRid())) {
            note.setNotes_client_id(String.valueOf(dbNote.getId()));
        } else {
            note.setNotes_server_id(dbNote.getRid());
        }
        // The note is attached to its contact's server record, so the contact must already have a
        // rid.
        note.setServerId(dbNote.getContact().getRid());
        APIContactCRMService crmService = new APIContactCRMService();
        switch (dbNote.getContact().getCRMType()) {
            case 1:
                crmService.setType("crmcontact");
                break;
            case 2:
                crmService.setType("crmlead");
                break;
            case 11:
                crmService.setType("crmcontact");
                break;
            case 12:
                crmService.setType("crmlead");
                break;
        }
        // The contact's org id is used when set, otherwise the default organisation id.
        Long orgId = dbNote.getContact().getOrgId();
        if (settingsUtil.getDefaultOrganizationID() == 0) {
            return null;
        } else {
            crmService.setOrg_id(orgId == null ? settingsUtil.getDefaultOrganizationID() : orgId);
        }
        note.setZohocrm(crmService);
        return note;
    }

    /**
     * Builds the upload request for the contact's photo. Unlike the card getters, the CRM detail
     * is not gated by the upload setting, and there is no salesforce block, so an unsaved
     * "salesforcecrm" key stays in the services array with no detail.
     */
    @Override
    public APIContactResource getPhoto(long localReferenceId) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return null;
            }
            APIContactResource contactResource = new APIContactResource();
            String photoPath = contact.getContactThumbImagePath();
            contactResource.setFileName(BCRUtil.getFileNameWithExtension(photoPath));
            contactResource.setFilePath(photoPath);
            List<String> savedServiceList = contact.getPhotoSavedServices();
            List<String> serviceList = getServiceList(contact);
            String extension = BCRUtil.getExtensionFromPath(photoPath);
            // The extension is read once and null-checked before comparing. As with the cards,
            // only jpg or jpeg gives "image/jpg".
            String mimeType = extension != null && (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) ? "image/jpg" : (extension == null ? "image/png" : extension.equalsIgnoreCase("png") ? "image/png" : "image/png");
            APIContactServiceInfo contactServiceInfo = new APIContactServiceInfo();
            contactServiceInfo.setType("photo");
            contactServiceInfo.setServerId(contact.getRid());
            APIContactCRMService crmService = new APIContactCRMService();
            switch (contact.getCRMType()) {
                case 1:
                    crmService.setType("crmcontact");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 2:
                    crmService.setType("crmlead");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 11:
                    crmService.setType("crmcontact");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
                case 12:
                    crmService.setType("crmlead");
                    crmService.setOrg_id(contact.getOrgId());
                    break;
            }
            // The CRM detail goes to the "zohocrm" slot for codes 1 and 2 and to "baihuicrm" for
            // 11 and 12, unless that service already holds the photo.
            if (contact.getCRMType() == 1 || contact.getCRMType() == 2) {
                if (savedServiceList != null && savedServiceList.contains("zohocrm")) {
                    serviceList.remove("zohocrm");
                } else {
                    contactServiceInfo.setZohocrm(crmService);
                }

            } else if (contact.getCRMType() == 11 || contact.getCRMType() == 12) {
                if (savedServiceList != null && savedServiceList.contains("baihuicrm")) {
                    serviceList.remove("baihuicrm");
                } else {
                    contactServiceInfo.setBaihuicrm(crmService);
                }
            }
            if (contact.getCRMPlatformType() != 0) {
                if (savedServiceList != null && savedServiceList.contains("zohocrmplatform")) {
                    serviceList.remove("zohocrmplatform");
                } else {
                    APIContactZohoCRMPlatformService platformService = new APIContactZohoCRMPlatformService();
                    platformService.setDomain(settingsUtil.getPortalUrlForCRMPlatform());
                    switch (contact.getCRMPlatformType()) {
                        case 1:
                            platformService.setType("CRMContact");
                            break;
                        case 2:
                            platformService.setType("CRMLead");
                            break;
                    }
                    platformService.setUniqueId(PrefUtil.getUniqueToken(BCRApplication.Companion.getContext(), "crmplatform"));
                    contactServiceInfo.setZohocrmplatform(platformService);
                }
            }
            if (contact.isBigin()) {
                if (savedServiceList != null && savedServiceList.contains("zohobigin")) {
                    serviceList.remove("zohobigin");
                } else {
                    APIContactBiginService biginService = new APIContactBiginService();
                    if (contact.getBiginOrgId() != null) {
                        biginService.setOrg_id(contact.getBiginOrgId());
                        contactServiceInfo.setZohobigin(biginService);
                    } else if (settingsUtil.getDefaultBiginOrganizationID() != 0) {
                        biginService.setOrg_id(settingsUtil.getDefaultBiginOrganizationID());
                        contactServiceInfo.setZohobigin(biginService);
                    }
                }
            }
            contactServiceInfo.setServices(serviceList.toArray(new String[]{}));
            contactResource.setApiContactServiceInfo(contactServiceInfo);
            contactResource.setMimeType(mimeType);
            return contactResource;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a task payload with its subject and due date, using the same identity and
     * organisation rules as getNote. It returns null when no default organisation is set.
     */
    @Override
    public APIContactTask getTask(long localReferenceId) {
        Task task = databaseHelper.getTaskDao().queryForId((int) localReferenceId);
        if (task == null) {
            return null;
        }
        APIContactTask apiContactTask = new APIContactTask();
        apiContactTask.setSubject(task.getTaskText());
        apiContactTask.setDue_date(task.getDueDateAsString());
        // Local id as client id until the server rid is stored by onTaskUpserted.
        if (TextUtils.isEmpty(task.getRid())) {
            apiContactTask.setTasks_client_id(String.valueOf(task.getId()));
        } else {
            apiContactTask.setTasks_server_id(task.getRid());
        }
        apiContactTask.setServerId(task.getContact().getRid());
        APIContactCRMService crmService = new APIContactCRMService();
        switch (task.getContact().getCRMType()) {
            case 1:
                crmService.setType("crmcontact");
                break;
            case 2:
                crmService.setType("crmlead");
                break;
            case 11:
                crmService.setType("crmcontact");
                break;
            case 12:
                crmService.setType("crmlead");
                break;
        }
        Long orgId = task.getContact().getOrgId();
        if (settingsUtil.getDefaultOrganizationID() == 0) {
            return null;
        } else {
            crmService.setOrg_id(orgId == null ? settingsUtil.getDefaultOrganizationID() : orgId);
        }
        apiContactTask.setZohocrm(crmService);
        return apiContactTask;
    }

    /**
     * Unkeyed unique token, the same one the baihui branches send.
     */
    public String getUniqueId() {
        return PrefUtil.getUniqueToken(BCRApplication.Companion.getContext());
    }

    /**
     * Loads every contact just to test for at least one. A query failure is logged and reported as
     * no contacts.
     */
    public boolean isContactAvailable() {
        try {
            return databaseHelper.getContactDao().queryForAll().size() != 0;
        } catch (SQLException sqlException) {
            Log.d("SQLException", sqlException.getMessage());
        }
        return false;
    }

    /**
     * Does nothing, so the back card's saved services and flags stay as they were, and
     * onContactUpserted's checks still select the image for upload next time.
     */
    public void onBackCardUploadFailed(long localReferenceId) {

    }

    /**
     * Records which services now hold the back image and marks the card synced once those cover
     * every card target. Unlike onFrontCardUploaded, this does not clear toBeSynced.
     */
    @Override
    public void onBackCardUploaded(long localReferenceId, List<String> syncedCRMServiceList) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return;
            }
            // Example: services [zohocrm, zohobigin] with a returned list of the same size keep
            // the returned list, which then contains both card targets, so the card is marked
            // synced.
            syncedCRMServiceList = removeExistingServices(getServiceList(contact), syncedCRMServiceList);
            // The same marker text that updateForVersion16 matches, ignoring case, to find images
            // uploaded before saved-service lists existed.
            contact.setBackCardAttachmentId("Image Uploaded");
            contact.setBackCardSavedServices(syncedCRMServiceList);
            if (syncedCRMServiceList.containsAll(getServiceListForCards(contact))) {
                contact.setCardSynced(true);
                // The contact is fully synced only when its photo is synced too.
                if (contact.isPhotoSynced()) {
                    contact.setSynced(true);
                }
            }
            contact.save(databaseHelper);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets only the campaign-synced flag, which stops onContactUpserted from associating the
     * campaign again. The returned rid is not stored.
     */
    @Override
    public void onCampaignAssociated(long localReferenceId, String rid) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return;
            }
            contact.setCampaignSynced(true);
            contact.save(databaseHelper);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public void onCampaignAssociationFailed(long localReferenceId) {

    }

    /**
     * Deletes the local campaign row once the server reports it deleted. A missing row is ignored.
     */
    @Override
    public void onCampaignDeleted(long localReferenceId) {
        Campaign campaign = databaseHelper.getCampaignDao().queryForId((int) localReferenceId);
        if (campaign == null) {
            return;
        }
        campaign.delete(databaseHelper);
    }

    public void onCampaignUpsertFailed(long localReferenceId) {

    }

    /**
     * Storing the rid makes later getCampaign calls send the server id instead of the local client
     * id.
     */
    @Override
    public void onCampaignUpserted(long localReferenceId, String rid) {
        Campaign campaign = databaseHelper.getCampaignDao().queryForId((int) localReferenceId);
        if (campaign == null) {
            return;
        }
        campaign.setRid(rid);
        campaign.setSynced(true);
        campaign.update(databaseHelper);
    }

    /**
     * The push of the contact was refused (or had no token): each of its services gets a sync error of the
     * contact upsert (code 1000, which the sync alert screen offers to fix by signing in again), and the
     * contact its sync alert. A contact already alerted keeps the errors it has.
     */
    @Override
    public void onContactUpsertFailed(long localReferenceId) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            // A contact already alerted is skipped, so repeated failures do not add duplicate
            // error rows.
            if (contact == null || contact.getSyncAlert() == 1) {
                return;
            }
            Context context = BCRApplication.Companion.getInstance().getApplicationContext();
            // One error row is created for each key from getServiceList, including contact-manager
            // and contacts keys.
            for (String service : getServiceList(contact)) {
                databaseHelper.getSyncErrorDao().create(new SyncError(contact, service, context.getString(R.string.syncerror_title),
                        context.getString(R.string.syncerror_message), "1000"));
            }
            contact.setSyncAlert(1);
            contact.save(databaseHelper);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores the server rid, settles the synced flags when nothing else is pending, and then
     * starts each outstanding follow-up: front and back card uploads, photo upload, campaign
     * association and unsynced notes. Failures of those uploads are only logged.
     */
    @Override
    public void onContactUpserted(long localReferenceId, String rid) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact != null) {
                // Refreshes the contact so its image paths, saved services and notes are current
                // before they are read.
                BCRUtil.refreshContact(databaseHelper, contact, BCRApplication.Companion.getInstance().getApplicationContext());
                contact.setRid(rid);
                contact.setRecordSynced(true);
                // A contact with no photo and no card images has nothing left to upload, so the
                // record upsert alone completes its sync.
                if (TextUtils.isEmpty(contact.getContactThumbImagePath()) && TextUtils.isEmpty(contact.getCardBackImagePath()) && TextUtils.isEmpty(contact.getCardFrontImagePath())) {
                    contact.setToBeSynced(false);
                    contact.setSynced(true);
                }
                if (contact.isPhotoSynced() && contact.isCardSynced()) {
                    contact.setToBeSynced(false);
                    contact.setSynced(true);
                }
                // Clears any alert set by onContactUpsertFailed.
                contact.setSyncAlert(0L);
                // Saved before the uploads start, so a later query by id, such as the one in
                // getFrontCard, sees the new rid.
                contact.save(databaseHelper);
                List<String> frontCardSavedServices = contact.getFrontCardSavedServices();
                List<String> backCardSavedServices = contact.getBackCardSavedServices();
                List<String> photoSavedServices = contact.getPhotoSavedServices();
                // Follow-ups run only when the contact targets at least one service; a contact
                // with none stops after the save.
                if (contact.getCRMType() != 0 || contact.getCRMPlatformType() != 0 || contact.isBigin() || contact.getSFCRMType() != 0) {
                    if (!contact.isCardSynced()) {
                        // The front image is uploaded when its path is set and its saved services
                        // are missing or lack any card target. The HashSet gives the same
                        // containsAll result as the plain lists used for back and photo.
                        if (!TextUtils.isEmpty(contact.getCardFrontImagePath()) && (frontCardSavedServices == null || !new HashSet<>(frontCardSavedServices).containsAll(getServiceListForCards(contact)))) {
                            com.zoho.zlog.Log.d("SyncLog", "Front card image upload started...");
                            // The contact's cid is passed as the local reference id, which
                            // getFrontCard and onFrontCardUploaded then use to query the contact.
                            CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).uploadFrontCard(contact.getCid(), new APIContactResourceAdapter() {
                                @Override
                                public void onSuccess(APIContactResourceResponse apiContactResourceResponse) {
                                    com.zoho.zlog.Log.d("SyncLog", "Front card image uploaded...");
                                    // The flags are read on the instance this method loaded; the
                                    // saved-services updates themselves are made by
                                    // onFrontCardUploaded.
                                    if (contact.isCardSynced() && contact.isPhotoSynced()) {
                                        contact.setToBeSynced(false);
                                        contact.setSynced(true);
                                        contact.save(databaseHelper);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    com.zoho.zlog.Log.d("SyncLog", "Front card image upload failed errorcode : " + code + " msg : " + reason);
                                }

                                @Override
                                public void onProgress(long progress, long total, boolean done) {
                                    com.zoho.zlog.Log.d("SyncLog", "Front card image upload on progress...");
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(contact.getCardBackImagePath()) && (backCardSavedServices == null || !backCardSavedServices.containsAll(getServiceListForCards(contact)))) {
                            com.zoho.zlog.Log.d("SyncLog", "Back card image upload started...");
                            CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).uploadBackCard(contact.getCid(), new APIContactResourceAdapter() {
                                @Override
                                public void onSuccess(APIContactResourceResponse apiContactResourceResponse) {
                                    com.zoho.zlog.Log.d("SyncLog", "Back card image uploaded...");
                                    if (contact.isCardSynced() && contact.isPhotoSynced()) {
                                        contact.setToBeSynced(false);
                                        contact.setSynced(true);
                                        contact.save(databaseHelper);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    com.zoho.zlog.Log.d("SyncLog", "Back card image upload failed errorcode : " + code + " msg : " + reason);
                                }

                                @Override
                                public void onProgress(long progress, long total, boolean done) {
                                    com.zoho.zlog.Log.d("SyncLog", "Back card image upload on progress...");
                                }
                            });
                        }
                    }
                    // Unlike the cards, the photo is also skipped once its own synced flag is set.
                    if (!TextUtils.isEmpty(contact.getContactThumbImagePath()) && !contact.isPhotoSynced() && (photoSavedServices == null || !photoSavedServices.containsAll(getServiceListForCards(contact)))) {
                        com.zoho.zlog.Log.d("SyncLog", "Contact image upload started...");
                        CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).uploadPhoto(contact.getCid(), new APIContactResourceAdapter() {
                            @Override
                            public void onSuccess(APIContactResourceResponse apiContactResourceResponse) {
                                com.zoho.zlog.Log.d("SyncLog", "Contact image uploaded...");
                                if (contact.isCardSynced() && contact.isPhotoSynced()) {
                                    contact.setToBeSynced(false);
                                    contact.setSynced(true);
                                    contact.save(databaseHelper);
                                }
                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                com.zoho.zlog.Log.d("SyncLog", "Contact image upload failed errorcode : " + code + " msg : " + reason);
                            }

                            @Override
                            public void onProgress(long progress, long total, boolean done) {
                                com.zoho.zlog.Log.d("SyncLog", "Contact image upload on progress...");
                            }
                        });
                    }
                    // Associates the campaign only for a contact with a CRM type and a campaign
                    // not yet associated. A null callback means the result reaches this template
                    // only through onCampaignAssociated.
                    if (contact.getCRMType() != 0 && !contact.isCampaignSynced()) {
                        CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).associateCampaign(contact.getCid(), null);
                    }
                    // Each unsynced note is pushed by its own id, and each note then needs the
                    // contact rid saved above.
                    for (Note note : contact.getNotes()) {
                        if (!note.isSynced()) {
                            CardScanSyncSDK.Companion.getInstance(BCRApplication.Companion.getInstance().getApplicationContext()).createOrUpdateNote(note.getId(), null);
                        }
                    }
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing; the front card stays eligible for upload on the next contact upsert.
     */
    public void onFrontCardUploadFailed(long localReferenceId) {

    }

    /**
     * Mirrors onBackCardUploaded for the front image, and also clears toBeSynced when both card
     * and photo are synced.
     */
    @Override
    public void onFrontCardUploaded(long localReferenceId, List<String> syncedCRMServiceList) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return;
            }
            syncedCRMServiceList = removeExistingServices(getServiceList(contact), syncedCRMServiceList);
            contact.setFrontCardAttachmentId("Image Uploaded");
            contact.setFrontCardSavedServices(syncedCRMServiceList);
            if (syncedCRMServiceList.containsAll(getServiceListForCards(contact))) {
                contact.setCardSynced(true);
                if (contact.isPhotoSynced()) {
                    contact.setToBeSynced(false);
                    contact.setSynced(true);
                }
            }
            contact.save(databaseHelper);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes the local note after the server reports it deleted; a missing row is ignored.
     */
    @Override
    public void onNoteDeleted(long localReferenceId) {
        Note dbNote = databaseHelper.getNoteDao().queryForId((int) localReferenceId);
        if (dbNote == null) {
            return;
        }
        dbNote.delete(databaseHelper);
    }

    public void onNoteUpsertFailed(long localReferenceId) {

    }

    /**
     * Decrypts the note as getNote does, then stores the rid and synced flag and saves it.
     */
    @Override
    public void onNoteUpserted(long localReferenceId, String rid) {
        Note dbNote = databaseHelper.getNoteDao().queryForId((int) localReferenceId);
        if (dbNote == null) {
            return;
        }
        dbNote.decryptRequiredField(BCRApplication.Companion.getInstance().getApplicationContext());
        dbNote.setRid(rid);
        dbNote.setSynced(true);
        dbNote.save(databaseHelper);
    }

    public void onPhotoUploadFailed(long localReferenceId) {
    }

    /**
     * Records the services holding the photo. It also counts the front card's saved services and
     * marks the contact synced whenever the card is synced, whatever the photo flag.
     */
    @Override
    public void onPhotoUploaded(long localReferenceId, List<String> syncedCRMServiceList) {
        try {
            Contact contact = databaseHelper.getContactDao().queryForId((int) localReferenceId);
            if (contact == null) {
                return;
            }
            // Dropped first because getPhoto sends no salesforce detail. This changes the list
            // passed in by the caller.
            syncedCRMServiceList.remove("salesforcecrm");
            // Example with a purchase: services [zohocrm, salesforcecrm] and returned [zohocrm,
            // salesforcecrm]. Stripping leaves [zohocrm], whose size differs, giving
            // [salesforcecrm]. Adding the front card's [zohocrm, salesforcecrm] then covers both
            // targets, so the photo is synced.
            syncedCRMServiceList = removeExistingServices(getServiceList(contact), syncedCRMServiceList);
            if (contact.getFrontCardSavedServices() != null) {
                // addAll keeps duplicates, so the stored list can hold a key more than once;
                // containsAll is unaffected.
                syncedCRMServiceList.addAll(contact.getFrontCardSavedServices());
            }
            contact.setPhotoSavedServices(syncedCRMServiceList);
            if (syncedCRMServiceList.containsAll(getServiceListForCards(contact))) {
                contact.setPhotoSynced(true);
            }
            if (contact.isCardSynced()) {
                contact.setToBeSynced(false);
                contact.setSynced(true);
            }
            contact.save(databaseHelper);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes the local task after a server delete; a missing row is ignored.
     */
    @Override
    public void onTaskDeleted(long localReferenceId) {
        Task dbTask = databaseHelper.getTaskDao().queryForId((int) localReferenceId);
        if (dbTask == null) {
            return;
        }
        dbTask.delete(databaseHelper);
    }

    public void onTaskUpsertFailed(long localReferenceId) {
    }

    /**
     * Storing the rid makes later getTask calls send the server id.
     */
    @Override
    public void onTaskUpserted(long localReferenceId, String rid) {
        Task dbTask = databaseHelper.getTaskDao().queryForId((int) localReferenceId);
        if (dbTask == null) {
            return;
        }
        dbTask.setRid(rid);
        dbTask.setSynced(true);
        dbTask.update(databaseHelper);
    }

    /**
     * Fills the saved-service lists for images uploaded before those lists were kept. Front or
     * back images carrying the upload marker, and a synced photo with a path, each get the
     * contact's card targets. Every contact is saved, changed or not. A query failure skips the
     * whole pass and is only logged.
     */
    public void updateForVersion16() {
        try {
            List<Contact> contacts = databaseHelper.getContactDao().queryForAll();
            for (Contact contact : contacts) {
                List<String> newSavedList = getServiceListForCards(contact);
                if (!TextUtils.isEmpty(contact.getFrontCardAttachmentId()) && contact.getFrontCardAttachmentId().equalsIgnoreCase("image uploaded")) {
                    contact.setFrontCardSavedServices(newSavedList);
                }
                if (!TextUtils.isEmpty(contact.getBackCardAttachmentId()) && contact.getBackCardAttachmentId().equalsIgnoreCase("image uploaded")) {
                    contact.setBackCardSavedServices(newSavedList);
                }
                if (!TextUtils.isEmpty(contact.getContactThumbImagePath()) && contact.isPhotoSynced()) {
                    contact.setPhotoSavedServices(newSavedList);
                }
                contact.save(databaseHelper);
            }
        } catch (SQLException e) {
            Log.d("SQLException", e.getMessage());
        }
    }
}
