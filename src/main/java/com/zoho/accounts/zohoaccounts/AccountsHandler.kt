package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility
import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Talks to the accounts server for a signed-in user: hands out the stored access token while it is valid
 * and refreshes it with the user's refresh token otherwise, adds scopes, revokes tokens and removes users.
 * Blocking: call it off the main thread.
 */
class AccountsHandler private constructor(private val mContext: Context) {

    fun internalGetToken(user: UserData?, force: Boolean, fetchingForRefreshToken: Boolean): IAMToken {
        if (user == null) return IAMToken(Util.getNoUserErrorCode("No user - internalGetToken"))
        val dbHelper = DBHelper.getInstance(mContext)
        val accessToken = dbHelper.getToken(user.zuid, "AT")
        if (!force && !fetchingForRefreshToken && Util.isValidToken(accessToken)) {
            return IAMToken(accessToken)
        }
        val refreshToken = dbHelper.getToken(user.zuid, "RT").token
            ?: return IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - internalGetToken"))
        val params = hashMapOf(
            "client_id" to IAMConfig.getInstance().cid,
            "grant_type" to "refresh_token",
            "refresh_token" to refreshToken
        )
        val response = NetworkingUtil.getInstance(mContext).post(
            user.accountsBaseURL + "/oauth/v2/token", params, Util.getHeaderParam(mContext)
        )
        if (!response.isSuccess) return IAMToken(response.iamErrorCodes)
        val json = response.response
        if (json.has("access_token")) {
            val token = json.getString("access_token")
            val validUpto = System.currentTimeMillis() + json.optLong("expires_in") * 1000
            dbHelper.addOrUpdateToken(user.zuid, user.currScopes, "AT", token, validUpto, json.optString("api_domain"))
            return IAMToken(InternalIAMToken(token, validUpto, user.currScopes, "AT", user.zuid, json.optString("api_domain")))
        }
        return IAMToken(Util.getErrorCode(json.optString("error", IAMErrorCodes.general_error.getName())))
    }

    /**
     * A token for a user picked in the account chooser: the user is made current (FetchToken) and the token
     * goes to the SDK's token callback on the main thread.
     */
    fun internalGetToken(user: UserData, force: Boolean, fetchingForRefreshToken: Boolean, notifyInitiated: Boolean) {
        val sdk = IAMOAuth2SDKImpl.getInstance(mContext)
        val callback = IAMOAuth2SDKImpl.tokenCallback
        if (notifyInitiated) callback?.onTokenFetchInitiated()
        GlobalScope.launch(Dispatchers.IO) {
            val token = if (force || fetchingForRefreshToken) {
                sdk.updateActiveUser(user)
                internalGetToken(user, force, fetchingForRefreshToken)
            } else {
                sdk.fetchToken(user)
            }
            withContext(Dispatchers.Main) { sdk.sendTokenToApp(user, token, callback) }
        }
    }

    /**
     * Whether a check-and-logout for this reason has to ask the server again: not when it already did so for
     * the user within the last minute (the stored token is that answer).
     */
    fun shouldFetchToken(user: UserData, reason: ForceTokenReason): Boolean {
        val info = DBHelper.getInstance(mContext).getTokenRefreshInfo(user.zuid, reason.name) ?: return true
        return System.currentTimeMillis() - info.lastTokenRefreshTime > 60_000L
    }

    /** Opens the sign-in page for another account; its result goes to the callback. */
    fun addNewAccount(activity: Activity, callback: IAMTokenCallback?, params: HashMap<String, String>?) {
        IAMOAuth2SDKImpl.getInstance(mContext).presentLoginScreen(activity, AddNewAccountTokenCallback(callback), params)
    }

    /**
     * The accounts that the SSO app (OneAuth) shares with this app through its account type; none while that
     * app is not on the device.
     */
    fun getSSOUserFrom(ssoPackageName: String): List<UserData> {
        if (Util.isOneAuth(mContext) || !Util.isAppInstalled(mContext, ssoPackageName)) return emptyList()
        val db = DBHelper.getInstance(mContext)
        return android.accounts.AccountManager.get(mContext).getAccountsByType(ssoPackageName)
            .mapNotNull { account -> db.allUsers.firstOrNull { it.isSSOAccount && it.accountManagerAccName == account.name } }
    }

