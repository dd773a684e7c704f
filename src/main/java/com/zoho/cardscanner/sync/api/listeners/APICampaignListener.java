/*
 * Success callback receiving an APICampaignResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APICampaignResponse;

public interface APICampaignListener extends CloudCallListener {
    void onSuccess(APICampaignResponse apiCampaignResponse);
}
