/*
 * Fetches the current user's token through internalGetToken; throws if currentUserData is null.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.fetchRedirectionTokenThree(): IAMToken{
    return AccountsHandler.getInstance(mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData!!, true, false)
}
