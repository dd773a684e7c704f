/*
 * Models one record returned for a lookup, with Gson mapping each capitalised JSON key to a Java
 * field through SerializedName. getDisplayName picks which of those fields to show for a given
 * module, falling back to the generic name.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

import com.google.gson.annotations.SerializedName;

public final class APILookupRecord {
    @SerializedName("Account_Name")
    private String accountName;

    @SerializedName("Campaign_Name")
    private String campaignName;

    @SerializedName("Email")
    private String email;

    @SerializedName("Full_Name")
    private String fullName;

    @SerializedName("id")
    private String id;

    @SerializedName("Last_Name")
    private String lastName;

    @SerializedName("Name")
    private String name;

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getCampaignName() {
        return this.campaignName;
    }

    /**
     * Chooses by exact, case-sensitive module name: Accounts gives accountName, Contacts and Leads
     * give fullName, and Campaigns gives campaignName. Any other name, such as Deals or accounts,
     * and a null name all return name; the result can itself be null if that key was absent from
     * the JSON.
     */
    public final String getDisplayName(String moduleName) {
        // The null check is required because a switch on a null String throws
        // NullPointerException.
        if (moduleName != null) {
            switch (moduleName) {
                case "Accounts":
                    return this.accountName;
                case "Contacts":
                    return this.fullName;
                case "Leads":
                    return this.fullName;
                case "Campaigns":
                    return this.campaignName;
            }
        }
        return this.name;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getName() {
        return this.name;
    }

    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public final void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
