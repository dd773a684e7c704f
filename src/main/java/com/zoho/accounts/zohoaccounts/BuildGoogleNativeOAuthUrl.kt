package com.zoho.accounts.zohoaccounts

import android.app.Activity

/**
 * Builds OAuth url for Google Native Sign In
 *
 * @param activity Current Activity
 * @param googleToken Google authentication token
 * @return OAuth url
 */
internal suspend fun buildGoogleNativeOAuthUrl(
    accountsHandler: AccountsHandler,
    activity: Activity,
    googleToken: String
): String =
    accountsHandler.getOAuthTokenForGoogleNative(activity, googleToken)
