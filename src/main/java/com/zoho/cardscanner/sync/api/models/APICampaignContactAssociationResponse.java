/*
 * Mutable result of associating a contact with a campaign: numeric code, status and message, plus
 * contact and server ids. Fields mirror APIContactResponse one for one.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APICampaignContactAssociationResponse {

    /**
     * Boxed Integer, so it is null when never set; comparing two Integer values with == compares
     * references, which matches value equality only inside the small cached range.
     */
    private Integer code;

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
