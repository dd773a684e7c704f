package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IAMOAuth2SDKImpl.fetchToken(user: UserData): IAMToken {
    // A user who is not signed in fails with the error code before any token is fetched.
    if (!user.isSignedIn) return IAMToken(IAMErrorCodes.NETWORK_ERROR)
    // The user is made active before its token is fetched.
    updateActiveUser(user)
    val token = AccountsHandler.getInstance(mContext).internalGetToken(user, false, false)
    // The token is returned only after launchSync returns on IO.
    withContext(Dispatchers.IO){
         launchSync(user, token)
    }
    return token
}
