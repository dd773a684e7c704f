/*
 * Mutable campaign call result: code, status, message, server id, campaigns_client_id and a nested
 * APIZohoCrmResponse. Accessors store and return values as given with no checks.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APICampaignResponse {

    /**
     * Held alongside serverId as a separate String; setting one never changes the other.
     */
    private String campaigns_client_id;

    private Integer code;

    private String message;

    private String serverId;

    private String status;

    /**
     * Nested object held by reference; getZohocrm returns that same instance, so changes made
     * through it affect this response, and it is null until set.
     */
    private APIZohoCrmResponse zohocrm;

    public final String getCampaigns_client_id() {
        return this.campaigns_client_id;
    }

    public final Integer getCode() {
        return this.code;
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

    public final APIZohoCrmResponse getZohocrm() {
        return this.zohocrm;
    }

    public final void setCampaigns_client_id(String campaigns_client_id) {
        this.campaigns_client_id = campaigns_client_id;
    }

    public final void setCode(Integer code) {
        this.code = code;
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

    public final void setZohocrm(APIZohoCrmResponse zohocrm) {
        this.zohocrm = zohocrm;
    }
}
