package com.zoho.accounts.zohoaccounts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IAMOAuth2SDKImpl.fetchToken(user: UserData): IAMToken {
    // The error code is evaluated but not used; the token is fetched regardless.
    if (!user.isSignedIn) IAMErrorCodes.NETWORK_ERROR
    // The user is made active before its token is fetched.
    updateActiveUser(user)
    val token = AccountsHandler.getInstance(mContext).internalGetToken(user, false, false)
    // The token is returned only after launchSync returns on IO.
    withContext(Dispatchers.IO){
         launchSync(user, token)
    }
    return token
}
