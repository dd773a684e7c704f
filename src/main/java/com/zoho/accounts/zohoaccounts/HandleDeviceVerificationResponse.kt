/*
 * Turns a device-verification API response into an error callback, except for an invalid password
 * token, which may trigger one re-authentication and a retry. The retry goes back through
 * accountsHandler.checkDeviceVerificationStatus with isRetry set to true, so a second such
 * response ends with device_verification_failed instead of looping.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context

import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal suspend fun handleDeviceVerificationResponse(
    apiResponse: JSONObject,
    callback: DeviceVerificationStatusCallback,
    isRetry: Boolean,
    activity: Context,
    authenticatedUser: UserData,
    accountsHandler: AccountsHandler,
    iamToken: IAMToken,
    fcmToken: String
) {
    when {
        // Either the RA102 code or the invalid_password_token error selects this branch; when
        // seamless scope enhancement is on, it reports seamless_enhance_failed at once and does
        // not re-authenticate.
        apiResponse.optString("code") == "RA102" || apiResponse.optString("error") == "invalid_password_token" -> {
            if (IAMConfig.getInstance().shouldSeamlessEnhanceScope()) {
                callback.onError(IAMErrorCodes.seamless_enhance_failed)
            } else {
                if (isRetry) {
                    // setDescription changes the device_verification_failed value itself, which
                    // the last branch also writes to, so the callback sees whichever description
                    // was set last.
                    IAMErrorCodes.device_verification_failed.setDescription("Stopped process to prevent infinite looping")
                    callback.onError(IAMErrorCodes.device_verification_failed)
                    return
                }

                IAMOAuth2SDK.getInstance(activity).reAuthenticate(authenticatedUser, null, object : IAMTokenCallback() {
                    override fun onTokenFetchComplete(token: IAMToken?) {
                        // Retries once with the original token after re-authentication
                        GlobalScope.launch {
                            // Launched in GlobalScope because onTokenFetchComplete is not a
                            // suspend function; passing true as the last argument makes a repeated
                            // RA102 response stop at the isRetry check.
                            accountsHandler.checkDeviceVerificationStatus(
                                authenticatedUser,
                                iamToken,
                                activity,
                                fcmToken,
                                callback,
                                true
                            )
                        }
                    }

                    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes?) {
                        // A null error code from re-authentication falls back to
                        // scope_enhancement_failed.
                        callback.onError(iamErrorCodes ?: IAMErrorCodes.scope_enhancement_failed)
                    }

                    override fun onTokenFetchInitiated() {}
                })
            }
        }

        apiResponse.optString("cause") == IAMErrorCodes.INVALID_OAUTHTOKEN.name -> {
            callback.onError(IAMErrorCodes.INVALID_OAUTHTOKEN)
        }

        else -> {
            // Cause wins over error, and the whole JSON text is the last resort; for example
            // {"error":"x"} with no cause gives the description "x".
            val errorDescription = when {
                apiResponse.has("cause") -> apiResponse.getString("cause")
                apiResponse.has("error") -> apiResponse.getString("error")
                else -> apiResponse.toString()
            }
            IAMErrorCodes.device_verification_failed.setDescription(errorDescription)
            callback.onError(IAMErrorCodes.device_verification_failed)
        }
    }
}
