/*
 * Adapts a token callback for a time-zone update: a fetched token goes to the SDK's
 * updateTimeZone, and start and failure events reach the caller.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

class UpdateTimeZoneCallback(
        private val callback: IAMTokenCallback,
        private val context: Context,
        private val currentUserData: UserData,
        private val timezone: String,
        private val sdk: IAMOAuth2SDKImpl
) : IAMTokenCallback() {

    override fun onTokenFetchComplete(authToken: IAMToken) {
        sdk.updateTimeZone(context, currentUserData, timezone, authToken, callback);
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // A failed fetch is wrapped in an error token, so invalid-token handling runs for this
        // user before the caller hears the failure.
        val authToken = IAMToken(errorCode);
        sdk.handleInvalidToken(currentUserData, authToken, callback)
        callback.onTokenFetchFailed(errorCode);
    }

    override fun onTokenFetchInitiated() {
        callback.onTokenFetchInitiated();
    }

}
