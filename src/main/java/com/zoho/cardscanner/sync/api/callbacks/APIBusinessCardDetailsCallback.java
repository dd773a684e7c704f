/*
 * Forwards the result of a business card details request to its listener once the adapter base
 * class has classified the HTTP reply as a success or a failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIBusinessCardDetailsListener;
import com.zoho.cardscanner.sync.api.models.APIBusinessCardDetailsResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class APIBusinessCardDetailsCallback extends APICallbackAdapter<APIBusinessCardDetailsResponse> {

    /**
     * Both callbacks call this with no null check, so the constructor must receive a non-null
     * listener.
     */
    private final APIBusinessCardDetailsListener listener;

    public APIBusinessCardDetailsCallback(@NotNull APIBusinessCardDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        listener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
    }

    @Override
    public void success(APIBusinessCardDetailsResponse response, Headers headers) {
        listener.onSuccess(response);
    }
}
