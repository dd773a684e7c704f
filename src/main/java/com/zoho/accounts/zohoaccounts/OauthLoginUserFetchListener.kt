/*
 * Receives the result of fetching user info after an OAuth login. On success it stores the
 * location metadata on the user, adds and logs that user in with the held tokens, then starts a
 * sync. On user_already_logged_in it revokes the new refresh token, makes the existing user
 * current and passes on that user's token. Every other failure, or a missing existing user, goes
 * to handleFailureTokenCallback.
 */
package com.zoho.accounts.zohoaccounts

class OauthLoginUserFetchListener(
    private val locationMeta: String,
    private val sdk: IAMOAuth2SDKImpl,
    private val refreshToken: String?,
    private val accessToken: InternalIAMToken,
    private val clientSecret: String,
    private val urlFor: String,
    private val accountsBaseUrl: String
) : UserData.UserFetchListener {

    override fun onSuccess(data: UserData) {
        data.setLocationMeta(this.locationMeta)
        // refreshToken must be non-null on success, because the !! throws otherwise.
        sdk.checkAddAndLoginUser(data, refreshToken!!, accessToken, clientSecret, IAMOAuth2SDKImpl.tokenCallback, urlFor)
        sdk.launchSync(data, IAMToken(accessToken))
    }

    override fun onFailed(codes: IAMErrorCodes) {
        if (codes == IAMErrorCodes.user_already_logged_in) {
            val accountsHandler = AccountsHandler.getInstance(sdk.mContext)

            accountsHandler.revoke(accountsBaseUrl, refreshToken, null)

            // Fetch the already logged-in user and get its token
            val user = sdk.getUser(codes.getZuid())
            if (user != null) {
                sdk.getToken(user, object : IAMTokenCallback() {
                    override fun onTokenFetchComplete(token: IAMToken) {
                        IAMOAuth2SDK.getInstance(sdk.mContext).currentUser = user
                        sdk.handleSuccessTokenCallback(urlFor, token, IAMOAuth2SDKImpl.tokenCallback)
                    }

                    override fun onTokenFetchFailed(failedCodes: IAMErrorCodes?) {
                        // If the token fetch gives no code, the original user_already_logged_in
                        // code is reported instead.
                        sdk.handleFailureTokenCallback(urlFor, failedCodes ?: codes)
                    }

                    override fun onTokenFetchInitiated() = Unit
                })
            } else {
                sdk.handleFailureTokenCallback(urlFor, codes)
            }
        } else {
            sdk.handleFailureTokenCallback(urlFor, codes)
        }
    }
}