    /** Adds scopes to the user's grant; the server answers a new access token with them, or why not. */
    fun internalEnhanceScope(context: Context, user: UserData, accessToken: IAMToken, scopes: String): IAMToken {
        val dbHelper = DBHelper.getInstance(mContext)
        val refreshToken = dbHelper.getToken(user.zuid, "RT").token
            ?: return IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - internalEnhanceScope"))
        val params = hashMapOf(
            "client_id" to IAMConfig.getInstance().cid,
            "refresh_token" to refreshToken,
            "scope" to scopes
        )
        val headers = Util.getHeaderParam(context)
        headers.putAll(accessToken.requiredHeaderTokens)
        val response = NetworkingUtil.getInstance(context).post(
            user.accountsBaseURL + "/oauth/v2/mobile/addextrascopes", params, headers
        )
        if (!response.isSuccess) return IAMToken(response.iamErrorCodes)
        val json = response.response
        if (json.has("access_token")) {
            val token = json.getString("access_token")
            val validUpto = System.currentTimeMillis() + json.optLong("expires_in") * 1000
            dbHelper.updateUserScopes(user.zuid, scopes)
            dbHelper.addOrUpdateToken(user.zuid, scopes, "AT", token, validUpto, json.optString("api_domain"))
            return IAMToken(InternalIAMToken(token, validUpto, scopes, "AT", user.zuid, json.optString("api_domain")))
        }
        return IAMToken(Util.getErrorCode(json.optString("error", IAMErrorCodes.scope_enhancement_failed.getName())))
    }

    /** Revokes a refresh token at the accounts server; true when the server took it back or reports it invalid (void already). */
    fun revoke(accountsBaseUrl: String?, refreshToken: String?, callback: IAMOAuth2SDK.OnLogoutListener?): Boolean {
        val response = NetworkingUtil.getInstance(mContext).post(
            "$accountsBaseUrl/oauth/v2/token/revoke", hashMapOf("token" to refreshToken), Util.getHeaderParam(mContext)
        )
        val revoked = response.isSuccess && ("success" == response.response.optString("status")
                || "invalid_token" == response.response.optString("error"))
        if (revoked) callback?.onLogoutSuccess() else callback?.onLogoutFailed()
        return revoked
    }

    /** Signs the user out: revokes its refresh token and, once the server holds it no more, removes the user. */
    fun revoke(showProgress: Boolean, user: UserData, callback: IAMOAuth2SDK.OnLogoutListener?) {
        val refreshToken = DBHelper.getInstance(mContext).getToken(user.zuid, "RT").token
        if (revoke(user.accountsBaseURL, refreshToken, callback)) deleteAndRemoveUser(user)
    }

    /** Sends this device's details (app and SDK versions) for the user to the accounts server. */
    fun updateDeviceDetails(context: Context, token: IAMToken, user: UserData): IAMNetworkResponse {
        val params = hashMapOf("app_verify" to URLUtils.getAppVerifyParamsForUpdateDeviceDetails(context))
        val headers = token.requiredHeaderTokens
        headers.putAll(Util.getHeaderParam(context))
        return NetworkingUtil.getInstance(context).post(URLUtils.getDeviceDetailsUrl(context, user, params), headers)
    }

    /** Uploads the user's profile photo with the visibility given. */
    fun putImage(context: Context, user: UserData?, token: IAMToken, photo: ByteArray, visibility: PhotoVisibility): IAMNetworkResponse {
        val body = org.json.JSONObject()
            .put("photo", android.util.Base64.encodeToString(photo, android.util.Base64.NO_WRAP))
            .put("visibility", visibility.name.lowercase())
        return NetworkingUtil.getInstance(context).post(URLUtils.getPhotoUrl(context, user), body.toString(), token.requiredHeaderTokens)
    }

    /**
     * Asks the accounts server whether the device is verified for the user (the verification token that
     * FCM delivered); a refusal is judged by handleDeviceVerificationResponse (re-authentication, retried once).
     */
    suspend fun checkDeviceVerificationStatus(user: UserData, token: IAMToken, context: Context, fcmToken: String,
                                              callback: DeviceVerificationStatusCallback, isRetry: Boolean) {
        val headers = token.requiredHeaderTokens
        headers.putAll(Util.getHeaderParam(context))
        val response = withContext(Dispatchers.IO) {
            NetworkingUtil.getInstance(context).post(URLUtils.getDeviceVerifyURL(fcmToken, user.accountsBaseURL), headers)
        }
        withContext(Dispatchers.Main) {
            if (!response.isSuccess) {
                reportDeviceVerificationError(callback, response)
            } else if (response.response.optString("status") == "success") {
                callback.deviceVerified()
            } else {
                handleDeviceVerificationResponse(response.response, callback, isRetry, context, user, this@AccountsHandler, token, fcmToken)
            }
        }
    }

    /** Removes the user, its tokens and cached data, and drops it as the current user. */
    fun deleteAndRemoveUser(user: UserData) {
        DBHelper.getInstance(mContext).deleteUser(user.zuid)
        val sdk = IAMOAuth2SDK.getInstance(mContext)
        if (sdk.currentUser?.zuid == user.zuid) sdk.currentUser = null
    }

    companion object {
        @Volatile
        private var instance: AccountsHandler? = null

        @JvmStatic
        fun getInstance(context: Context): AccountsHandler =
            instance ?: synchronized(this) { instance ?: AccountsHandler(context.applicationContext).also { instance = it } }
    }
}
