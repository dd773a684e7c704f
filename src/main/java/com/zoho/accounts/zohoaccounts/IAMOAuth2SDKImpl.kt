package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.listener.SsoKitAbiErrorListener
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * The sign-in SDK. Sign-in: the accounts server's page opens in a Custom Tab; its redirect (handleRedirection)
 * brings a code, exchanged for tokens at {accounts-server}/oauth/v2/token; the user's info
 * ({accounts-server}/oauth/user/info) makes the stored, current user. Network work runs on the IO dispatcher,
 * callbacks on the main thread.
 */
class IAMOAuth2SDKImpl private constructor(context: Context) : IAMOAuth2SDK() {
    var mContext: Context? = context.applicationContext
    private var abiFailedListener: SsoKitAbiErrorListener? = null

    override var currentUser: UserData?
        get() {
            if (currentUserData == null) {
                val zuid = PreferenceHelper.getFromStoredPref(mContext, CURRENT_USER)
                if (zuid != null) currentUserData = DBHelper.getInstance(mContext).getUser(zuid)
            }
            return currentUserData
        }
        set(user) {
            currentUserData = user
            if (user != null) PreferenceHelper.setIntoStoredPref(mContext, CURRENT_USER, user.zuid)
            else PreferenceHelper.removeFromStoredPref(mContext, CURRENT_USER)
        }

    override val isUserSignedIn: Boolean
        get() = currentUser != null

    override fun init(scopes: String, appName: String) {
        dbHelper = DBHelper.getInstance(mContext)
        IAMConfig.Builder.getBuilder().setClientDetails(
            PreferenceHelper.getClientID(mContext), URLUtils.getRedirectURL(mContext), scopes, appName
        )
        URLUtils.getInitialAccountsURL(mContext)?.let { IAMConfig.Builder.getBuilder().setAccountsBaseUrl(it) }
    }

    override fun setSupportedDC(supportedDCs: ArrayList<ZIAMLoginModel>, environmentType: EnvironmentType) {
        IAMConfig.Builder.getBuilder().setSupportedDCs(supportedDCs)
        if (supportedDCs.isNotEmpty()) {
            IAMConfig.Builder.getBuilder().setCurrentZIAMLoginModel(supportedDCs[0])
            if (IAMConfig.getInstance().accountsBaseUrl == null) {
                IAMConfig.Builder.getBuilder().setAccountsBaseUrl(supportedDCs[0].ziamdc.url)
            }
        }
    }

    override fun setAbiFailedListener(listener: SsoKitAbiErrorListener) {
        abiFailedListener = listener
    }

    override fun presentAccountChooser(activity: FragmentActivity, callback: IAMTokenCallback) {
        presentLoginScreen(activity, callback, null)
    }

    override fun presentLoginScreen(activity: Activity, callback: IAMTokenCallback, params: HashMap<String, String>?) {
        tokenCallback = callback
        GlobalScope.launch(Dispatchers.IO) {
            try {
                CryptoUtil.generateKeys(mContext)
            } catch (e: Exception) {
                LogUtil.sendLogs(e, mContext)
            }
            val url = URLUtils.getIAMOAuthURL(mContext, IAMConfig.getInstance().initScopes, params)
            withContext(Dispatchers.Main) {
                CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(activity, Uri.parse(url))
            }
        }
    }

    override fun handleRedirection(activity: Activity) {
        val uri = activity.intent?.data
        activity.finish()
        val callback = tokenCallback
        val error = uri?.getQueryParameter("error")
        val code = uri?.getQueryParameter("code")
        if (uri == null || error != null || code == null) {
            callback?.onTokenFetchFailed(if (error != null) Util.getErrorCode(error) else IAMErrorCodes.general_error)
            return
        }
        val location = uri.getQueryParameter("location") ?: "us"
        val accountsServer = uri.getQueryParameter("accounts-server") ?: IAMConfig.getInstance().accountsBaseUrl
        callback?.onTokenFetchInitiated()
        GlobalScope.launch(Dispatchers.IO) {
            val result = loginWithCode(code, location, accountsServer)
            withContext(Dispatchers.Main) { sendTokenToApp(currentUserData, result, callback) }
        }
    }

