package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APIContactListener;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APIContactAdapter extends APIContactListener {

    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APIContactResponse response) {
    }


}
