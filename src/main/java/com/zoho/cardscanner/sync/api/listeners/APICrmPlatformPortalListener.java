/*
 * Success callback receiving a CrmPlatformPortalResponse; progress and failure callbacks are
 * inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.crmplatform.CrmPlatformPortalResponse;

public interface APICrmPlatformPortalListener extends CloudCallListener {
     void onSuccess(CrmPlatformPortalResponse contactsResponse);
}
