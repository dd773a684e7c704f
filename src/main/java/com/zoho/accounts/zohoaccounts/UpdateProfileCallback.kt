package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility

class UpdateProfileCallback(
        private val context: Context,
        private val photo : ByteArray,
        private val photoUploadCallback: PhotoUploadCallback?,
        private val visibility : PhotoVisibility,
        private val sdk: IAMOAuth2SDKImpl) : IAMTokenCallback() {
    override fun onTokenFetchComplete(authToken: IAMToken) {
        sdk.updateProfile(context,authToken,photo,visibility,photoUploadCallback)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // A failed token fetch never reaches updateProfile, so no photo is uploaded and the photo
        // callback hears the failure. The invalid-token handling is applied to the current user.
        val authToken = IAMToken(errorCode)
        sdk.internalHandleInvalidToken(IAMOAuth2SDKImpl.currentUserData, authToken, null)
        photoUploadCallback?.onPhotoUploadFailed(errorCode)

    }

    /**
     * Initiation is forwarded only when a photo callback was supplied.
     */
    override fun onTokenFetchInitiated() {
        photoUploadCallback?.onPhotoUploadInitiated()
    }
}
