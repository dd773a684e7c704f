package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APINotesListener;
import com.zoho.cardscanner.sync.api.models.APINotesResponse;

/**
 * Every callback has an empty default body, which the SDK's own listeners call through super.
 */
public interface APINotesAdapter extends APINotesListener {

    @Override
    default void onFailure(int responseCode, String errorMessage) {
    }

    @Override
    default void onProgress(long progress, long contentLength, boolean done) {
    }

    @Override
    default void onSuccess(APINotesResponse response) {
    }
}
