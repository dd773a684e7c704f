/*
 * Success callback receiving an APIOrganizationResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;

public interface APIOrganizationResponseListener extends CloudCallListener {
    void onSuccess(APIOrganizationResponse organizationResponse);
}
