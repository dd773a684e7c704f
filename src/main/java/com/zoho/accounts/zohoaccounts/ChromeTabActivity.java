package com.zoho.accounts.zohoaccounts;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Shows the page at the extra "com.zoho.accounts.url": in a Custom Tab (toolbar colour from
 * "com.zoho.accounts.color", -1 for none), then closes; or, when asked for the WebView, in a WebView of its own.
 */
public class ChromeTabActivity extends Activity {
    static final String EXTRA_WEB_VIEW = "com.zoho.accounts.webview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("com.zoho.accounts.url");
        if (url == null) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_WEB_VIEW, false)) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(url);
            return;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
        int color = getIntent().getIntExtra("com.zoho.accounts.color", -1);
        if (color != -1) {
            builder.setToolbarColor(color);
        }
        builder.build().launchUrl(this, Uri.parse(url));
        finish();
    }
}
