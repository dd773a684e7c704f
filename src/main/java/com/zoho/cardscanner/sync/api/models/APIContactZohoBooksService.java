package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the zoho books information of the contact
 */
public final class APIContactZohoBooksService {
    /**
     * Null until set. The class holds only the organization for this contact.
     */
    private String organization;

    public final String getOrganization() {
        return this.organization;
    }

    public final void setOrganization(String organization) {
        this.organization = organization;
    }
}
