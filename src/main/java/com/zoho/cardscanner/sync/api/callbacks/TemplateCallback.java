/*
 * Adapts the generic API callback for a template response into calls on an APITemplateListener,
 * which may be null, in which case both outcomes do nothing. A failure forwards the error's code
 * and message to the listener, and a success forwards the parsed APITemplateResponse while the
 * response headers are discarded.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.APITemplateListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.APITemplateResponse;

import okhttp3.Headers;

@SuppressWarnings("WeakerAccess")
public final class TemplateCallback extends APICallbackAdapter<APITemplateResponse> {

    private final APITemplateListener cloudCallListener;

    public TemplateCallback(APITemplateListener cloudCallListener) {
        this.cloudCallListener = cloudCallListener;
    }

    @Override
    public void failure(APIError apiError) {
        if (cloudCallListener != null) {
            //noinspection ConstantConditions
            cloudCallListener.onFailure(apiError != null ? apiError.getCode() : null, apiError.getMessage());
        }
    }

    @Override
    public void success(APITemplateResponse response, Headers headers) {
        if (cloudCallListener != null) {
            cloudCallListener.onSuccess(response);
        }
    }
}
