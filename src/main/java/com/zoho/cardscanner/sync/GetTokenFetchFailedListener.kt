/*
 * Handles the outcome of an account check like the CRM-platform listener, except that the
 * CRM-platform retention case does nothing, so neither onSuccess nor onFailure reaches the
 * callback on that path.
 */
package com.zoho.cardscanner.sync

import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken

class GetTokenFetchFailedListener(private val processor: SyncProcessor, private val tokenCallback: TokenCallback) :
    SyncAccountUtils.CheckAndLogoutListener {

    override fun onUserLoggedOut() {
        tokenCallback.onFailure()
    }

    override fun onUserRetained(token: IAMToken?) {
        processor.cloudParams.oauthToken = token?.token!!
        // Missing header data yields an empty MDM token.
        processor.cloudParams.mdmToken = token?.requiredHeaderTokens?.get("X-MDM-Token").orEmpty()
        tokenCallback.onSuccess()
    }

    override fun onRetainUserForCrmPlatform(codes: IAMErrorCodes?) {}
}
