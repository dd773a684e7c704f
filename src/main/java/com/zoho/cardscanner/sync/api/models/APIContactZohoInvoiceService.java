package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the zoho invoice information of the contact
 */
public final class APIContactZohoInvoiceService {
    /**
     * Same shape as APIContactZohoBooksService, but a distinct type. Null until set.
     */
    private String organization;

    public final String getOrganization() {
        return this.organization;
    }

    public final void setOrganization(String organization) {
        this.organization = organization;
    }
}
