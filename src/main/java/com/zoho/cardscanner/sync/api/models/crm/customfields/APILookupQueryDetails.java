/*
 * Wraps a single query id string for a lookup; it is null until set, and nothing else is stored.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APILookupQueryDetails {
    private String system_query_id;

    public final String getSystem_query_id() {
        return system_query_id;
    }

    public final void setSystem_query_id(String system_query_id) {
        this.system_query_id = system_query_id;
    }
}
