/*
 * Shows a legal or help page in an embedded browser with JavaScript enabled. The page is chosen by
 * the boolean extras termsOfService, privacyPolicy or migration, checked in that order. Online it
 * loads a remote page. Offline, the first two load a bundled asset page and the help page only
 * shows a toast. The page client and the chrome client share the timeout flag: every page start
 * sets it and arms a 20-second fallback to the bundled page, progress shows the wait dialog while
 * the flag is set, and every page finish clears it, hides the dialog, hides page elements by
 * script and reveals the view.
 */
package com.zoho.bcr.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.ProgressDialog;

public class WebViewActivity extends BaseAppCompatActivity {

    WebView webView;
    ProgressDialog progressDialog;
    /**
     * True from a page start until that page finishes; read by the fallback timer and the progress
     * callback.
     */
    boolean timeout;
    /**
     * Runs the fallback timer on the main thread; onDestroy clears it so the timer cannot reach
     * the view after teardown.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Treats a connecting network as online, so a remote load may start before the link is up; if
     * that load never finishes, the 20-second fallback replaces it.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only at its start.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; any error thrown
     * while dismissing is ignored.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Other items return false rather than going to the superclass.
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        setActionBar();
        webView = findViewById(R.id.terms_webview);
        progressDialog = new ProgressDialog(this, R.style.AppProgressDialogTheme);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag makes a pending fallback timer do nothing and stops later
                // progress updates from reopening the dialog.
                timeout = false;
                hideProgressDialog();
                // Each script acts on the first matching element only and runs as a separate call,
                // so one failing does not stop the others.
                webView.evaluateJavascript("document.getElementsByClassName('header')[0].style.visibility='hidden';", null);
                webView.evaluateJavascript("document.getElementsByTagName('h3')[0].style.visibility='hidden';", null);
                webView.evaluateJavascript("document.getElementsByClassName('partner-content')[0].style.marginTop='-180px';", null);
                // Reverses the hiding done in onPageStarted, after the scripts have been sent.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flag is shared by all loads, so any earlier pending timer is removed and
                // only the most recent load has one.
                timeout = true;
                timeoutHandler.removeCallbacksAndMessages(null);
                // Fall back to the bundled page if loading does not finish in time
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a page still loading is replaced. The migration page has no bundled
                        // copy, so it keeps loading.
                        if (timeout && getIntent().getExtras() != null) {
                            if (getIntent().getExtras().getBoolean("termsOfService")) {
                                webView.loadUrl("file:///android_asset/webpage_resources/Zoho_Terms_of_Service.html");
                            } else if (getIntent().getExtras().getBoolean("privacyPolicy")) {
                                webView.loadUrl("file:///android_asset/webpage_resources/Zoho_Privacy_Policy.html");
                            }
                        }
                    }
                }, 20000);
                // Stays hidden until onPageFinished shows it again.
                webView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // While loading, show is called on every progress tick; once a page finishes, the
                // flag is false and ticks leave the dialog closed.
                if (newProgress > 0 && timeout) {
                    showProgressDialog(getString(R.string.please_wait));
                }
            }
        });

        // With no extras, or with none of the three flags set, nothing is loaded and the view
        // stays empty.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("termsOfService")) {
                if (isOnline())
                    webView.loadUrl("https://www.vendor.example/terms.html");
                else {
                    webView.loadUrl("file:///android_asset/webpage_resources/Zoho_Terms_of_Service.html");
                }
            } else if (getIntent().getExtras().getBoolean("privacyPolicy")) {
                if (isOnline()) {
                    webView.loadUrl("https://www.vendor.example/privacy.html");
                } else {
                    webView.loadUrl("file:///android_asset/webpage_resources/Zoho_Privacy_Policy.html");
                }
            } else if (getIntent().getExtras().getBoolean("migration")) {
                if (isOnline()) {
                    webView.loadUrl("https://forums.vendor.example/topic/migrate-your-notebook-data-to-the-new-mobile-notebook");
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does not show the dialog once the activity is finishing or destroyed.
                if (progressDialog != null && !isDestroyed() && !isFinishing()) {
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });

    }

    /**
     * Builds a custom bar with an up arrow and hides its edit button. The title comes from the
     * same extras that choose the page, so the migration page gets no title set here.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int options = ActionBar.DISPLAY_SHOW_CUSTOM |
                    ActionBar.DISPLAY_SHOW_TITLE |
                    ActionBar.DISPLAY_SHOW_HOME;
            actionBar.setDisplayOptions(options);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbarView = inflator.inflate(R.layout.actionbar_detailsview, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            actionBar.setCustomView(actionbarView, layoutParams);
            View titleLayout = actionbarView.findViewById(R.id.edit_btn);
            titleLayout.setVisibility(View.GONE);
            TextView titleView = (BCRTextView) actionbarView
                    .findViewById(R.id.title_view);
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("termsOfService")) {
                    titleView.setText(R.string.TERMS_OF_SERVICE);
                } else if (getIntent().getExtras().getBoolean("privacyPolicy")) {
                    titleView.setText(R.string.PRIVACY_POLICY);
                }
            }
        }
    }

}
