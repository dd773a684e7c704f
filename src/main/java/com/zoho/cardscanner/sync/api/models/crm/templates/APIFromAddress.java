/*
 * Pairs an email with a type string; both stay null until their setters run.
 */
package com.zoho.cardscanner.sync.api.models.crm.templates;

public final class APIFromAddress {
    private String email;
    private String type;

    public final String getEmail() {
        return email;
    }

    public final String getType() {
        return type;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
