/*
 * Passes the outcome of a custom field request to an APICustomFieldListener after the adapter base
 * class has separated successes from failures.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APICustomFieldListener;
import com.zoho.cardscanner.sync.api.models.APICustomFieldResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CustomFieldCallback extends APICallbackAdapter<APICustomFieldResponse> {

    /**
     * Null is tolerated, in which case both callbacks skip it.
     */
    private final APICustomFieldListener cloudCallListener;

    public CustomFieldCallback(APICustomFieldListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(@Nullable APICustomFieldResponse response, @Nullable Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
