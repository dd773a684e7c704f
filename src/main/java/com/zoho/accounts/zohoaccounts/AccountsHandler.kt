package com.zoho.accounts.zohoaccounts

import android.content.Context
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil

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

    /** Adds scopes to the user's grant; the server answers a new access token with them, or why not. */
    fun internalEnhanceScope(user: UserData, scopes: String): IAMToken {
        val dbHelper = DBHelper.getInstance(mContext)
        val refreshToken = dbHelper.getToken(user.zuid, "RT").token
            ?: return IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - internalEnhanceScope"))
        val params = hashMapOf(
            "client_id" to IAMConfig.getInstance().cid,
            "refresh_token" to refreshToken,
            "scope" to scopes
        )
        val response = NetworkingUtil.getInstance(mContext).post(
            user.accountsBaseURL + "/oauth/v2/mobile/addextrascopes", params, Util.getHeaderParam(mContext)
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

    /** Revokes a refresh token at the accounts server; true when the server took it back. */
    fun revoke(accountsBaseUrl: String?, refreshToken: String?, callback: IAMOAuth2SDK.OnLogoutListener?): Boolean {
        val response = NetworkingUtil.getInstance(mContext).post(
            "$accountsBaseUrl/oauth/v2/token/revoke", hashMapOf("token" to refreshToken), Util.getHeaderParam(mContext)
        )
        val revoked = response.isSuccess && "success" == response.response.optString("status")
        if (revoked) callback?.onLogoutSuccess() else callback?.onLogoutFailed()
        return revoked
    }

    /** Signs the user out: revokes its refresh token and, when the server took it back, removes the user. */
    fun revoke(showProgress: Boolean, user: UserData, callback: IAMOAuth2SDK.OnLogoutListener?) {
        val refreshToken = DBHelper.getInstance(mContext).getToken(user.zuid, "RT").token
        if (revoke(user.accountsBaseURL, refreshToken, callback)) deleteAndRemoveUser(user)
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
