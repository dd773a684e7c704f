/*
 * Relays the outcome of a profile-image request to a TwitterProfileDownloadListener that may be
 * null, in which case results are ignored.
 */
package com.zoho.cardscanner.sync.api.callbacks;

import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener;
import com.zoho.cardscanner.sync.api.models.APIError;
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;

import okhttp3.Headers;

@SuppressWarnings("WeakerAccess")
public final class TwitterImageCallback extends APICallbackAdapter<TwitterProfileImageResponse> {

    private final TwitterProfileDownloadListener twitterProfileResponseListener;

    public TwitterImageCallback(TwitterProfileDownloadListener twitterProfileResponseListener) {
        this.twitterProfileResponseListener = twitterProfileResponseListener;
    }

    @Override
    public void failure(APIError apiError) {
        // The error's code and message reach the listener as two separate arguments rather than as
        // the APIError object.
        if (twitterProfileResponseListener != null) {
            //noinspection ConstantConditions
            twitterProfileResponseListener.onFailure(apiError != null ? apiError.getCode() : null, apiError.getMessage());
        }
    }

    @Override
    public void success(TwitterProfileImageResponse response, Headers headers) {
        // Headers are discarded; only the deserialized TwitterProfileImageResponse is passed on.
        if (twitterProfileResponseListener != null) {
            twitterProfileResponseListener.onSuccess(response);
        }
    }
}
