/*
 * Fetches the current user's token through internalGetToken; a null currentUserData throws here.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.fetchRedirectionTokenTwo(): IAMToken {
    return AccountsHandler.getInstance(mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData!!, true, false)
}
