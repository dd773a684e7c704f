/*
 * Reports the result of a campaign-contact association request to its listener. The adapter base
 * class decides between success and failure, and this class only forwards the body or the error's
 * code and message.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APICampaignContactAssociationListener;
import com.zoho.cardscanner.sync.api.models.APICampaignContactAssociationResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class AssociateCampaignCallback extends APICallbackAdapter<APICampaignContactAssociationResponse> {

    /**
     * If this is null, both callbacks discard the result.
     */
    private final APICampaignContactAssociationListener cloudCallListener;

    public AssociateCampaignCallback(APICampaignContactAssociationListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // The error code goes through requireNonNull, so a null code throws.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APICampaignContactAssociationResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
