/*
 * Success callback receiving an APITemplateResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APITemplateResponse;

public interface APITemplateListener extends CloudCallListener{
    void onSuccess(APITemplateResponse apiTemplateResponse);
}
