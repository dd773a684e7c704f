/*
 * Finishes a check-and-logout pass: when the token status is OK, it records the current time as
 * the user's last "close_account" refresh, then passes the token and callback to the SDK under
 * that label either way.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack

internal class CheckAndLogoutFinisher(
    private val token: IAMToken,
    private val sdk: IAMOAuth2SDKImpl,
    private val user: UserData,
    private val callback: CheckAndLogoutCallBack
) {
    fun invoke() {
        if (token.status == IAMErrorCodes.OK) {
            DBHelper.getInstance(sdk.mContext)
                .updateLastTokenRefreshTime(
                    user.zuid,
                    "close_account",
                    System.currentTimeMillis()
                )
        }
        sdk.sendTokenToAppForCheckAndLogout(
            user,
            token,
            callback,
            "close_account"
        )
    }
}
