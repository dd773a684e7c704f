package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APICampaignContactAssociationListener;
import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse;

/**
 * Both callbacks are redeclared abstract, so implementers must override each one.
 */
public interface APICampaignContactAssociationAdapter extends APICampaignContactAssociationListener {
    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APICampaignContactAssociationResponse response);
}
