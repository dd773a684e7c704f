package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

/**
 * Requests the auth token response for Google Native Sign In
 */
internal suspend fun requestGoogleNativeAuthToken(
    accountsHandler: AccountsHandler, googleAuthToken: String
): IAMNetworkResponse = accountsHandler.getAuthTokenForGoogleNative(googleAuthToken)
