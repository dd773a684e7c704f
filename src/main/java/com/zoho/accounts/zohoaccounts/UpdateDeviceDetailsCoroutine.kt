/*
 * Runs a device-details update on the IO dispatcher, then passes the response and listener to the
 * SDK on the main dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.listener.UpdateDeviceDetailListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateDeviceDetailsCoroutine(
        private val accountsHandler: AccountsHandler,
        private val context : Context,
        private val authToken: IAMToken,
        private val user : UserData,
        private val sdk: IAMOAuth2SDKImpl,
        private val callback: UpdateDeviceDetailListener) {

    suspend fun run() {
        // The handler call runs on the IO dispatcher, and run suspends until it returns.
        val response = withContext(Dispatchers.IO) {
            accountsHandler.updateDeviceDetails(context, authToken, user)
        }
        // Switching to Main before handling makes the listener callbacks run on the main thread.
        withContext(Dispatchers.Main) {
            sdk.handleUpdatedDeviceDetailResponse(response, callback)
        }
    }
}
