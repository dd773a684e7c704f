/*
 * Holds a reply listing organizations, kept as a raw Gson JsonArray instead of typed objects,
 * together with the code, status and message.
 */
package com.zoho.cardscanner.sync.api.models;

import com.google.gson.JsonArray;

public final class APIOrganizationResponse {
    private Integer code;
    private String message;
    /**
     * A Gson JsonArray, so the caller must read and convert each element itself; the getter hands
     * back the stored array, so changes to it affect this object.
     */
    private JsonArray organizations;
    private String status;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final JsonArray getOrganizations() {
        return this.organizations;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setOrganizations(JsonArray organizations) {
        this.organizations = organizations;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
