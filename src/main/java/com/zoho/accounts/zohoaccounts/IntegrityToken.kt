/*
 * Returns the given nonce token unchanged, with no suspension point.
 */
package com.zoho.accounts.zohoaccounts

internal suspend fun integrityToken(finalNonce:IAMToken): IAMToken {

    return finalNonce
	
}
