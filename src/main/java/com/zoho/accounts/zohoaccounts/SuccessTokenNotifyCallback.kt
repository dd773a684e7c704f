/*
 * Hands the fetched token to the callback; a null callback does nothing.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun notifySuccessTokenCallback(callback: IAMTokenCallback?, iamToken: IAMToken) {
    callback?.onTokenFetchComplete(iamToken)
}
