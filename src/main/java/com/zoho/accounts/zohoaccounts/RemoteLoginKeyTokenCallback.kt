/*
 * When a token arrives, this posts the params with that token's headers to the remote login key
 * URL on IO, then passes the response to the wrapped callback on Main.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteLoginKeyTokenCallback(
    private val sdkImpl: IAMOAuth2SDKImpl,
    private val zohoUser: UserData,
    private val params: HashMap<String, String>,
    private val callback: IAMTokenCallback
): IAMTokenCallback() {

    override fun onTokenFetchInitiated() {}

    override fun onTokenFetchComplete(token: IAMToken) {
        val header = token.getRequiredHeaderTokens()
        // SSO accounts also send the configured client id; a null header map throws here.
        if (zohoUser.isSSOAccount) header!!["X-Client-Id"] = IAMConfig.getInstance().cid
        GlobalScope.launch {
            val iamNetworkResponse = withContext(Dispatchers.IO) {
                // If getInstance or post yields null, !! throws and no response is handled.
                NetworkingUtil.getInstance(sdkImpl.mContext)?.post(
                    URLUtils.getRemoteLoginKey(zohoUser.accountsBaseURL),
                    params,
                    header
                )!!
            }
            withContext(Dispatchers.Main){
                handleRemoteLoginResponse(iamNetworkResponse, callback)
            }
        }
    }

    /**
     * Every failure is passed on as NETWORK_ERROR, whatever code arrived.
     */
    override fun onTokenFetchFailed(codes: IAMErrorCodes) = callback.onTokenFetchFailed(IAMErrorCodes.NETWORK_ERROR)
}
