/*
 * Mutable result of a contact call: boxed Integer code, status and message Strings, and contact
 * and server ids; same shape as APICampaignContactAssociationResponse.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactResponse {

    /**
     * Null until setCode is called, and unboxing null to int throws NullPointerException.
     */
    private Integer code;

    /**
     * contactId and serverId are independent; setting one never fills the other.
     */
    private String contactId;

    private String message;

    private String serverId;

    private String status;

    public final Integer getCode() {
        return this.code;
    }

    public final String getContactId() {
        return this.contactId;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
