/*
 * Holds a contact's platform record as three independent strings (domain, type and unique id),
 * each null until its setter is called and stored as given with no checks.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the zoho CRM platform information of the contact
 */
public final class APIContactZohoCRMPlatformService {
    private String domain;
    private String type;
    private String uniqueId;

    public final String getDomain() {
        return this.domain;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUniqueId() {
        return this.uniqueId;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
