/*
 * Holds an array of campaigns and a custom-fields-required flag that exists under two spellings.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIZohoCrmResponse {
    private APIContactCampaign[] campaigns;
    /**
     * customFieldsRequired and custom_fields_required are separate Boolean fields, so setting one
     * leaves the other null. Unboxing a null one into a boolean throws a NullPointerException.
     */
    private Boolean customFieldsRequired;
    private Boolean custom_fields_required;

    public final APIContactCampaign[] getCampaigns() {
        return this.campaigns;
    }

    public final Boolean getCustomFieldsRequired() {
        return this.customFieldsRequired;
    }

    public final Boolean getCustom_fields_required() {
        return this.custom_fields_required;
    }

    public final void setCampaigns(APIContactCampaign[] campaigns) {
        this.campaigns = campaigns;
    }

    public final void setCustomFieldsRequired(Boolean customFieldsRequired) {
        this.customFieldsRequired = customFieldsRequired;
    }

    public final void setCustom_fields_required(Boolean custom_fields_required) {
        this.custom_fields_required = custom_fields_required;
    }
}
