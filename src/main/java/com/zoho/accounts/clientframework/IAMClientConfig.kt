package com.zoho.accounts.clientframework

/**
 * Sign-in settings of the portal SDK: whether the scope parameter is left out of the sign-in and
 * scope-enhancement URLs, and whether the sign-in page opens in the SDK's WebView instead of a Custom Tab.
 */
class IAMClientConfig private constructor() {
    val isSkipSendingScopes: Boolean
        get() = skipSendingScopes

    val forceWebView: Boolean
        get() = forceWebViewSet

    companion object {
        private var skipSendingScopes = false
        private var forceWebViewSet = false

        fun getNewInstance(): IAMClientConfig = IAMClientConfig()

        fun setSkipSendingScopes(skip: Boolean) {
            skipSendingScopes = skip
        }
    }
}
