/*
 * Passes the token and callback straight to impl.notifyEnhanceTokenToApp, unchanged.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun notifyEnhanceToken(impl: IAMOAuth2SDKImpl, token: IAMToken, callback: EnhanceTokenCallback) {
    impl.notifyEnhanceTokenToApp(token, callback)
}
