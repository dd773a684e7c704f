/*
 * Delivers the token for the current user to the app through tokenCallback.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.sendRedirectionTokenThree(token: IAMToken){
    sendTokenToApp(IAMOAuth2SDKImpl.currentUserData, token, IAMOAuth2SDKImpl.tokenCallback)
}
