/*
 * Uploads a profile photo on the IO dispatcher, then has the SDK evaluate the response and notify
 * the optional photo callback on the main dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateProfileCoroutine(
        private val accountsHandler: AccountsHandler,
        private val context: Context,
        private val authToken: IAMToken,
        private val photo: ByteArray,
        private val visibility: PhotoVisibility,
        private val sdk: IAMOAuth2SDKImpl,
        private val photoUploadCallback: PhotoUploadCallback?) {

    suspend fun run() {
        val response = withContext(Dispatchers.IO) {
            // The user is read from the SDK's shared current-user field when the IO block runs,
            // not when this object is built.
            accountsHandler.putImage(context, IAMOAuth2SDKImpl.currentUserData, authToken, photo, visibility)
        }
        withContext(Dispatchers.Main) {
            sdk.evaluatePhotoUpdate(response, photoUploadCallback)
        }
    }
}
