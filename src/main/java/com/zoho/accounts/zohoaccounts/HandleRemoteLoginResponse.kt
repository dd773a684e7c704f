/*
 * Turns a remote-login network response into an IAMTokenCallback outcome, reading login_token when
 * the status field equals success.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal fun handleRemoteLoginResponse(networkResponse: IAMNetworkResponse,callback: IAMTokenCallback){
    if (networkResponse.isSuccess) {
        val jsonObject = networkResponse.getResponse()
        var tgt = IAMErrorCodes.remote_token_error
        if (jsonObject.optString("status") == "success") {
            callback.onTokenFetchComplete(
                IAMToken(
                    jsonObject.optString("login_token"),
                    -0x1
                )
            )
        } else {
            // Any other status on a successful transport reports remote_token_error.
            callback.onTokenFetchFailed(tgt)
        }
    } else {
        // On transport failure, the response's error code is reported with its exception set as
        // the trace.
        var tgt = networkResponse.iamErrorCodes
        tgt.trace = networkResponse.exception
        callback.onTokenFetchFailed(tgt)
    }
}
