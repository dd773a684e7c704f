/*
 * Wraps a DeviceVerificationStatusCallback so that success passes straight through. Any error
 * starts a second check through checkDeviceVerificationStatusUsingFcm, using the FCM token from
 * the configs. The caller's original callback is handed to that check.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs

internal class CheckDeviceVerificationStatusInternalCallback(
    private val deviceVerificationStatusCallback: DeviceVerificationStatusCallback,
    private val impl: IAMOAuth2SDKImpl,
    private val userData: UserData,
    private val silentVerificationConfigs: SilentVerificationConfigs,
    private val shouldVerifyOnlyIfSeamless: Boolean
) : DeviceVerificationStatusCallback {

    override fun deviceVerified() {
        deviceVerificationStatusCallback.deviceVerified()
    }

    /**
     * The incoming error code is dropped, and shouldVerifyOnlyIfSeamless is passed on unchanged.
     */
    override fun onError(errorCode: IAMErrorCodes) {
        impl.checkDeviceVerificationStatusUsingFcm(
            userData,
            silentVerificationConfigs.fcmToken,
            deviceVerificationStatusCallback,
            shouldVerifyOnlyIfSeamless
        )
    }
}
