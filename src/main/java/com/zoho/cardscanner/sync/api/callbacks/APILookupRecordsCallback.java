/*
 * Delivers the response of a lookup records request, or the error's code and message, to an
 * APILookupRecordsListener once the adapter base class has classified the reply.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APILookupRecordsListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecordsResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class APILookupRecordsCallback extends APICallbackAdapter<APILookupRecordsResponse> {

    /**
     * Optional. When it is null, neither success nor failure reports anything.
     */
    private final APILookupRecordsListener listener;

    public APILookupRecordsCallback(APILookupRecordsListener listener) {
        this.listener = listener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (listener != null) {
            // requireNonNull makes a missing error code throw a NullPointerException instead of
            // reaching the listener.
            listener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APILookupRecordsResponse response, Headers headers) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
