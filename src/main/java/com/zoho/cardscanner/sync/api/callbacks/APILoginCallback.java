/*
 * Passes a login request's outcome to an APILoginResponseListener after the adapter base class has
 * separated success from failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APILoginResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class APILoginCallback extends APICallbackAdapter<APILoginResponse> {

    /**
     * May be null, in which case both callbacks drop the result without reporting it.
     */
    private final APILoginResponseListener cloudCallListener;

    public APILoginCallback(APILoginResponseListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // The error code must be non-null, because Objects.requireNonNull throws on null.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APILoginResponse body, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(body);
        }
    }
}
