/*
 * Hands the result of a tasks create or update request to an APITasksListener once the adapter
 * base class has classified the reply as a success or a failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APITasksListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APITasksResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CreateOrUpdateTasksCallback extends APICallbackAdapter<APITasksResponse> {

    /**
     * Each callback checks this for null and does nothing when it is null.
     */
    private final APITasksListener cloudCallListener;

    public CreateOrUpdateTasksCallback(APITasksListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APITasksResponse response, Headers headers) {
        if (cloudCallListener != null) {
            // The headers from the adapter are ignored; only the parsed body is forwarded.
            cloudCallListener.onSuccess(response);
        }
    }
}
