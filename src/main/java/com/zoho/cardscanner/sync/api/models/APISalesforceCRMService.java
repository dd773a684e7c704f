/*
 * Holds a contact's account link in the Salesforce service: account id and name, a new-account
 * flag, a type and a unique id, all as strings.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class helps to access the salesforce service data
 */
public final class APISalesforceCRMService {
    private String account_id;
    private String account_name;
    /**
     * The new-account flag is a String, not a boolean, so callers compare its text. Its accessors
     * are is_new_account() and set_new_account(), which do not follow the get/set naming of the
     * other fields.
     */
    private String is_new_account;
    private String type;
    private String uniqueId;

    public final String getAccount_id() {
        return this.account_id;
    }

    public final String getAccount_name() {
        return this.account_name;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final String is_new_account() {
        return this.is_new_account;
    }

    public final void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public final void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public final void set_new_account(String is_new_account) {
        this.is_new_account = is_new_account;
    }
}
