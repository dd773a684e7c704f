package com.zoho.accounts.zohoaccounts

/**
 * Handles failure token fetch and delivers the failure to the matching callback.
 * @param urlFor the category of the request; "GSignIn" and "GSignUp" go to the Google native sign-in callback, anything else to the token callback.
 * @param errorCode callback error code as [IAMErrorCodes]
 *
 */
internal suspend fun handleFailureTokenCallback(
    urlFor: String?, errorCode: IAMErrorCodes
) {
    // Any other value, including null, goes to the token callback; an unset callback means the
    // failure is dropped.
    when (urlFor) {
        "GSignIn", "GSignUp" -> {
            IAMOAuth2SDKImpl.googleNativeSIgnInCallback?.onTokenFetchFailed(errorCode)
        }

        else -> {
            IAMOAuth2SDKImpl.tokenCallback?.onTokenFetchFailed(errorCode)
        }
    }
}
