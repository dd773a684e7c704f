package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APICampaignContactAssociationListener;
import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APICampaignContactAssociationAdapter extends APICampaignContactAssociationListener {
    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APICampaignContactAssociationResponse response) {
    }
}
