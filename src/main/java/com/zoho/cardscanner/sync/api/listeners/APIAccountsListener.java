/*
 * Success callback receiving an APIAccountsResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.crm.accounts.APIAccountsResponse;

public interface APIAccountsListener extends CloudCallListener {
    void onSuccess(APIAccountsResponse apiAccountsResponse);
}
