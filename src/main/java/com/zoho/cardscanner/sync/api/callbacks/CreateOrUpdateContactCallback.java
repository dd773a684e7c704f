/*
 * Delivers a contact create or update reply to an APIContactListener. The adapter base class
 * decides between success and failure, and this class forwards the body or the error details.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIContactListener;
import com.zoho.cardscanner.sync.api.models.APIContactResponse;
import com.zoho.cardscanner.sync.api.models.APIError;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.Nullable;

public final class CreateOrUpdateContactCallback extends APICallbackAdapter<APIContactResponse> {

    /**
     * Optional listener; when it is null, both callbacks return without effect.
     */
    private final APIContactListener cloudCallListener;

    public CreateOrUpdateContactCallback(APIContactListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        if (cloudCallListener != null) {
            cloudCallListener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
        }
    }

    @Override
    public void success(APIContactResponse response, Headers headers) {
        if (cloudCallListener != null) {
            // The body is passed on as given, without the headers.
            cloudCallListener.onSuccess(response);
        }
    }
}
