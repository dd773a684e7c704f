/*
 * Sends a login handshake request for a user and reports the outcome to a HandShakeHandler on the
 * main dispatcher. The outcome comes from the server response, or from the failure path when the
 * header check fails.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IAMOAuth2SDKImpl.generateHandShakeId(
    userData: UserData, url: String,
    loginParams: HashMap<String, String>,
    callBack: HandShakeHandler
) {
    val headers = getHeader()
    if (Util.isValidHeader(headers)) {
        if (userData.isSSOAccount) {
            // SSO accounts also send the configured client id.
            headers["X-Client-Id"] = IAMConfig.getInstance().cid
        }
        // This runs in the caller's coroutine context. The response is null when no NetworkingUtil
        // instance exists, and it is passed on unchanged.
        val response = NetworkingUtil.getInstance(mContext)
            ?.post(url, loginParams, headers)

        withContext(Dispatchers.Main) {
            handleHandShakeResponse(networkResponse = response, callback = callBack)
        }
    } else {
        withContext(Dispatchers.Main) {
            handleHandShakeFailure(callBack, headers)
        }
    }
}
