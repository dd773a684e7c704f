/*
 * Handles the result of a device-details update: success stores the SDK and app versions under the
 * user's zuid, and each outcome sets a launch sync count, 0 on success and 10 on failure, then
 * sends a log.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.listener.UpdateDeviceDetailListener

class UpdateDeviceDetailsCallback(
        private val context: Context,
        private val sdk: IAMOAuth2SDKImpl,
        private val user: UserData,
        private val iamToken: IAMToken
) : UpdateDeviceDetailListener {
    override fun onSuccess(result: String) {
        val appVersion = Util.getAppVersion(context)
        if ("6.4.6-beta9".isNotEmpty()) {
            // Nothing is stored when the app version is empty, so any earlier stored values stay.
            if (appVersion.isNotEmpty()) {
                PreferenceHelper.setIntoStoredPref(sdk.mContext, user.zuid + "_ssokit_version", "6.4.6-beta9")
                PreferenceHelper.setIntoStoredPref(sdk.mContext, user.zuid + "_app_version", appVersion)
            }
        }
        Util.updateLaunchSyncCount(context, iamToken, 0);
        LogUtil.sendLogs(Exception(result))
    }

    override fun onFailure(errorCode: IAMErrorCodes) {
        Util.updateLaunchSyncCount(context, iamToken, 10);
        LogUtil.sendLogs(Exception(errorCode.trace), sdk.mContext);
    }

}
