/*
 * Success callback receiving an APIResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIResponse;

public interface APIResponseListener extends CloudCallListener {
    void onSuccess(APIResponse contactsResponse);
}
