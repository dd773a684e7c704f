/*
 * Carries a reply with a numeric code, status and message text, and the array of custom field
 * definitions.
 */
package com.zoho.cardscanner.sync.api.models;

import com.zoho.cardscanner.sync.api.models.crm.customfields.APICustomField;

public final class APICustomFieldResponse {
    /**
     * Boxed Integer, so it is null when no code was set; unboxing it into an int then throws a
     * NullPointerException.
     */
    private Integer code;
    private APICustomField[] fields;
    private String message;
    private String status;

    public final Integer getCode() {
        return this.code;
    }

    /**
     * Returns the stored array itself, not a copy, or null if none was set.
     */
    public final APICustomField[] getFields() {
        return this.fields;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setFields(APICustomField[] fields) {
        this.fields = fields;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
