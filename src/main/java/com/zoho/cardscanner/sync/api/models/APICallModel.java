/*
 * Mutable bag of account and call parameters: tokens, domain and instance URL, organisation and
 * user ids, service and type strings and a few flags. Every field is set and read through plain
 * accessors with no validation, so null or empty values pass through unchanged.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APICallModel {

    /**
     * Three token fields coexist: access_token, authToken and authtoken are separate fields, so
     * authToken and authtoken differ only by letter case, and setting one leaves the others
     * untouched.
     */
    private String access_token;

    private String authToken;

    private String authtoken;

    /**
     * Stored as a String, not a boolean, so any text value is accepted; the same holds for
     * isContact.
     */
    private String custom_fields_required;

    private String domain;

    private String emailId;

    private String instance_url;

    /**
     * Boxed Long that is null until setOrg_id is called; unboxing it before then throws
     * NullPointerException.
     */
    private Long org_id;

    private String refresh_token;

    private String service;

    private String syncContactId;

    private String type;

    private String uniqueId;

    private String userId;

    private String zuid;

    /**
     * A String flag whose accessors are isContact() and setContact(String) rather than
     * getIsContact and setIsContact, so code that looks up accessors by name must use these.
     */
    private String isContact;

    public final String getAccess_token() {
        return this.access_token;
    }

    public final String getAuthToken() {
        return this.authToken;
    }

    public final String getAuthtoken() {
        return this.authtoken;
    }

    public final String getCustom_fields_required() {
        return this.custom_fields_required;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getEmailId() {
        return this.emailId;
    }

    public final String getInstance_url() {
        return this.instance_url;
    }

    public final Long getOrg_id() {
        return this.org_id;
    }

    public final String getRefresh_token() {
        return this.refresh_token;
    }

    public final String getService() {
        return this.service;
    }

    public final String getSyncContactId() {
        return this.syncContactId;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getZuid() {
        return this.zuid;
    }

    /**
     * Returns the stored String, not a boolean; null when setContact was never called.
     */
    public final String isContact() {
        return this.isContact;
    }

    public final void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public final void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    /**
     * Writes the isContact field despite the shorter method name.
     */
    public final void setContact(String isContact) {
        this.isContact = isContact;
    }

    public final void setCustom_fields_required(String custom_fields_required) {
        this.custom_fields_required = custom_fields_required;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public final void setInstance_url(String instance_url) {
        this.instance_url = instance_url;
    }

    public final void setOrg_id(Long org_id) {
        this.org_id = org_id;
    }

    public final void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public final void setService(String service) {
        this.service = service;
    }

    public final void setSyncContactId(String syncContactId) {
        this.syncContactId = syncContactId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setZuid(String zuid) {
        this.zuid = zuid;
    }
}
