package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APITasksListener;
import com.zoho.cardscanner.sync.api.models.APITasksResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APITasksAdapter extends APITasksListener {
    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APITasksResponse response) {
    }
}
