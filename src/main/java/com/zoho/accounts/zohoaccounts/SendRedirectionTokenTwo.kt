/*
 * Delivers a possibly null token for the current user through tokenCallback.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.sendRedirectionTokenTwo(token: IAMToken?){
    sendTokenToApp(IAMOAuth2SDKImpl.currentUserData, token, IAMOAuth2SDKImpl.tokenCallback)
}
