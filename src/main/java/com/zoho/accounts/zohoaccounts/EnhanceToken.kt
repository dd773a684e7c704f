/*
 * Asks the accounts handler to widen a user's token to the given scopes. It returns an error token
 * early when isEnhanceNeeded says no or the stored token is missing or not OK. Every result, early
 * errors included, is returned through the main dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IAMOAuth2SDKImpl.enhanceTokenScope(userData: UserData, allScopes: String): IAMToken? {
    if (!isEnhanceNeeded(userData, false)) {
        return withContext(Dispatchers.Main) { enhanceTokenScopeAlreadyEnhanced() }
    }

    val existingToken = getToken(userData) ?: return withContext(Dispatchers.Main) { enhanceTokenInvalidAuthToken() }

    if (existingToken.status != IAMErrorCodes.OK) {
        return withContext(Dispatchers.Main) { enhanceTokenInvalidAuthToken() }
    }

    // The shared builder flag is set before the handler call and is not reset afterwards.
    IAMConfig.Builder.getBuilder().shouldOnlyEnhanceIfSeamless(true)
    val accountsHandler = AccountsHandler.getInstance(mContext)

    val newToken = accountsHandler.internalEnhanceScope(mContext!!, userData, existingToken, allScopes)

    // The enhanced token is handed back on the main thread
    return withContext(Dispatchers.Main) { newToken }
}
