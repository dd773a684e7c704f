package com.zoho.accounts.zohoaccounts

/** Adapts an optional external token callback for new account authentication. */
internal class AddNewAccountTokenCallback(private val callback: IAMTokenCallback?) : IAMTokenCallback() {

    /**
     * A null callback makes every event a no-op; otherwise each is forwarded unchanged.
     */
    override fun onTokenFetchComplete(token: IAMToken) {
        callback?.onTokenFetchComplete(token)
    }

    override fun onTokenFetchFailed(errorCodes: IAMErrorCodes) {
        callback?.onTokenFetchFailed(errorCodes)
    }

    override fun onTokenFetchInitiated() {
        callback?.onTokenFetchInitiated()
    }
}
