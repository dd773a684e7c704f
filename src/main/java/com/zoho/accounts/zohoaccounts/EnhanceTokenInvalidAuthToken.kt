/*
 * Builds the error token that enhanceTokenScope returns when the stored token is missing or not
 * OK.
 */
package com.zoho.accounts.zohoaccounts

internal fun enhanceTokenInvalidAuthToken(): IAMToken {
    return IAMToken(IAMErrorCodes.invalid_authtoken)
}
