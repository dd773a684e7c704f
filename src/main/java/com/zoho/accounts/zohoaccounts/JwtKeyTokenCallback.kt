/*
 * Chains a JWT fetch after a header token fetch. On success it takes the token's header tokens,
 * adds the client id for SSO accounts, and runs jwtKeyFetch, which reports to the wrapped
 * callback.
 */
package com.zoho.accounts.zohoaccounts

import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class JwtKeyTokenCallback(
    private val sdk: IAMOAuth2SDKImpl,
    private val zohoUser: UserData,
    private val params: HashMap<String, String>,
    private val callback: IAMTokenCallback
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        val headers = token.requiredHeaderTokens
        if (zohoUser.isSSOAccount) {
            headers["X-Client-Id"] = IAMConfig.getInstance().cid
        }
        // GlobalScope ties the launched fetch to no lifecycle, and it starts on
        // Dispatchers.Default.
        GlobalScope.launch {
            sdk.jwtKeyFetch(zohoUser, params, headers, callback)
        }
    }

    override fun onTokenFetchFailed(codes: IAMErrorCodes) {
        // Any upstream failure is reported as NETWORK_ERROR, and the original codes are dropped.
        callback.onTokenFetchFailed(IAMErrorCodes.NETWORK_ERROR)
    }

    override fun onTokenFetchInitiated() {
        // no op
    }
}
