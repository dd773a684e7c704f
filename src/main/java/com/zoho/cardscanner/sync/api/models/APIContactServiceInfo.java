/*
 * Groups a contact's per-service records: one nested object for each supported CRM, books, invoice
 * and platform service, plus plain string fields for ids, type and service names. Every field
 * starts as null. Each getter and setter reads or writes only its own field, with no checks,
 * copying or links between fields. Adding a service therefore means adding one field and one
 * accessor pair.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the extended information about the contact, it includes CRM information from the respective CRM, etc.
 */
public final class APIContactServiceInfo {
    /**
     * Holds the same record type as zohocrm, but the two fields are separate, so setting one
     * leaves the other unchanged.
     */
    private APIContactCRMService baihuicrm;
    private APISalesforceCRMService salesforcecrm;
    private String serverId;
    /**
     * A single service name kept apart from the services array; nothing here keeps the two in
     * step, so a caller that sets one must set the other itself if both are read later.
     */
    private String service;
    private String[] services;
    private String type;
    private String uniqueId;
    private APIContactBiginService zohobigin;
    private APIContactZohoBooksService zohobooks;
    private APIContactCRMService zohocrm;
    private APIContactZohoCRMPlatformService zohocrmplatform;
    private APIContactZohoInvoiceService zohoinvoice;

    public final APIContactCRMService getBaihuicrm() {
        return this.baihuicrm;
    }

    public final APISalesforceCRMService getSalesforcecrm() {
        return this.salesforcecrm;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final String getService() {
        return this.service;
    }

    /**
     * Returns the stored array itself, not a copy, so writes into it by a caller change this
     * object's data; it is null until setServices is called.
     */
    public final String[] getServices() {
        return this.services;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final APIContactBiginService getZohobigin() {
        return this.zohobigin;
    }

    public final APIContactZohoBooksService getZohobooks() {
        return this.zohobooks;
    }

    public final APIContactCRMService getZohocrm() {
        return this.zohocrm;
    }

    public final APIContactZohoCRMPlatformService getZohocrmplatform() {
        return this.zohocrmplatform;
    }

    public final APIContactZohoInvoiceService getZohoinvoice() {
        return this.zohoinvoice;
    }

    public final void setBaihuicrm(APIContactCRMService baihuicrm) {
        this.baihuicrm = baihuicrm;
    }

    public final void setSalesforcecrm(APISalesforceCRMService salesforcecrm) {
        this.salesforcecrm = salesforcecrm;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setService(String service) {
        this.service = service;
    }

    public final void setServices(String[] services) {
        this.services = services;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final void setZohobigin(APIContactBiginService zohobigin) {
        this.zohobigin = zohobigin;
    }

    public final void setZohobooks(APIContactZohoBooksService zohobooks) {
        this.zohobooks = zohobooks;
    }

    public final void setZohocrm(APIContactCRMService zohocrm) {
        this.zohocrm = zohocrm;
    }

    public final void setZohocrmplatform(APIContactZohoCRMPlatformService zohocrmplatform) {
        this.zohocrmplatform = zohocrmplatform;
    }

    public final void setZohoinvoice(APIContactZohoInvoiceService zohoinvoice) {
        this.zohoinvoice = zohoinvoice;
    }
}
