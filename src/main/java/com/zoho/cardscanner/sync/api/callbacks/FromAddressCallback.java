/*
 * Forwards the result of a from-address request to a FromAddressListener once the adapter base
 * class has classified the reply as a success or a failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.FromAddressListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class FromAddressCallback extends APICallbackAdapter<APIFromAddressResponse> {

    /**
     * A null listener makes both callbacks do nothing.
     */
    private final FromAddressListener cloudCallListener;

    public FromAddressCallback(FromAddressListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // The error's code must be non-null for requireNonNull to pass it on with the message.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APIFromAddressResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
