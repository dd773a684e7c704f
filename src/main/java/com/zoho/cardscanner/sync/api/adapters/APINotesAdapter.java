package com.zoho.cardscanner.sync.api.adapters;

import com.zoho.cardscanner.sync.api.listeners.APINotesListener;
import com.zoho.cardscanner.sync.api.models.APINotesResponse;

/**
 * Redeclared abstract callbacks force implementers to override both.
 */
public interface APINotesAdapter extends APINotesListener {

    @Override
    void onFailure(int responseCode, String errorMessage);

    @Override
    void onSuccess(APINotesResponse response);
}
