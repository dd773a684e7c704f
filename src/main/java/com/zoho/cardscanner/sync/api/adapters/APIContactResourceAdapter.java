package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APIContactResourceListener;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;

/**
 * Redeclaring both callbacks as abstract makes implementers override each.
 */
public interface APIContactResourceAdapter extends APIContactResourceListener {

    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APIContactResourceResponse response);
}
