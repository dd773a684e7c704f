/*
 * Success callback receiving an APICampaignContactAssociationResponse; progress and failure
 * callbacks come from CloudCallListener.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse;

public interface APICampaignContactAssociationListener extends CloudCallListener {
    void onSuccess(APICampaignContactAssociationResponse v1ContactCAResponse);
}
