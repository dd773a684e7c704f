/*
 * Turns a null token into a scope_enhancement_failed error token; non-null tokens pass through
 * unchanged.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun enhancedTokenOrFailure(token: IAMToken?): IAMToken {
    return token ?: IAMToken(IAMErrorCodes.scope_enhancement_failed)
}
