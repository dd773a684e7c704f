/*
 * Fetches a temporary token without storing it, using the state taken from the request's redirect
 * URI, then switches to Main to load the token page into a WebView or launched web view. The
 * network call runs on the caller's coroutine dispatcher.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import android.webkit.WebView

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun WebSessionHandler.getTempTokenAndGetUrlToOpenAuthorizedSession(mContext: Context, currentActiveUser: UserData,
                                            requestObject: JSONObject, callback: IAMTokenCallback?, webView: WebView?, activityHeaders:Map<String,String>?) {
    val state = getState(requestObject)
    val token = getTempToken(mContext,currentActiveUser,requestObject,false,state)
    withContext(Main) {
        openWebSessionUrlWithTempToken(mContext, token, callback,webView, activityHeaders)
    }
}
