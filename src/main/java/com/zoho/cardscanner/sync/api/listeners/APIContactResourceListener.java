/*
 * Success callback receiving an APIContactResourceResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;

public interface APIContactResourceListener extends CloudCallListener {
    void onSuccess(APIContactResourceResponse contactResourceResponse);
}
