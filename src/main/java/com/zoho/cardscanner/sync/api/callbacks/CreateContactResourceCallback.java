/*
 * Forwards the reply to a contact resource creation request to an APIContactResourceListener once
 * the adapter base class has classified it as a success or a failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIContactResourceListener;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CreateContactResourceCallback extends APICallbackAdapter<APIContactResourceResponse> {

    /**
     * Checked for null before each call, so a null listener ignores every result.
     */
    private final APIContactResourceListener cloudCallListener;

    public CreateContactResourceCallback(APIContactResourceListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APIContactResourceResponse response, Headers headers) {
        if (cloudCallListener != null) {
            // Only the body reaches the listener; the response headers are dropped.
            cloudCallListener.onSuccess(response);
        }
    }
}
