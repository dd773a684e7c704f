/*
 * Gets the user's token from AccountsHandler.internalGetToken, passing flags true and false.
 */
package com.zoho.accounts.zohoaccounts

internal class CheckAndLogoutRetryTokenFetcher(
    private val accountsHandler: AccountsHandler,
    private val user: UserData
) {
    fun invoke(): IAMToken =
        accountsHandler.internalGetToken(user, true, false)
}
