/*
 * Runs the blocking JWT fetch on the IO dispatcher, then hands the response to handleJwtResponse
 * on the main dispatcher, so the callback fires on Main.
 */
package com.zoho.accounts.zohoaccounts

import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IAMOAuth2SDKImpl.jwtKeyFetch(
    zohoUser: UserData,
    params: HashMap<String, String>,
    headers: HashMap<String, String>,
    callback: IAMTokenCallback) {
    val networkResponse= withContext(Dispatchers.IO) {
        fetchJwtResponse(zohoUser, params, headers)
    }
    withContext(Dispatchers.Main){
        handleJwtResponse(networkResponse, callback)
    }

}
