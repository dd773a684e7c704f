/*
 * Reports the outcome of an account check to a token callback: logout and the CRM-platform
 * retention case both fail, while a retained user's tokens are stored on the processor's cloud
 * parameters before success is reported.
 */
package com.zoho.cardscanner.sync

import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken

class GetCrmPlatformTokenFetchFailedListener(private val processor: SyncProcessor, private val tokenCallback: TokenCallback) :
    SyncAccountUtils.CheckAndLogoutListener {

    override fun onUserLoggedOut() {
        tokenCallback.onFailure()
    }

    override fun onUserRetained(token: IAMToken?) {
        processor.cloudParams.oauthToken = token?.token!!
        // A missing header map or X-MDM-Token entry leaves the MDM token as an empty string.
        processor.cloudParams.mdmToken = token?.requiredHeaderTokens?.get("X-MDM-Token").orEmpty()
        tokenCallback.onSuccess()
    }

    override fun onRetainUserForCrmPlatform(codes: IAMErrorCodes?) {
        tokenCallback.onFailure()
    }
}
