package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APITasksListener;
import com.zoho.cardscanner.sync.api.models.APITasksResponse;

/**
 * Redeclared abstract callbacks force implementers to override both.
 */
public interface APITasksAdapter extends APITasksListener {
    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APITasksResponse response);
}
