/*
 * Delivers the token to the app through enhanceTokenCallback, which must be set.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.sendEnhancedTokenOne(token: IAMToken){
    sendTokenToApp(token, IAMOAuth2SDKImpl.enhanceTokenCallback!!)
}
