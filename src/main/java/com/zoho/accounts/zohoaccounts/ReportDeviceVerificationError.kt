/*
 * Reports a device verification failure through the callback, using the response's error code when
 * there is one.
 */
package com.zoho.accounts.zohoaccounts

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse

internal suspend fun reportDeviceVerificationError(
    callback: DeviceVerificationStatusCallback,
    iamNetworkResponse: IAMNetworkResponse?
) {
    // A null response or a null error code falls back to device_verification_failed.
    callback.onError(
        iamNetworkResponse?.iamErrorCodes ?: IAMErrorCodes.device_verification_failed
    )
}
