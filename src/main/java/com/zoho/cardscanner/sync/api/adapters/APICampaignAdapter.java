package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APICampaignListener;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APICampaignAdapter extends APICampaignListener {
    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APICampaignResponse response) {
    }
}