    /** Exchanges the sign-in code for tokens, fetches the user's info and stores the user as current. */
    private fun loginWithCode(code: String, location: String, accountsServer: String): IAMToken {
        val params = hashMapOf(
            "code" to code,
            "client_id" to IAMConfig.getInstance().cid,
            "grant_type" to "authorization_code",
            "redirect_uri" to IAMConfig.getInstance().redirectUrl
        )
        val response = NetworkingUtil.getInstance(mContext).post("$accountsServer/oauth/v2/token", params, Util.getHeaderParam(mContext))
        if (!response.isSuccess) return IAMToken(response.iamErrorCodes)
        val json = response.response
        if (!json.has("access_token") || !json.has("refresh_token")) {
            return IAMToken(Util.getErrorCode(json.optString("error", IAMErrorCodes.general_error.getName())))
        }
        val validUpto = System.currentTimeMillis() + json.optLong("expires_in") * 1000
        val apiDomain = json.optString("api_domain")
        val accessToken = IAMToken(json.getString("access_token"), validUpto)
        val info = callToFetchUserInfo(accessToken, accountsServer)
        if (!info.isSuccess) return IAMToken(info.iamErrorCodes)
        val userInfo = info.response
        val zuid = userInfo.optString("ZUID")
        if (zuid.isEmpty()) return IAMToken(Util.getErrorCode(userInfo.optString("error", IAMErrorCodes.general_error.getName())))
        val user = UserData(
            zuid, userInfo.optString("Email"), userInfo.optString("Display_Name"), false, location,
            IAMConfig.getInstance().initScopes, accountsServer, true, "0", false, false,
            userInfo.optString("First_Name"), userInfo.optString("Last_Name")
        )
        user.setLocationMeta(json.optString("location_meta"))
        checkAddAndLoginUser(user, json.getString("refresh_token"),
            InternalIAMToken(accessToken.token, validUpto, user.currScopes, "AT", zuid, apiDomain))
        return IAMToken(InternalIAMToken(accessToken.token, validUpto, user.currScopes, "AT", zuid, apiDomain))
    }

    fun callToFetchUserInfo(accessToken: IAMToken, baseURL: String): IAMNetworkResponse =
        NetworkingUtil.getInstance(mContext).get("$baseURL/oauth/user/info", accessToken.requiredHeaderTokens)

    internal fun checkAddAndLoginUser(user: UserData, refreshToken: String, accessToken: InternalIAMToken) {
        val db = DBHelper.getInstance(mContext)
        db.addUser(user)
        db.addOrUpdateToken(user.zuid, user.currScopes, "RT", refreshToken, -1, accessToken.apiDomain)
        db.addOrUpdateToken(user.zuid, user.currScopes, "AT", accessToken.token, accessToken.validUpto, accessToken.apiDomain)
        currentUser = user
    }

    fun sendTokenToApp(user: UserData?, token: IAMToken?, callback: IAMTokenCallback?) {
        if (token == null) {
            callback?.onTokenFetchFailed(IAMErrorCodes.general_error)
        } else if (token.status == IAMErrorCodes.OK) {
            callback?.onTokenFetchComplete(token)
        } else {
            callback?.onTokenFetchFailed(token.status)
        }
    }

    override fun getToken(callback: IAMTokenCallback) {
        val user = currentUser
        callback.onTokenFetchInitiated()
        GlobalScope.launch(Dispatchers.IO) {
            val token = AccountsHandler.getInstance(mContext!!).internalGetToken(user, false, false)
            withContext(Dispatchers.Main) { sendTokenToApp(user, token, callback) }
        }
    }

    override fun getToken(user: UserData): IAMToken =
        AccountsHandler.getInstance(mContext!!).internalGetToken(user, false, false)

    override fun isValidToken(token: IAMToken): Boolean = token.status == IAMErrorCodes.OK && token.expiresIn > System.currentTimeMillis()

