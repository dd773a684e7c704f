/*
 * Success callback receiving an APILoginResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APILoginResponse;

public interface APILoginResponseListener extends CloudCallListener {
    void onSuccess(APILoginResponse loginResponse);
}
