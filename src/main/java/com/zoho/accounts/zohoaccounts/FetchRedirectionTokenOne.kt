/*
 * Fetches the current user's token through AccountsHandler's internalGetToken with flags true,
 * false.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.fetchRedirectionTokenOne(): IAMToken{
    return AccountsHandler.getInstance(mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData, true, false)
}
