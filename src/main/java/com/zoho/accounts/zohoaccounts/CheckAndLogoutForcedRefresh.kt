/*
 * Hands a force-refreshed token for the user to the SDK's check-and-logout delivery, labelled with
 * the ForceTokenReason name instead of a fixed tag.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

internal class CheckAndLogoutForcedRefresh(
    private val sdk: IAMOAuth2SDKImpl,
    private val user: UserData,
    private val token: IAMToken,
    private val callback: CheckAndLogoutCallBack,
    private val reason: ForceTokenReason
) {
    fun invoke() {
        sdk.sendTokenToAppForCheckAndLogout(user, token, callback, reason.name)
    }
}
