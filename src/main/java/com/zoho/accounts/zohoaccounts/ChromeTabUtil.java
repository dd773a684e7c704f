package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the accounts server's web pages of a signed-in user (web sessions: close account, re-authentication,
 * temp-token pages) through ChromeTabActivity: in a Custom Tab, or in the SDK's own WebView when asked.
 */
class ChromeTabUtil {

    void startActivityOfChromeTab(Intent intent, Context context) {
        context.startActivity(intent);
    }

    void launchWebView(Context context, String url, int requestCode) {
        Intent intent = new Intent(context, ChromeTabActivity.class);
        intent.putExtra("com.zoho.accounts.url", url);
        intent.putExtra(ChromeTabActivity.EXTRA_WEB_VIEW, true);
        intent.putExtra("com.zoho.accounts.request.code", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
