/*
 * Forwards the outcome of a notes create or update request to an APINotesListener after the
 * adapter base class has classified the reply.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APINotesListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APINotesResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CreateOrUpdateNotesCallback extends APICallbackAdapter<APINotesResponse> {

    /**
     * Null is allowed, in which case both callbacks skip the listener.
     */
    private final APINotesListener cloudCallListener;

    public CreateOrUpdateNotesCallback(APINotesListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // Only the code and message are passed on, and requireNonNull throws if the code is
            // null.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APINotesResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
