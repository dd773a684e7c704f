/*
 * Routes the outcome of an accounts request to an APIAccountsListener. The adapter base class
 * decides whether the reply is a success or a failure, and this class forwards either the parsed
 * response or the error's code and message.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APIAccountsListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.crm.accounts.APIAccountsResponse;

import java.util.Objects;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class APIAccountsCallback extends APICallbackAdapter<APIAccountsResponse> {

    @NotNull
    private final APIAccountsListener listener;

    public APIAccountsCallback(@NotNull APIAccountsListener listener) {
        this.listener = listener;
    }

    @Override
    public void failure(@Nullable APIError error) {
        // The error code must be non-null, because Objects.requireNonNull throws on null.
        listener.onFailure(Objects.requireNonNull(error.getCode()), error.getMessage());
    }

    @Override
    public void success(APIAccountsResponse body, Headers headers) {
        listener.onSuccess(body);
    }
}
