/*
 * Hands the token to IAMOAuth2SDKImpl.googleNativeSIgnInCallback; skipped when that is null.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun notifyGoogleSignInCallback(iamToken: IAMToken) {
    IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchComplete(iamToken)
}
