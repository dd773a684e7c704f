/*
 * Forwards the result of a request typed to the generic APIResponse model to its listener, after
 * the adapter base class has split replies into success and failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APIResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class APIResponseCallback extends APICallbackAdapter<APIResponse> {

    /**
     * Nullable; a null listener makes both callbacks do nothing.
     */
    private final APIResponseListener cloudCallListener;

    public APIResponseCallback(APIResponseListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APIResponse response, Headers headers) {
        // The headers supplied by the adapter are not forwarded, so the listener sees only the
        // parsed body.
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
