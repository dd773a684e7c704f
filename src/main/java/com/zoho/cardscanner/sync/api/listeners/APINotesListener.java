/*
 * Success callback receiving an APINotesResponse; progress and failure callbacks are inherited.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.APINotesResponse;

public interface APINotesListener extends CloudCallListener {

    void onSuccess(APINotesResponse apiNotesResponse);
}
