package com.zoho.accounts.zohoaccounts

import android.app.Activity

/**
 * Opens [url] in a Chrome Tab
 *
 * @param activity Current Activity
 * @param url URL to open
 */
internal suspend fun startGoogleNativeOAuthTab(activity: Activity, url: String) {
    // The tab opens through IAMOAuth2SDKImpl, not the public IAMOAuth2SDK.
    IAMOAuth2SDKImpl.getInstance(activity).startChromeTabActivity(url, 2, true)
}
