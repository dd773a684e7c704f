/*
 * Verifies a device with an integrity token. If getting that token fails, its status goes to the
 * callback. Otherwise an access token is fetched on the IO dispatcher, and getToken is used
 * instead when isValidToken rejects it. Both tokens then go to makeIntegrityRequest along with the
 * callback.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun IAMOAuth2SDKImpl.checkDeviceVerificationUsingIntegrity(
    scope: CoroutineScope,
    userData: UserData,
    cloudProjectId: Long,
    deviceVerificationStatusCallback: DeviceVerificationStatusCallback
) {
    val iamToken = this.getIntegrityToken(
        userData = userData,
        iamTokenCallback = null,
        cloudProjectId = cloudProjectId
    )
    if (iamToken.status != IAMErrorCodes.OK) {
        deviceVerificationStatusCallback.onError(iamToken.status)
    } else {
        val deferredSilent = scope.async(Dispatchers.IO) {
            fetchDeviceVerificationUsingIntegrityToken(userData)
        }
        val accessToken = deferredSilent.await()
        // The integrity token is URL-encoded as UTF-8 before it is sent.
        val result = URLEncoder.encode(iamToken.token, "UTF-8")
        val silentToken = if (isValidToken(accessToken)) {
            accessToken
        } else {
            this.getToken(userData)
        }
        AccountsHandler.getInstance(mContext)
            .makeIntegrityRequest(silentToken, userData, result, deviceVerificationStatusCallback)
    }
}
