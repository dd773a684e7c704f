/*
 * Forwards the access token and base URL to callToFetchUserInfo and returns its response
 * unchanged.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal fun IAMOAuth2SDKImpl.fetchUserInfoResponse(
    accessToken: IAMToken,
    baseURL: String,
): IAMNetworkResponse {
    return callToFetchUserInfo(accessToken, baseURL)
}
