package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APIContactResourceListener;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APIContactResourceAdapter extends APIContactResourceListener {

    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APIContactResourceResponse response) {
    }
}
