/*
 * Fetches the user's token on the IO dispatcher, then passes it with the callback to
 * sendTokenToApp on the main dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IAMOAuth2SDKImpl.fetchTokenForWms(accountsHandler: AccountsHandler, user: UserData, callback: IAMTokenCallback) {
    val token = withContext(Dispatchers.IO) {
        accountsHandler.internalGetToken(user, false, true)
    }
    withContext(Dispatchers.Main) {
        sendTokenToApp(user, token, callback)
    }
}
