/*
 * Returns the current user's token; throws if no current user exists.
 */
package com.zoho.accounts.zohoaccounts

suspend fun IAMOAuth2SDKImpl.fetchCurrentTokenForWms(): IAMToken {
    return AccountsHandler.getInstance(mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData!!, false, true)
}
