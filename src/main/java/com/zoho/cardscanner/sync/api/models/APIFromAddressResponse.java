/*
 * Wraps a list of from-address entries behind one getter and one setter.
 */
package com.zoho.cardscanner.sync.api.models;

import com.zoho.cardscanner.sync.api.models.crm.templates.APIFromAddress;

import java.util.List;

public final class APIFromAddressResponse {
    /**
     * Starts as null, not an empty list, so callers must check for null before iterating.
     */
    private List<APIFromAddress> fromAddressList = null;

    public final List<APIFromAddress> getFromAddressList() {
        return this.fromAddressList;
    }

    public final void setFromAddressList(List<APIFromAddress> fromAddressList) {
        this.fromAddressList = fromAddressList;
    }
}
