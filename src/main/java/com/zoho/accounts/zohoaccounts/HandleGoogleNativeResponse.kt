/*
 * Passes a Google Native Sign In network response, with the activity and callback, straight to
 * AccountsHandler.handleIAMNetworkResponse.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity

import com.zoho.accounts.zohoaccounts.listener.GoogleNativeSignInCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

/**
 * Handles Google Native Sign In response
 */
internal suspend fun handleGoogleNativeResponse(
    accountsHandler: AccountsHandler,
    activity: Activity,
    callback: GoogleNativeSignInCallback,
    response: IAMNetworkResponse,
) {
    // Adds no handling of its own.
    accountsHandler.handleIAMNetworkResponse(activity, callback, response)
}
