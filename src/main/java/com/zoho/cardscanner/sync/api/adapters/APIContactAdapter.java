package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APIContactListener;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;

/**
 * Redeclared abstract callbacks force implementers to override both.
 */
public interface APIContactAdapter extends APIContactListener {

    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APIContactResponse response);


}
