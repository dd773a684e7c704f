/*
 * Success callback receiving an APICrmUserResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APICrmUserResponse;

public interface APICrmUsersListener extends CloudCallListener {
    void onSuccess(APICrmUserResponse contactsResponse);
}
