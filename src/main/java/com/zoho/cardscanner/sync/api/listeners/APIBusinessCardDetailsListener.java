/*
 * Success callback receiving an APIBusinessCardDetailsResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIBusinessCardDetailsResponse;

public interface APIBusinessCardDetailsListener extends CloudCallListener {
    void onSuccess(APIBusinessCardDetailsResponse contactsResponse);
}
