/*
 * Success callback receiving an APILookupRecordsResponse; progress and failure callbacks come from
 * CloudCallListener.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecordsResponse;

public interface APILookupRecordsListener extends CloudCallListener {
    void onSuccess(APILookupRecordsResponse apiLookupRecordsResponse);
}
