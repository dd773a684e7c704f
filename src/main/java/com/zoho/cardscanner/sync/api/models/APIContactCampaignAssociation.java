/*
 * Pairs a serverId with a campaigns_server_id and carries nested APIContactCRMService settings;
 * all fields are set and read as given.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactCampaignAssociation {

    private String campaigns_server_id;

    private String serverId;

    /**
     * Held by reference: the getter returns the same instance, so edits through it change this
     * association; null until set.
     */
    private APIContactCRMService zohocrm;

    public final String getCampaigns_server_id() {
        return this.campaigns_server_id;
    }

    public final String getServerId() {
        return this.serverId;
    }

    public final APIContactCRMService getZohocrm() {
        return this.zohocrm;
    }

    public final void setCampaigns_server_id(String campaigns_server_id) {
        this.campaigns_server_id = campaigns_server_id;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setZohocrm(APIContactCRMService zohocrm) {
        this.zohocrm = zohocrm;
    }
}
