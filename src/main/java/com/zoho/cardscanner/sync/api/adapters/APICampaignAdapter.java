package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APICampaignListener;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;

/**
 * Redeclaring both callbacks as abstract forces implementers to override each.
 */
public interface APICampaignAdapter extends APICampaignListener {
    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APICampaignResponse response);
}
