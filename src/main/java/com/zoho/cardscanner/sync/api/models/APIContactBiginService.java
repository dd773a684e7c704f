/*
 * Holds a single nullable Long org_id, which stays null until setOrg_id is called.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactBiginService {

    private Long org_id;

    public final Long getOrg_id() {
        return this.org_id;
    }

    public final void setOrg_id(Long org_id) {
        this.org_id = org_id;
    }
}
