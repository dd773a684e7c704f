/*
 * Turns a JWT network response into an IAMTokenCallback outcome: a token built from jwt_token when
 * the status field equals success, or a failure code otherwise.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal fun handleJwtResponse(networkResponse: IAMNetworkResponse,callback:IAMTokenCallback){
    if (networkResponse.isSuccess) {
        val jsonObject = networkResponse.getResponse()
        var tgt = IAMErrorCodes.remote_token_error
        // A successful transport with any other status reports remote_token_error.
        if (jsonObject.optString("status") == "success") {
            callback.onTokenFetchComplete(
                IAMToken(
                    jsonObject.optString("jwt_token"),
                    -0x1
                )
            )
        } else {
            callback.onTokenFetchFailed(tgt)
        }
    } else {
        // Transport failures forward the response's own error code, with the exception attached as
        // its trace.
        var tgt = networkResponse.iamErrorCodes
        tgt.trace = networkResponse.exception
        callback.onTokenFetchFailed(tgt)
    }
}
