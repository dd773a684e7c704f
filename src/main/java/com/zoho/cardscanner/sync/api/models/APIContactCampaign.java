/*
 * Mutable campaign entry for a contact: name, start and end dates, client and server campaign ids,
 * and nested per-contact CRM settings held in an APIContactCRMService.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactCampaign {

    /**
     * Client and server ids are separate Strings; setting one leaves the other unchanged.
     */
    private String campaigns_client_id;

    private String campaigns_server_id;

    /**
     * Dates are kept as raw Strings; nothing here parses them or checks that end_date falls after
     * start_date.
     */
    private String end_date;

    private String name;

    private String start_date;

    /**
     * Shared by reference; getZohocrm returns the same APIContactCRMService instance, null until
     * set.
     */
    private APIContactCRMService zohocrm;

    public final String getCampaigns_client_id() {
        return this.campaigns_client_id;
    }

    public final String getCampaigns_server_id() {
        return this.campaigns_server_id;
    }

    public final String getEnd_date() {
        return this.end_date;
    }

    public final String getName() {
        return this.name;
    }

    public final String getStart_date() {
        return this.start_date;
    }

    public final APIContactCRMService getZohocrm() {
        return this.zohocrm;
    }

    public final void setCampaigns_client_id(String campaigns_client_id) {
        this.campaigns_client_id = campaigns_client_id;
    }

    public final void setCampaigns_server_id(String campaigns_server_id) {
        this.campaigns_server_id = campaigns_server_id;
    }

    public final void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public final void setZohocrm(APIContactCRMService zohocrm) {
        this.zohocrm = zohocrm;
    }
}
