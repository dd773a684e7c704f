/*
 * Passes the outcome of a campaign create or update request to an APICampaignListener after the
 * adapter base class has sorted the reply into success or failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APICampaignListener;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CreateOrUpdateCampaignCallback extends APICallbackAdapter<APICampaignResponse> {

    /**
     * May be null, in which case neither callback reports anything.
     */
    private final APICampaignListener cloudCallListener;

    public CreateOrUpdateCampaignCallback(APICampaignListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // A null error code makes requireNonNull throw before the listener is called.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APICampaignResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
