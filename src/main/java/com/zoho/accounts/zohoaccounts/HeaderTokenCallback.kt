/*
 * Adapts a token fetch to a HeaderHandler by passing on only the token's required header tokens,
 * or the failure codes. A null handler ignores both.
 */
package com.zoho.accounts.zohoaccounts

internal class HeaderTokenCallback(private val callback: HeaderHandler?) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        callback?.onHeaderFetchComplete(token.requiredHeaderTokens)
    }

    override fun onTokenFetchInitiated() {
        // no op
    }

    override fun onTokenFetchFailed(codes: IAMErrorCodes) {
        callback?.onHeaderFetchFailed(codes)
    }
}
