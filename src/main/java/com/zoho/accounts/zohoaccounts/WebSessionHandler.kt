/*
 * Opens account web pages, such as closing the account or re-authenticating, in a Chrome custom
 * tab or a WebView, signed in through a short-lived temporary token fetched from the server. The
 * public entry points build a JSON action request whose redirect URI carries a state value, then
 * launch a coroutine on the IO dispatcher that obtains the token through getTempToken and switches
 * to Main to build the page URL and open it. getState reads the state back out of that redirect
 * URI so it travels with the token. Failures come back as IAMToken error statuses and reach the
 * caller through onTokenFetchFailed.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.content.Intent
import android.webkit.WebView

import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil

import java.net.URI
import java.net.URLDecoder
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

internal class WebSessionHandler {
    companion object {
        private var mInstance: WebSessionHandler? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): WebSessionHandler {
            if(mInstance==null)
                mInstance = WebSessionHandler()
            return mInstance!!
        }
    }

    /**
     * Starts from the SDK's header for the user, adds the configured client id under X-Client-Id,
     * then merges Util.getHeaderParam, whose entries replace any equal keys; a null mContext
     * throws at the !! below.
     */
    private suspend fun getHeaderForTempToken(
        mContext: Context?,
        userData: UserData?
    ): MutableMap<String, String>? {
        val iOauth2SDKInstance = IAMOAuth2SDKImpl.getInstance(mContext!!)
        val header = iOauth2SDKInstance.getNewHeader(userData)
        val clientID = IAMConfig.getInstance().cid
        header.put("X-Client-Id", clientID)
        val headerParam = Util.getHeaderParam(mContext)
        header.putAll(headerParam)
        return header
    }

    /**
     * The state is appended last, so getState can later take everything after "state=" as the
     * state value.
     */
    private fun getRedirectUrl(mContext: Context): String {
        val iamoauth2SdkInstance: IAMOAuth2SDK = IAMOAuth2SDK.getInstance(mContext)
        val state: String = iamoauth2SdkInstance.setAndGetStateForRedirection(mContext,-1)
        val closeAccountRedirectURLSb = StringBuilder()
        closeAccountRedirectURLSb.append(IAMConfig.getInstance().redirectUrl)
        closeAccountRedirectURLSb.append("?state=")
        closeAccountRedirectURLSb.append(state)
        return closeAccountRedirectURLSb.toString()
    }

    /**
     * Sends requestObject wrapped under the "token" key; if the header fails validation, it
     * returns invalid_authtoken without any network call.
     */
    internal suspend fun getTempToken(mContext: Context, currentActiveUser: UserData,requestObject: JSONObject, shouldStoreTempTokenDB: Boolean, zuid:String):IAMToken {
        val url: String = URLUtils.getTempTokenForPresentingWebPage(URLUtils.getBaseUrl(mContext, IAMOAuth2SDKImpl.currentUserData))
        val requestBody: JSONObject = JSONObject()
        requestBody.put("token",requestObject)
        val iAMOAuth2SDKImpl = IAMOAuth2SDKImpl.getInstance(mContext)
        val header: Map<String, String>? = getHeaderForTempToken(mContext, currentActiveUser)
        if (Util.isValidHeader(header)) {
            val networkingUtil = NetworkingUtil.getInstance(mContext)
            val response = networkingUtil?.post(url, requestBody.toString(), header)
            val networkResponse = response!!.response
            // Success needs all four conditions: a successful response, a "message" key, no
            // "errors" key, and a status_code other than "500"; the message text is then the
            // token.
            if (response.isSuccess && networkResponse!!.has("message") &&
                !networkResponse.has("errors") && networkResponse.optString("status_code") != "500") {
                val token = networkResponse.optString("message")
                // Expiry is four minutes from now, for example a request at 10:00 gives 10:04,
                // used both for the stored record and the returned token.
                val extendedDate = Calendar.getInstance(Locale.ENGLISH)
                extendedDate.add(Calendar.MINUTE, 4)
                // Only the close-account path (not forced) stores the token; the re-auth and
                // WebView paths pass false.
                if(shouldStoreTempTokenDB)
                    iAMOAuth2SDKImpl.addWebTempToken(currentActiveUser.zuid, token, extendedDate.timeInMillis,zuid)
                return IAMToken(InternalIAMToken(token, "-1",zuid, extendedDate.timeInMillis))
            } else {
                // With no response body, the response's own error code is used, falling back to
                // null_pointer_exception, and its exception becomes the trace.
                if (networkResponse == null) {
                    val iamErrorCode = response.iamErrorCodes ?: IAMErrorCodes.null_pointer_exception
                    iamErrorCode.setTrace(response.exception)
                    return IAMToken(iamErrorCode)
                } else if (networkResponse.has("errors") && IAMErrorCodes.invalid_external_url.description == networkResponse.optString("message")) {
                    val error = IAMErrorCodes.invalid_external_url
                    error.setTrace(Throwable("Temp Token not available"))
                    return IAMToken(error)
                } else {
                    val error = IAMErrorCodes.temp_token_not_available
                    error.setTrace(Throwable("Temp Token not available"))
                    return IAMToken(error)
                }
            }
        } else {
            val error = IAMErrorCodes.invalid_authtoken
            error.setTrace(Throwable("Invalid header"))
            return IAMToken(error)
        }
    }

    /**
     * Reuses the stored "TT" token for the user when it is valid and no fresh fetch is forced;
     * otherwise it fetches a new one and stores it only when not forced.
     */
    private fun getTempTokenAndOpenAuthorizedSession(
        mContext: Context,
        currentActiveUser: UserData,
        requestObject: JSONObject,
        endPointForWebSession: String?,
        callback: IAMTokenCallback?,
        shouldForceFetchToken:Boolean,
        extraParams:HashMap<String,String>? = null
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val internalToken: InternalIAMToken = getWebAccessToken(currentActiveUser.zuid)
            if (Util.isValidToken(internalToken) && shouldForceFetchToken.not()) {
                withContext(Main) {
                    openAuthorizedWebSession(
                        mContext,
                        endPointForWebSession,
                        IAMToken(internalToken),
                        callback,
                        extraParams
                    )
                }
                // Returns so that a valid stored token skips the network fetch below.
                return@launch
            }
            val state = getState(requestObject)
            val iamToken = getTempToken(mContext,currentActiveUser,requestObject,shouldForceFetchToken.not(),state)
            withContext(Main) {
                openAuthorizedWebSession(mContext, endPointForWebSession, iamToken, callback, extraParams)
            }
        }
    }

    /**
     * Always fetches a fresh token for re-authentication and never stores it, passing the action
     * id on to the re-auth page URL.
     */
    private fun getTempTokenAndOpenReAuthAuthorizedSession(
        mContext: Context,
        currentActiveUser: UserData,
        requestObject: JSONObject,
        endPointForWebSession: String?,
        callback: IAMTokenCallback?,
        actionId: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val state = getState(requestObject)
            val iamToken = getTempToken(mContext,currentActiveUser,requestObject,false,state)
            withContext(Main) {
                openAuthorizedWebSessionReAuth(mContext, endPointForWebSession, actionId, iamToken, callback)
            }
        }
    }

    /**
     * Reads the token saved under type "TT" for this user; dbHelper must already be set, or the !!
     * throws.
     */
    private fun getWebAccessToken(zuid: String?): InternalIAMToken {
        return IAMOAuth2SDKImpl.dbHelper!!.getToken(
            zuid,
            "TT"
        )
    }

    internal fun openAuthorizedWebSession(
        mContext: Context,
        endPointForWebSession: String?,
        iamToken: IAMToken,
        callback: IAMTokenCallback?,
        extraParams:HashMap<String,String>?
    ) {
        // On OK, the callback is kept in the shared IAMOAuth2SDKImpl.tokenCallback before the tab
        // opens, so the tab flow can report to it later; on failure the tab is never opened.
        if (IAMErrorCodes.OK == iamToken.status) {
            IAMOAuth2SDKImpl.tokenCallback = callback
            val urlToRequestAnAuthorizedWebSession: String =
                URLUtils.getOpenWebPageURL(URLUtils.getBaseUrl(mContext, IAMOAuth2SDKImpl.currentUserData),
                    iamToken.token,endPointForWebSession,extraParams)
            openChromeTab(mContext, urlToRequestAnAuthorizedWebSession)
        } else callback?.onTokenFetchFailed(iamToken.status)
    }

    internal fun openAuthorizedWebSessionReAuth(
        mContext: Context,
        endPointForWebSession: String?,
        actionId: String?,
        iamToken: IAMToken,
        callback: IAMTokenCallback?
    ) {
        // hide_change=true is always sent to the re-auth page, whatever the token status.
        val extraParams:HashMap<String,String> = HashMap()
        extraParams.put("hide_change","true")
        if (IAMErrorCodes.OK == iamToken.status) {
            IAMOAuth2SDKImpl.tokenCallback = callback
            val urlToRequestAnAuthorizedWebSession: String =
                URLUtils.getOpenReAuthPageURL(URLUtils.getBaseUrl(mContext, IAMOAuth2SDKImpl.currentUserData),
                    iamToken.token,actionId,endPointForWebSession,extraParams)
            openChromeTab(mContext, urlToRequestAnAuthorizedWebSession)
        } else callback?.onTokenFetchFailed(iamToken.status)
    }

    private fun openChromeTab(mContext: Context, urlToRequestAnAuthorizedWebSession: String) {
        val intent = Intent(mContext, ChromeTabActivity::class.java)
        intent.putExtra("com.zoho.accounts.url", urlToRequestAnAuthorizedWebSession)
        intent.putExtra("com.zoho.accounts.url.state.parameter", false)
        intent.putExtra("com.zoho.accounts.color", IAMConfig.getInstance().chromeTabColor)
        // NEW_TASK is required because mContext may be a non-Activity context, from which Android
        // only starts activities in a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val chromeTabUtil = ChromeTabUtil()
        chromeTabUtil.startActivityOfChromeTab(intent, mContext)
    }

    /**
     * Unlike the tab openers, this reports onTokenFetchComplete at once and does not store the
     * callback; it loads into the given WebView, with activityHeaders when present, or else
     * launches a web view through ChromeTabUtil.
     */
    internal fun openWebSessionUrlWithTempToken(mContext: Context, iamToken: IAMToken, callback: IAMTokenCallback?, webView: WebView?, activityHeaders:Map<String,String>?) {
        if (IAMErrorCodes.OK == iamToken.status) {
            callback?.onTokenFetchComplete(iamToken)
            val urlToRequestAnAuthorizedWebSession: String =
                URLUtils.getWebPageUrlWithTempToken(URLUtils.getBaseUrl(mContext, IAMOAuth2SDKImpl.currentUserData),
                    iamToken.token)
            // Sets the builder flag for the custom web view before either loading path runs.
            IAMConfig.Builder.getBuilder().shouldShowCustomWebView(true)
            if(webView == null)
                ChromeTabUtil().launchWebView(mContext, urlToRequestAnAuthorizedWebSession,-1)
            else {
                if(activityHeaders!=null)
                    webView.loadUrl(urlToRequestAnAuthorizedWebSession,activityHeaders)
                else
                webView.loadUrl(urlToRequestAnAuthorizedWebSession)
            }
        } else callback?.onTokenFetchFailed(iamToken.status)
    }

    /**
     * onTokenFetchInitiated fires synchronously; the token fetch and page opening happen later on
     * a coroutine, so the result arrives through the callback.
     */
    @Throws(JSONException::class)
    fun callReAuth(mContext: Context, currentActiveUser: UserData, actionId: String?, callback: IAMTokenCallback?) {
        callback?.onTokenFetchInitiated()
        val actionRequest = JSONObject()
        actionRequest.put("action", "reauth")
        actionRequest.put("redirect_uri", getRedirectUrl(mContext))
        val url: String = URLUtils.getReAuthURL()
        getTempTokenAndOpenReAuthAuthorizedSession(mContext, currentActiveUser, actionRequest, url, callback, actionId)
    }

    /**
     * Passes false for forcing, so a still-valid stored "TT" token is reused instead of fetching a
     * new one.
     */
    fun closeAccount(
        mContext: Context,
        currentActiveUser: UserData,
        callback: IAMTokenCallback?
    ) {
        callback?.onTokenFetchInitiated()
        val actionRequest = JSONObject()
        actionRequest.put("action", "close_account")
        actionRequest.put("redirect_uri", getRedirectUrl(mContext))
        val url: String = URLUtils.getCloseAccountURL()
        getTempTokenAndOpenAuthorizedSession(mContext, currentActiveUser, actionRequest, url, callback,false)
    }

    fun getState(requestObject: JSONObject): String {
        val redirectURI = requestObject.optString("redirect_uri")
        var state = ""
        if(redirectURI == null)
            return state
        val uri = URI(redirectURI)
        // A URI without a query, as from a missing redirect_uri, returns an empty state.
        val uriQuery = uri.query ?: return state
        state = uriQuery.substringAfter("state=", "")
        return URLDecoder.decode(state, "UTF-8")
    }
}
