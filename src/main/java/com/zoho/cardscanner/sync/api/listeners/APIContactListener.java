/*
 * Success callback receiving an APIContactResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIContactResponse;

public interface APIContactListener extends CloudCallListener {
    void onSuccess(APIContactResponse contactsResponse);
}
