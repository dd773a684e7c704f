/*
 * Fetches a token for IAMOAuth2SDKImpl.currentUserData, throwing NullPointerException when that is
 * null.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun fetchRedirectionToken(impl: IAMOAuth2SDKImpl): IAMToken =
    AccountsHandler.getInstance(impl.mContext).internalGetToken(IAMOAuth2SDKImpl.currentUserData!!, true, false)
