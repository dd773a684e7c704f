/*
 * Builds the error token that enhanceTokenScope returns when isEnhanceNeeded reports false.
 */
package com.zoho.accounts.zohoaccounts

internal fun enhanceTokenScopeAlreadyEnhanced(): IAMToken {
    return IAMToken(IAMErrorCodes.scope_already_enhanced)
}
