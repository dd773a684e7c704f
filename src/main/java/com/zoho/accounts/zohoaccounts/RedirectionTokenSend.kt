package com.zoho.accounts.zohoaccounts

/**
 * Sends the token obtained after redirection to the app, using the current
 * user and token callback held by IAMOAuth2SDKImpl.
 */
internal suspend fun sendRedirectionToken(impl: IAMOAuth2SDKImpl, token: IAMToken) {
    // User and callback are read from shared static state at call time.
    impl.sendTokenToApp(IAMOAuth2SDKImpl.currentUserData, token, IAMOAuth2SDKImpl.tokenCallback)
}
