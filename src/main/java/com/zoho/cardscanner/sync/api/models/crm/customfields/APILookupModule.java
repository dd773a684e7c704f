/*
 * Names the module a lookup points at by api name and id, with a crypt flag that defaults to false
 * when not set.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APILookupModule {
    private String api_name;
    private boolean crypt;
    private String id;

    public final String getApi_name() {
        return api_name;
    }

    public final boolean getCrypt() {
        return crypt;
    }

    public final String getId() {
        return id;
    }

    public final void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public final void setCrypt(boolean crypt) {
        this.crypt = crypt;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
