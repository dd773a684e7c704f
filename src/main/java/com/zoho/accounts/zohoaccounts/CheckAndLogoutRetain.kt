/*
 * Tells the callback to keep the user, passing a new OK token.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

internal class CheckAndLogoutRetain(
    private val callback: CheckAndLogoutCallBack
) {
    fun invoke() =
        callback.retainUser(IAMToken(IAMErrorCodes.OK))
}
