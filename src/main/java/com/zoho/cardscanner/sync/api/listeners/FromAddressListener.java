/*
 * Success callback receiving an APIFromAddressResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse;

public interface FromAddressListener extends CloudCallListener {
    void onSuccess(APIFromAddressResponse apiFromAddressResponse);
}
