/*
 * Decides whether to fetch a fresh access token for a user or to return the stored "AT" token. The
 * check runs under a per-zuid mutex, so calls for the same user are handled one at a time.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun IAMOAuth2SDKImpl.checkAndLogout(
    userData: UserData,
    forceTokenReason: ForceTokenReason
): IAMToken {
    val accountsHandler = AccountsHandler.getInstance(mContext)
    // One Mutex is kept per zuid in the shared tokenFetchLocks map and is reused on later calls
    // for that user.
    val mutex: Mutex = IAMOAuth2SDKImpl.tokenFetchLocks.getOrPut(userData.zuid) { Mutex() }
    val dbHelper = DBHelper.getInstance(mContext)

    mutex.withLock {
        val scopeAndTokenObject = dbHelper.getToken(userData.zuid, "AT")

        val shouldFetch = accountsHandler.shouldFetchToken(userData, forceTokenReason)

        return if (shouldFetch) {
            accountsHandler.internalGetToken(userData, force = true, fetchingForRefreshToken = false).apply {
                if (this.status == IAMErrorCodes.OK) {
                    // Only a successful fetch records the refresh time under the reason's name.
                    // Failures other than invalid_mobile_code are logged instead.
                    DBHelper.getInstance(mContext)
                        .updateLastTokenRefreshTime(userData.zuid, forceTokenReason.name, System.currentTimeMillis())
                } else if(this.status != IAMErrorCodes.invalid_mobile_code) {
                    LogUtil.sendLogs(Throwable("zuid:" + this.status?.name + ":" + this.status?.trace))
                }
            }
        } else {
            IAMToken(scopeAndTokenObject)
        }
    }
}
