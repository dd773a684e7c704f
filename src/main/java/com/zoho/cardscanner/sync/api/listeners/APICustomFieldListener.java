/*
 * Success callback receiving an APICustomFieldResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APICustomFieldResponse;

public interface APICustomFieldListener extends CloudCallListener {
    void onSuccess(APICustomFieldResponse apiCustomFieldsResponse);
}
