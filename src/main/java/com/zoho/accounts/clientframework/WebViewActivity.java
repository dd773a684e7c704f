/*
 * Loads the URL from the launching intent in a WebView with JavaScript on, and hides the progress
 * view whenever a page finishes. It watches each navigation for the app's redirect URL.
 */
package com.zoho.accounts.clientframework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the portal sign-in page (extra com.zoho.accounts.url) when no Custom Tab can. The page's final
 * redirect to the app's redirect URL is handed to the app (its redirect activity) as a VIEW intent.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra("com.zoho.accounts.url");
        // Without a URL there is nothing to show, so the activity closes before the WebView is
        // wired.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        final View progress = findViewById(R.id.pbProgress);
        WebView webView = findViewById(R.id.wvWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String redirUrl = URLUtil.getRedirectURL(WebViewActivity.this);
                Uri target = request.getUrl();
                // This is a prefix match, so any URL beginning with the redirect URL, query
                // included, is caught. When no redirect URL is known, every navigation stays in
                // the WebView.
                if (redirUrl != null && target.toString().startsWith(redirUrl)) {
                    // setPackage keeps the VIEW intent inside this app, so only this app's
                    // activities can receive the redirect.
                    startActivity(new Intent(Intent.ACTION_VIEW, target).setPackage(getPackageName()));
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }
}
