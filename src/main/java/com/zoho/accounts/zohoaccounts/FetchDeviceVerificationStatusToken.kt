/*
 * Returns the user's token from getToken with no further handling.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun IAMOAuth2SDKImpl.fetchDeviceVerificationStatusToken(userData: UserData): IAMToken {
    return this.getToken(userData = userData)
}
