package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * currentUserData is read once for the fetch and again at delivery.
 */
internal suspend fun IAMOAuth2SDKImpl.redirectionTokenFlow() {
    // Fetch the token off the main thread, then deliver it on the main thread
    val token = withContext(Dispatchers.IO) {
        fetchRedirectionTokenThree()
    }

    withContext(Dispatchers.Main) {
        sendRedirectionTokenThree(token)
    }

}
