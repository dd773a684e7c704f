/*
 * Success callback receiving an APITasksResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APITasksResponse;

public interface APITasksListener extends CloudCallListener {
     void onSuccess(APITasksResponse apiTasksResponse);
}
