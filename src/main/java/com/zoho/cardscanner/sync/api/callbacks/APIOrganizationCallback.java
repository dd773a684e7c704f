/*
 * Hands the outcome of an organization request to an APIOrganizationResponseListener. The adapter
 * base class decides whether the reply is a success or a failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIOrganizationResponseListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class APIOrganizationCallback extends APICallbackAdapter<APIOrganizationResponse> {

    /**
     * The constructor parameter is annotated non-null, yet both callbacks still check for null and
     * skip the call when it is null.
     */
    private final APIOrganizationResponseListener cloudCallResponseListener;

    public APIOrganizationCallback(@NotNull APIOrganizationResponseListener cloudCallResponseListener) {
        this.cloudCallResponseListener = cloudCallResponseListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallResponseListener != null) {
            // Passes only the code and message to the listener; requireNonNull rejects a null
            // code.
            cloudCallResponseListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APIOrganizationResponse response, Headers headers) {
        if (cloudCallResponseListener != null) {
            cloudCallResponseListener.onSuccess(response);
        }
    }
}