    override fun handleInvalidToken(user: UserData, token: IAMToken, callback: IAMTokenCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val newToken = AccountsHandler.getInstance(mContext!!).internalGetToken(user, true, false)
            withContext(Dispatchers.Main) { sendTokenToApp(user, newToken, callback) }
        }
    }

    override fun enhanceToken(configs: SilentVerificationConfigs, user: UserData?, showPrompt: Boolean, callback: EnhanceTokenCallback) {
        enhanceTokenCallback = callback
        val target = user ?: currentUser
        GlobalScope.launch(Dispatchers.IO) {
            val token = if (target == null) IAMToken(IAMErrorCodes.no_user)
            else AccountsHandler.getInstance(mContext!!).internalEnhanceScope(target, IAMConfig.getInstance().initScopes)
            withContext(Dispatchers.Main) {
                if (token.status == IAMErrorCodes.OK) callback.onTokenFetchComplete(token) else callback.onTokenFetchFailed(token)
            }
        }
    }

    override fun logoutAndRemoveCurrentUser(listener: OnLogoutListener) {
        val user = currentUser
        if (user == null) {
            listener.onLogoutFailed()
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val handler = AccountsHandler.getInstance(mContext!!)
            val refreshToken = DBHelper.getInstance(mContext).getToken(user.zuid, "RT").token
            val revoked = handler.revoke(user.accountsBaseURL, refreshToken, null)
            if (revoked) handler.deleteAndRemoveUser(user)
            withContext(Dispatchers.Main) { if (revoked) listener.onLogoutSuccess() else listener.onLogoutFailed() }
        }
    }

    /**
     * Fetches a new token for the user; when the server no longer accepts the user's refresh token the user
     * is removed (logoutUser), otherwise kept with the result (retainUser).
     */
    override fun checkAndLogout(user: UserData, reason: ForceTokenReason, callback: CheckAndLogoutCallBack) {
        GlobalScope.launch(Dispatchers.IO) {
            val handler = AccountsHandler.getInstance(mContext!!)
            val token = handler.internalGetToken(user, true, false)
            if (token.status == IAMErrorCodes.OK) {
                DBHelper.getInstance(mContext).updateLastTokenRefreshTime(user.zuid, reason.name, System.currentTimeMillis())
            }
            val logout = token.status == IAMErrorCodes.invalid_mobile_code || token.status == IAMErrorCodes.invalid_code
            if (logout) handler.deleteAndRemoveUser(user)
            withContext(Dispatchers.Main) { if (logout) callback.logoutUser() else callback.retainUser(token) }
        }
    }

    /** The URL on the user's data centre: the base domain of the user's location, with its prefix when it takes one. */
    override fun transformURL(user: UserData?, url: String): String {
        val dcl = user?.dclData ?: return url
        val uri = Uri.parse(url)
        val host = uri.host ?: return url
        var newHost = if (host.endsWith("zoho.com")) host.removeSuffix("zoho.com") + dcl.baseDomain else host
        if (dcl.isPrefixed && !newHost.startsWith(dcl.location + "-")) newHost = dcl.location + "-" + newHost
        return uri.buildUpon().encodedAuthority(newHost).build().toString()
    }

    override fun transformURL(url: String): String = transformURL(currentUser, url)

    override fun getUser(zuid: String): UserData? = DBHelper.getInstance(mContext).getUser(zuid)

    override fun canShowPrivacyPolicy(context: Context): Boolean = !IAMConfig.getInstance().blockPrivacyPolicy()

    companion object {
        private const val CURRENT_USER = "current_user_zuid"

        @Volatile
        private var instance: IAMOAuth2SDKImpl? = null

        @JvmStatic
        var currentUserData: UserData? = null

        @JvmStatic
        var tokenCallback: IAMTokenCallback? = null

        @JvmStatic
        var enhanceTokenCallback: EnhanceTokenCallback? = null

        @JvmStatic
        var dbHelper: DBHelper? = null

        @JvmStatic
        var forceOpenUnconfirmedUser = false

        val tokenFetchLocks: MutableMap<String, Mutex> = mutableMapOf()

        @JvmStatic
        fun getInstance(context: Context): IAMOAuth2SDKImpl =
            instance ?: synchronized(this) { instance ?: IAMOAuth2SDKImpl(context).also { instance = it } }
    }
}
