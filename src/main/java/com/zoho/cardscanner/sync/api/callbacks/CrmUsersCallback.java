/*
 * Delivers the reply of a CRM users request to an APICrmUsersListener. The adapter base class
 * decides between success and failure.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APICrmUsersListener;
import com.zoho.cardscanner.sync.api.models.APICrmUserResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CrmUsersCallback extends APICallbackAdapter<APICrmUserResponse> {

    /**
     * May be null, in which case the results are dropped.
     */
    private final APICrmUsersListener cloudCallListener;

    public CrmUsersCallback(APICrmUsersListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            // Because of requireNonNull, a failure whose error carries no code throws instead of
            // reaching the listener.
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APICrmUserResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
