/*
 * Once request headers are ready, posts an activation-token request for handshakeId to the current
 * user's accounts server and hands the response, with fcmToken, to sdk.sendActivatedTokenToApp. On
 * the main thread the post runs on the IO dispatcher and the result comes back on Main; on other
 * threads it runs inline. A header fetch failure goes to the SDK's token callback.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivateTokenHeaderHandler(
    private val handshakeId: String,
    private val sdk: IAMOAuth2SDKImpl,
    private val fcmToken: String
) : HeaderHandler {

    override fun onHeaderFetchComplete(headers: MutableMap<String, String>) {
        val bodyParams: HashMap<String, String> = HashMap<String, String>()
        bodyParams.put("new_verify", "true")

        val currentUserData = IAMOAuth2SDKImpl.currentUserData
        // SSO accounts also get the client ID header, which is added to the caller's headers map
        // in place.
        if (currentUserData != null && currentUserData.isSSOAccount) {
            headers.put("X-Client-Id", IAMConfig.getInstance().getCid())
        }

        val tokenFetchURL =
            URLUtils.getActivationTokenForHandShakeUrl(currentUserData!!.accountsBaseURL, handshakeId)

        if (Util.isMainThread()) {
            // Request on the IO dispatcher, then deliver the result on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                val networkResponse = NetworkingUtil.getInstance(sdk.mContext)
                    ?.post(tokenFetchURL, bodyParams, headers)
                withContext(Dispatchers.Main) {
                    sdk.sendActivatedTokenToApp(fcmToken, handshakeId, networkResponse)
                }
            }
        } else {
            // Off the main thread the post blocks the caller, and the result is delivered on that
            // same thread.
            val networkResponse =
                NetworkingUtil.getInstance(sdk.mContext)?.post(tokenFetchURL, bodyParams, headers)
            sdk.sendActivatedTokenToApp(fcmToken, handshakeId, networkResponse)
        }
    }

    override fun onHeaderFetchFailed(codes: IAMErrorCodes) {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(codes)
    }
}
