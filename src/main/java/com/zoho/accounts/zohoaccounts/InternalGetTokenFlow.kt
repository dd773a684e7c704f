package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the token via accountsHandler.internalGetToken on Dispatchers.IO,
 * runs launchSync on Dispatchers.IO when a user is present, and hands the
 * token to the callback through sendTokenToApp on Dispatchers.Main.
 */
internal suspend fun getTokenAndNotify(
    currentUser: UserData?,
    accountsHandler: AccountsHandler,
    impl: IAMOAuth2SDKImpl,
    iamTokenCallback: IAMTokenCallback
) {
    val token = withContext(Dispatchers.IO) {
        accountsHandler.internalGetToken(currentUser, false, false)
    }
    // With a null user, sync is skipped but the token is still delivered.
    if (currentUser != null) {
        withContext(Dispatchers.IO) { impl.launchSync(currentUser, token) }
    }
    // Runs only after launchSync returns, on Main for the callback.
    withContext(Dispatchers.Main) { impl.sendTokenToApp(currentUser, token, iamTokenCallback) }
}
