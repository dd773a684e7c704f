package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.constants.PhotoUploadCallback
import com.zoho.accounts.zohoaccounts.constants.PhotoVisibility
import com.zoho.accounts.zohoaccounts.listener.DeviceVerificationStatusCallback
import com.zoho.accounts.zohoaccounts.listener.GoogleNativeSignInCallback
import com.zoho.accounts.zohoaccounts.listener.UpdateDeviceDetailListener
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
    val mContext: Context = context.applicationContext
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

    /** Lists the stored users to pick from (AccountsChooserDialog); with none stored it goes on to the sign-in page. */
    override fun presentAccountChooser(activity: FragmentActivity, callback: IAMTokenCallback) {
        tokenCallback = callback
        AccountsChooserDialog().show(activity.fragmentManager, "account_chooser")
    }

    override fun presentLoginScreen(activity: Activity, callback: IAMTokenCallback, params: HashMap<String, String>?) {
        tokenCallback = callback
        openSignInPage(activity) { URLUtils.getIAMOAuthURL(mContext, IAMConfig.getInstance().initScopes, params) }
    }

    /** Sign-up: the data centre's sign-up page, which ends in the same redirect as a sign-in. */
    fun internalPresentSignUpScreen(activity: Activity, callback: IAMTokenCallback?) {
        tokenCallback = callback
        openSignInPage(activity) { URLUtils.getSignUpUrl(mContext, null, false) }
    }

    /** WeChat sign-in: the accounts server's page of the WeChat identity provider (the WeChat app is not here). */
    override fun presentWeChatLogin(activity: Activity, wechatAppId: String?, callback: IAMTokenCallback) {
        tokenCallback = callback
        openSignInPage(activity) {
            URLUtils.getIDPLoginURL("wechat") + "&state=" + Uri.encode(setAndGetStateForRedirection(mContext, -1))
        }
    }

    /** Opens the page in a Custom Tab, once the device's key (the pages' ss_id) is made. */
    private fun openSignInPage(activity: Activity, page: () -> String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                CryptoUtil.generateKeys(mContext)
            } catch (e: Exception) {
                LogUtil.sendLogs(e, mContext)
            }
            val url = page()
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
        // Only the redirect of a page this app opened brings back the state stored for it; the state is then spent.
        val state = PreferenceHelper.getFromStoredPref(mContext, "state")
        if (uri == null || error != null || code == null || state == null || state != uri.getQueryParameter("state")) {
            callback?.onTokenFetchFailed(if (error != null) Util.getErrorCode(error) else IAMErrorCodes.general_error)
            return
        }
        PreferenceHelper.removeFromStoredPref(mContext, "state")
        val location = uri.getQueryParameter("location") ?: "us"
        val accountsServer = uri.getQueryParameter("accounts-server") ?: IAMConfig.getInstance().accountsBaseUrl
        // The code goes only to the configured accounts server or a supported data centre's.
        if (accountsServer != IAMConfig.getInstance().accountsBaseUrl &&
            IAMConfig.getInstance().supportedDCs.none { it.ziamdc.url == accountsServer }) {
            callback?.onTokenFetchFailed(IAMErrorCodes.general_error)
            return
        }
        callback?.onTokenFetchInitiated()
        GlobalScope.launch(Dispatchers.IO) { loginWithCode(code, location, accountsServer) }
    }

    /**
     * Exchanges the sign-in code for tokens, then fetches the user's info; OauthLoginUserFetchListener stores
     * the user as current and hands the token to the app (or, for a user already signed in, that user's token).
     */
    private fun loginWithCode(code: String, location: String, accountsServer: String) {
        val params = hashMapOf(
            "code" to code,
            "client_id" to IAMConfig.getInstance().cid,
            "grant_type" to "authorization_code",
            "redirect_uri" to IAMConfig.getInstance().redirectUrl
        )
        val response = NetworkingUtil.getInstance(mContext).post("$accountsServer/oauth/v2/token", params, Util.getHeaderParam(mContext))
        if (!response.isSuccess) return handleFailureTokenCallback(null, response.iamErrorCodes)
        val json = response.response
        if (!json.has("access_token") || !json.has("refresh_token")) {
            return handleFailureTokenCallback(null, Util.getErrorCode(json.optString("error", IAMErrorCodes.general_error.getName())))
        }
        val validUpto = System.currentTimeMillis() + json.optLong("expires_in") * 1000
        val accessToken = InternalIAMToken(json.getString("access_token"), validUpto,
            IAMConfig.getInstance().initScopes, "AT", null, json.optString("api_domain"))
        val info = fetchUserInfoResponse(IAMToken(accessToken), accountsServer)
        fetchUserInfoUpdate(info, false, location,
            OauthLoginUserFetchListener(json.optString("location_meta"), this, json.getString("refresh_token"),
                accessToken, "", "", accountsServer), accountsServer, true)
    }

    fun callToFetchUserInfo(accessToken: IAMToken, baseURL: String): IAMNetworkResponse =
        NetworkingUtil.getInstance(mContext).get("$baseURL/oauth/user/info", accessToken.requiredHeaderTokens)

    /**
     * The user's info fetched: a user not yet stored is made (InsertUserDataAndReturn) and handed to the
     * listener; in a sign-in, a user that is already stored is reported as user_already_logged_in with its zuid.
     */
    fun setUserInfoFetched(response: IAMNetworkResponse, isSSOAccount: Boolean, location: String,
                           listener: UserData.UserFetchListener, baseURL: String, isLoginFlow: Boolean) {
        if (!response.isSuccess) return listener.onFailed(response.iamErrorCodes)
        val userInfo = response.response
        val zuid = userInfo.optString("ZUID")
        if (zuid.isEmpty()) {
            return listener.onFailed(Util.getErrorCode(userInfo.optString("error", IAMErrorCodes.general_error.getName())))
        }
        if (isLoginFlow && DBHelper.getInstance(mContext).getUser(zuid) != null) {
            val codes = IAMErrorCodes.user_already_logged_in
            codes.zuid = zuid
            return listener.onFailed(codes)
        }
        InsertUserDataAndReturn(userInfo, zuid, isSSOAccount, location, baseURL, listener).invoke()
    }

    /** Stores the signed-in user with its tokens, makes it current and hands the access token to the app. */
    fun checkAddAndLoginUser(user: UserData, refreshToken: String, accessToken: InternalIAMToken, clientSecret: String,
                             callback: IAMTokenCallback?, urlFor: String) {
        val db = DBHelper.getInstance(mContext)
        db.addUser(user)
        db.addOrUpdateToken(user.zuid, user.currScopes, "RT", refreshToken, -1, accessToken.apiDomain)
        db.addOrUpdateToken(user.zuid, user.currScopes, "AT", accessToken.token, accessToken.validUpto, accessToken.apiDomain)
        currentUser = user
        handleSuccessTokenCallback(urlFor, IAMToken(InternalIAMToken(accessToken.token, accessToken.validUpto,
            user.currScopes, "AT", user.zuid, accessToken.apiDomain)), callback)
    }

    /** Hands a sign-in's token to the callback of its kind (Google native sign-in or the app's), on the main thread. */
    fun handleSuccessTokenCallback(urlFor: String?, token: IAMToken, callback: IAMTokenCallback?) {
        GlobalScope.launch(Dispatchers.Main) {
            when (urlFor) {
                "GSignIn", "GSignUp" -> notifyGoogleSignInCallback(token)
                else -> notifySuccessTokenCallback(callback, token)
            }
        }
    }

    fun handleFailureTokenCallback(urlFor: String?, codes: IAMErrorCodes) {
        GlobalScope.launch(Dispatchers.Main) { com.zoho.accounts.zohoaccounts.handleFailureTokenCallback(urlFor, codes) }
    }

    /** Makes the user the current one (kept across restarts). */
    fun updateActiveUser(user: UserData) {
        currentUser = user
    }

    /**
     * After a token is handed out: when the app or the SDK has a version the accounts server has not been told
     * of for this user, sends the device's details (at most ten failed tries, then again after an hour).
     */
    fun launchSync(user: UserData, token: IAMToken) {
        if (token.status != IAMErrorCodes.OK || !Util.isLaunchSyncNeeded(mContext, user.zuid)) return
        val count = PreferenceHelper.getIntFromStoredPref(mContext, user.zuid)
        val startTime = PreferenceHelper.getLongFromStoredPref(mContext, user.zuid + "_launch_sync_start_time")
        if (count >= 10 && !Util.isLaunchSyncRelaunch(startTime)) return
        GlobalScope.launch {
            UpdateDeviceDetailsCoroutine(AccountsHandler.getInstance(mContext), mContext, token, user, this@IAMOAuth2SDKImpl,
                UpdateDeviceDetailsCallback(mContext, this@IAMOAuth2SDKImpl, user, token)).run()
        }
    }

    fun handleUpdatedDeviceDetailResponse(response: IAMNetworkResponse, callback: UpdateDeviceDetailListener) {
        if (response.isSuccess && !response.response.has("error")) {
            callback.onSuccess(response.response.toString())
        } else {
            val codes = if (response.isSuccess) Util.getErrorCode(response.response.optString("error")) else response.iamErrorCodes
            codes.trace = response.exception ?: Throwable(response.response?.toString())
            callback.onFailure(codes)
        }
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

    fun sendTokenToApp(token: IAMToken, callback: EnhanceTokenCallback) {
        if (token.status == IAMErrorCodes.OK) callback.onTokenFetchComplete(token) else callback.onTokenFetchFailed(token)
    }

    /** The outcome of a check-and-logout: a user whose grant the server no longer knows is removed, others kept. */
    fun sendTokenToAppForCheckAndLogout(user: UserData, token: IAMToken, callback: CheckAndLogoutCallBack, reason: String) {
        val logout = token.status == IAMErrorCodes.invalid_mobile_code || token.status == IAMErrorCodes.invalid_code
        if (logout) {
            AccountsHandler.getInstance(mContext).deleteAndRemoveUser(user)
            callback.logoutUser()
        } else {
            callback.retainUser(token)
        }
    }

    override fun getToken(callback: IAMTokenCallback) {
        val user = currentUser
        callback.onTokenFetchInitiated()
        GlobalScope.launch { getTokenAndNotify(user, AccountsHandler.getInstance(mContext), this@IAMOAuth2SDKImpl, callback) }
    }

    override fun getToken(userData: UserData): IAMToken =
        AccountsHandler.getInstance(mContext).internalGetToken(userData, false, false)

    /** The token of the given user (not necessarily the current one), handed to the callback on the main thread. */
    fun getToken(user: UserData, callback: IAMTokenCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val token = AccountsHandler.getInstance(mContext).internalGetToken(user, false, false)
            withContext(Dispatchers.Main) { sendTokenToApp(user, token, callback) }
        }
    }

    override fun isValidToken(token: IAMToken): Boolean = token.status == IAMErrorCodes.OK && token.expiresIn > System.currentTimeMillis()

    override fun handleInvalidToken(user: UserData, token: IAMToken, callback: IAMTokenCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val newToken = AccountsHandler.getInstance(mContext).internalGetToken(user, true, false)
            withContext(Dispatchers.Main) { sendTokenToApp(user, newToken, callback) }
        }
    }

    /** Adds the scopes of the SDK's init that the user's grant lacks; scope_already_enhanced when it lacks none. */
    override fun enhanceToken(configs: SilentVerificationConfigs, user: UserData?, showPrompt: Boolean, callback: EnhanceTokenCallback) {
        enhanceTokenCallback = callback
        val target = user ?: currentUser
        GlobalScope.launch(Dispatchers.IO) {
            if (target == null) {
                withContext(Dispatchers.Main) { sendTokenToApp(IAMToken(IAMErrorCodes.no_user), callback) }
                return@launch
            }
            val token = enhancedTokenOrFailure(enhanceTokenScope(target, IAMConfig.getInstance().initScopes))
            withContext(Dispatchers.Main) { notifyEnhanceToken(this@IAMOAuth2SDKImpl, token, callback) }
        }
    }

    fun notifyEnhanceTokenToApp(token: IAMToken, callback: EnhanceTokenCallback) {
        if (token.status == IAMErrorCodes.OK) currentUserData = DBHelper.getInstance(mContext).getUser(token.zuid)
        sendTokenToApp(token, callback)
    }

    /** Whether the SDK's init scopes hold one that the user's grant lacks. */
    fun isEnhanceNeeded(user: UserData, forceEnhance: Boolean): Boolean {
        if (forceEnhance) return true
        val granted = user.currScopes.orEmpty().split(",").map { it.trim() }.toSet()
        return IAMConfig.getInstance().initScopes.orEmpty().split(",").map { it.trim() }.any { it.isNotEmpty() && it !in granted }
    }

    override fun logoutAndRemoveCurrentUser(listener: OnLogoutListener) {
        val user = currentUser
        if (user == null) {
            listener.onLogoutFailed()
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val handler = AccountsHandler.getInstance(mContext)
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
            val token = checkAndLogout(user, reason)
            withContext(Dispatchers.Main) { CheckAndLogoutForcedRefresh(this@IAMOAuth2SDKImpl, user, token, callback, reason).invoke() }
        }
    }

    /** The request headers of the user's token (Authorization, the SDK's own), or header_error with why not. */
    fun getNewHeader(userData: UserData?): HashMap<String, String> {
        val token = AccountsHandler.getInstance(mContext).internalGetToken(userData, false, false)
        if (token.status != IAMErrorCodes.OK) return hashMapOf("header_error" to token.status.getName())
        val headers = token.requiredHeaderTokens
        headers.putAll(Util.getHeaderParam(mContext))
        return headers
    }

    fun getHeader(): HashMap<String, String> = getNewHeader(currentUser)

    fun handleHandShakeResponse(networkResponse: IAMNetworkResponse?, callback: HandShakeHandler?) =
        generateHandShakeIdBlock(networkResponse, callback)

    fun handleHandShakeFailure(callback: HandShakeHandler?, headers: HashMap<String, String>) =
        generateHandShakeIdFailure(callback, headers)

    fun sendHandshakeId(response: IAMNetworkResponse, callback: HandShakeHandler?) {
        val handshakeId = if (response.isSuccess) response.response.optString("handshakeId") else ""
        if (handshakeId.isNotEmpty()) {
            callback?.onSuccess(handshakeId)
        } else {
            val codes = if (response.isSuccess) Util.getErrorCode(response.response.optString("error")) else response.iamErrorCodes
            callback?.onFailure(codes)
        }
    }

    /** The token the server activated for the handshake: stored for the current user and handed to the app. */
    fun sendActivatedTokenToApp(fcmToken: String, handshakeId: String, networkResponse: IAMNetworkResponse?) {
        val callback = tokenCallback
        val user = currentUserData
        if (networkResponse == null || !networkResponse.isSuccess) {
            return callback?.onTokenFetchFailed(networkResponse?.iamErrorCodes ?: IAMErrorCodes.iam_network_response_error) ?: Unit
        }
        val json = networkResponse.response
        if (user == null || !json.has("access_token")) {
            return callback?.onTokenFetchFailed(Util.getErrorCode(json.optString("error", IAMErrorCodes.general_error.getName()))) ?: Unit
        }
        val validUpto = System.currentTimeMillis() + json.optLong("expires_in") * 1000
        DBHelper.getInstance(mContext).addOrUpdateToken(user.zuid, user.currScopes, "AT", json.getString("access_token"),
            validUpto, json.optString("api_domain"))
        sendTokenToApp(user, IAMToken(InternalIAMToken(json.getString("access_token"), validUpto, user.currScopes, "AT",
            user.zuid, json.optString("api_domain"))), callback)
    }

    /** Checks the device's verification with the verification token that FCM delivered. */
    fun checkDeviceVerificationStatusUsingFcm(user: UserData, fcmToken: String?, callback: DeviceVerificationStatusCallback,
                                              shouldVerifyOnlyIfSeamless: Boolean) {
        IAMConfig.Builder.getBuilder().shouldOnlyEnhanceIfSeamless(shouldVerifyOnlyIfSeamless)
        GlobalScope.launch {
            val token = fetchDeviceVerificationStatusUsingFcmToken(user)
            if (token.status != IAMErrorCodes.OK || fcmToken == null) {
                withContext(Dispatchers.Main) { callback.onError(if (fcmToken == null) IAMErrorCodes.device_verification_failed else token.status) }
            } else {
                AccountsHandler.getInstance(mContext).checkDeviceVerificationStatus(user, token, mContext, fcmToken, callback, false)
            }
        }
    }

    /** Signs the user in again on the accounts server's re-authentication page (a web session). */
    override fun reAuthenticate(user: UserData, actionId: String?, callback: IAMTokenCallback) {
        WebSessionHandler.getInstance().callReAuth(mContext, user, actionId, callback)
    }

    /** A state for a web page's redirect, kept (encrypted) with its time so that the redirect can be checked. */
    override fun setAndGetStateForRedirection(context: Context, requestCode: Int): String {
        val state = Util.getEncryptedState(context, java.util.UUID.randomUUID().toString())
        PreferenceHelper.setIntoStoredPref(context, "state", state)
        PreferenceHelper.setLongIntoStoredPref(context, "state_time", System.currentTimeMillis())
        return state
    }

    /** Keeps the web session's temp token ("TT") of the user. */
    fun addWebTempToken(zuid: String, token: String, validUpto: Long, state: String) {
        DBHelper.getInstance(mContext).addOrUpdateToken(zuid, state, "TT", token, validUpto, null)
    }

    fun startChromeTabActivity(url: String, requestCode: Int, newTask: Boolean) {
        val intent = android.content.Intent(mContext, ChromeTabActivity::class.java)
        intent.putExtra("com.zoho.accounts.url", url)
        intent.putExtra("com.zoho.accounts.color", IAMConfig.getInstance().chromeTabColor)
        if (newTask) intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
        ChromeTabUtil().startActivityOfChromeTab(intent, mContext)
    }

    /** Uploads the profile photo with the token; UpdateProfileCoroutine reports the outcome. */
    fun updateProfile(context: Context, token: IAMToken, photo: ByteArray, visibility: PhotoVisibility, callback: PhotoUploadCallback?) {
        GlobalScope.launch {
            UpdateProfileCoroutine(AccountsHandler.getInstance(context), context, token, photo, visibility, this@IAMOAuth2SDKImpl, callback).run()
        }
    }

    fun evaluatePhotoUpdate(response: IAMNetworkResponse, callback: PhotoUploadCallback?) {
        if (response.isSuccess && !response.response.has("errors")) {
            DBHelper.getInstance(mContext).updateProfilePicUpdateTime(currentUserData?.zuid, System.currentTimeMillis().toString())
            callback?.onPhotoUploadComplete()
        } else {
            val codes = IAMErrorCodes.photo_update_failure
            codes.trace = response.exception ?: Throwable(response.response?.toString())
            callback?.onPhotoUploadFailed(codes)
        }
    }

    fun internalHandleInvalidToken(user: UserData?, token: IAMToken, callback: IAMTokenCallback?) {
        if (user == null) return callback?.onTokenFetchFailed(token.status) ?: Unit
        handleInvalidToken(user, token, callback ?: AddNewAccountTokenCallback(null))
    }

    /**
     * Sends the user's time zone to the accounts server; the answer goes with the user's token to
     * ProfileUpdateResponseCallback, which keeps the time zone when the server took it.
     */
    fun updateTimeZone(context: Context, user: UserData, timeZone: String, token: IAMToken, callback: IAMTokenCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val body = org.json.JSONObject().put("profile", org.json.JSONObject().put("time_zone", timeZone))
            val headers = token.requiredHeaderTokens
            headers.putAll(Util.getHeaderParam(context))
            val response = NetworkingUtil.getInstance(context).post(URLUtils.getUpdateProfileURL(user.accountsBaseURL), body.toString(), headers)
            if (!response.isSuccess) {
                withContext(Dispatchers.Main) { callback.onTokenFetchFailed(response.iamErrorCodes) }
            } else {
                getToken(user, ProfileUpdateResponseCallback(response, callback, user, timeZone, this@IAMOAuth2SDKImpl))
            }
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
        var googleNativeSIgnInCallback: GoogleNativeSignInCallback? = null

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
