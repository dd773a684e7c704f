/*
 * Passes a user-info response and its flags, together with the fetch listener, unchanged to
 * setUserInfoFetched.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal fun IAMOAuth2SDKImpl.fetchUserInfoUpdate(
    response: IAMNetworkResponse,
    isSSOAccount: Boolean,
    location: String,
    userFetchListener: UserData.UserFetchListener,
    baseURL: String,
    isLoginFlow: Boolean
) {
    setUserInfoFetched(response, isSSOAccount, location, userFetchListener, baseURL, isLoginFlow)
}
