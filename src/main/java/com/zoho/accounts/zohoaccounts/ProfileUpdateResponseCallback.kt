/*
 * Wraps a token callback around a profile-update network response. When the token arrives, the
 * first error in the response is reported as a failure. Otherwise the new time zone is saved on
 * the user and the token is forwarded. Failure and initiation events pass straight through to the
 * wrapped callback.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import org.json.JSONObject

class ProfileUpdateResponseCallback(private val networkResponse: IAMNetworkResponse?, private val callback: IAMTokenCallback?, private val currentUser: UserData, private val timeZone: String?, private val sdk: IAMOAuth2SDKImpl): IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken?) {
        if (networkResponse?.response?.has("errors") == true) {
            val errors = networkResponse.response.optJSONArray("errors")
            // Only the first entry of errors is read, and its message selects the error code.
            val error = errors?.get(0) as JSONObject
            val message = error.optString("message")
            val errorCode = Util.getErrorCode(message)
            errorCode.trace = Throwable(message)
            callback?.onTokenFetchFailed(errorCode)
        } else {
            currentUser.timeZone = timeZone
            sdk.updateActiveUser(currentUser)
            IAMOAuth2SDKImpl.currentUserData?.updateTimeZone(sdk.mContext)
            callback?.onTokenFetchComplete(token!!)
        }
    }

    override fun onTokenFetchFailed(codes: IAMErrorCodes?) {
        callback?.onTokenFetchFailed(codes)
    }

    override fun onTokenFetchInitiated() {
        callback?.onTokenFetchInitiated()
    }
}
