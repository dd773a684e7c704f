/*
 * Reports logout decisions to the SDK token callback: logout completes with a close_account token,
 * and retain fails with the result's status.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

class RedirectionLogoutCallback: CheckAndLogoutCallBack {
    override fun logoutUser() {
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchComplete(IAMToken(IAMErrorCodes.close_account))
    }

    override fun retainUser(result: IAMToken?) {
        val status = result!!.status
        IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(status)
    }
}
