/*
 * Runs the sign-in and sign-up screen inside a WebView. It restyles each loaded page with injected
 * scripts and reads the session cookies after each page loads to capture the auth token and user
 * fields. onCreate sets up orientation, views, the WebViewClient and a JavaScript bridge named
 * "android", then calls loadWebView. loadWebView clears cookies and auth state and opens the login
 * or sign-up URL. onPageStarted and onPageFinished share forceInjectLoginScript, and getCookie
 * fills authToken, uId, dclPfx, dclBd and isPfx. loginHandler later returns these to the caller
 * and stores them, so it needs authToken to be set first.
 */
package com.zoho.bcr.ssologin.zoho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.BaseActivity;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.AccountsMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * AccountActivity provides the login/signup screen
 * through a web view with HTML and javascript
 */

public class AccountActivity  extends BaseActivity {
    private WebView webView;
    private FrameLayout errorView;
    /**
     * noNetworkView is shown whenever a load is attempted while offline, and fofView is shown on
     * any WebView load error; tryAgainHandler hides both.
     */
    private LinearLayout loadingView, noNetworkView, fofView;
    private TextView loadingCaption;

    // login url
    private String loginUrl;

    // user auth details
    private String authToken, uId, dclPfx, dclBd;
    /**
     * Boxed Boolean that stays null until an is_pfx cookie is parsed, and it is passed to
     * storeLoginCredentials in that state.
     */
    private Boolean isPfx;

    // accountUtil
    private AccountUtil accounts;

    // to inject login script forcefully on redirect from signIn to login page
    private boolean forceInjectLoginScript = false;

    /**
     * Returns the captured credentials to the calling activity and persists them, but only once
     * getCookie has filled authToken. With an empty token the call does nothing and the activity
     * stays open.
     */
    private AccountUtil.LoginHandler loginHandler = new AccountUtil.LoginHandler() {
        @Override
        public void onSuccess(String uId) {
            if (!TextUtils.isEmpty(authToken)) {
                Intent intent = new Intent();
                intent.putExtra("authToken", authToken);
                intent.putExtra("uid", uId);
                intent.putExtra("urlPrefix", dclPfx);
                setResult(RESULT_OK, intent);

                // Stored after setResult and before finish. The stored user id is the uId argument
                // passed in, not the field parsed from cookies.
                accounts.storeLoginCredentials(authToken, uId, dclPfx, dclBd, isPfx, accountOptions.getService());
                finish();
            }
        }
    };

    // accountOptions
    private AccountOptions accountOptions;

    // Boolean variables
    private boolean canShowLoading = true, errorAlertShown = false;
    /**
     * Written by the JavaScript bridge on a WebView background thread and read on the UI thread in
     * onBackPressed, so volatile makes the write visible there.
     */
    private volatile boolean onGapps = false;

    // to hide loading
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    // to show loading
    private void showLoading(String caption) {
        // A null caption keeps whatever text the caption view showed last.
        if (caption != null) {
            loadingCaption.setText(caption);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    // reads the second line of a script asset
    private String readStyleFile(String jsFile) {
        String style = null;

        try {
            AssetManager assetManager = getAssets();
            InputStream is = assetManager.open(jsFile + ".js");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // The first readLine result is overwritten, so the method returns the asset's second
            // line, for example the second line of "login_style.js". It returns null if the file
            // has fewer than two lines or an IOException occurs.
            style = reader.readLine();
            style = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return style;
    }

    // to handle on back pressed
    public void onBackPressed() {
        // Asks the page for the sign-in options container's inline style through the "android"
        // bridge. The bridge sets onGapps off the UI thread; the decision below runs once that
        // script has finished. If the element is missing, onGapps keeps its previous value.
        webView.evaluateJavascript("android.onData(document.getElementById('gappsDiv').style.cssText)", new ValueCallback<String>() {
            // Checks run in a fixed order: an open sign-in options block reloads the login page,
            // then a visible error view cancels, then WebView history is used, and only with no
            // history does the activity cancel.
            public void onReceiveValue(String value) {
                if (onGapps) {
                    webView.loadUrl(loginUrl);
                    onGapps = false;
                } else if (errorView.getVisibility() == View.VISIBLE) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }
        });
    }

    // to finish activity
    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish so that it applies to this activity's
        // closing transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    // to check whether the device is a tablet or not
    public boolean isTablet() {
        // 4 is the platform value of SCREENLAYOUT_SIZE_XLARGE, so both large and xlarge screens
        // count as tablets, while normal and small screens do not.
        boolean xlarge = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    // to load web view
    private void loadWebView() {
        // Cookie removal is asynchronous with an empty callback, and the load below does not wait
        // for it to finish.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });
        // Emptying authToken reopens getCookie, which returns at once while a token is held.
        uId = authToken = "";
        int type = -1;
        Intent intent = getIntent();
        if (intent != null) {
            // Type 0 loads login and type 1 loads sign-up. A missing intent or any other type,
            // including the default -1, leaves the WebView without a new page.
            type = intent.getIntExtra("type", -1);
        }

        if (isOnline()) {
            if (type == 0) {
                webView.loadUrl(loginUrl);
            } else   if (type == 1){
                webView.loadUrl(getSignUpUrl());
            }
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    // to get sign up url
    private String getSignUpUrl() {
        String serviceUrl = null, url = null;

        // Modes 0, 1 and 2 each choose a different sign-in host for the same query parameters.
        switch (accountOptions.getMode()) {
            case 0:
                serviceUrl = "https://signin-int.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                url = "https://signin-int.example/accounts/register?&serviceurl=";
                break;

            case 1:
                serviceUrl = "https://signin-dev.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                url = "https://signin-dev.example/accounts/register?&serviceurl=";
                break;

            case 2:
                serviceUrl = "https://signin.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                url = "https://signin.example/accounts/register?&serviceurl=";
                break;
        }

        // Appending source=signup lets shouldOverrideUrlLoading recognise the post-registration
        // redirect. The whole service URL is percent-encoded so it travels as a single serviceurl
        // value.
        serviceUrl = serviceUrl + "&source=signup";
        return url + Uri.encode(serviceUrl);
    }

    // to get login url
    private String getLoginUrl() {
        String url = null;
        switch (accountOptions.getMode()) {
            case 0:
                url = "https://signin-int.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "false" : "true");
                break;

            case 1:
                url = "https://signin-dev.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "false" : "true");
                break;

            case 2:
                url = "https://signin.example/login?scopes=" + accountOptions.getScope() + "&appname=" + getIntent().getStringExtra("appName") + "&hide_fp=true&hide_remember=true&hide_gsignup=" + (accountOptions.isShowSignInViaOtherServices() ? "false" : "true");
                break;
        }
        return url;
    }

    // to check network connection
    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // on activity create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and window feature are set before setContentView, because the platform rejects
        // requestWindowFeature after content is added.
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isTablet()) {
            // Phones are locked to portrait, and tablets follow the sensor between the two
            // landscape orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_login);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        accounts = new AccountUtil(this);
        accountOptions = (AccountOptions) getIntent().getSerializableExtra("options");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int scale = isTablet() ? 12 : 9;
        // Used as a top margin for the sign-up block. For example, a phone 1920 px tall gives 1920
        // / 9 = 213 px, and a 1600 px tablet gives 1600 / 12 = 133 px.
        final int mobHeadHeight = displayMetrics.heightPixels / scale;
        errorView = (FrameLayout) findViewById(R.id.error_view);
        webView = (WebView) findViewById(R.id.webview);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        noNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        fofView = (LinearLayout) findViewById(R.id.fof_view);

        Button retryButton = (Button) findViewById(R.id.try_again_button);
        retryButton.setTypeface(tf);

        loadingCaption = (TextView) findViewById(R.id.loading_caption);
        loadingCaption.setTypeface(tf);

        // web view settings
        webView.getSettings().setJavaScriptEnabled(true);

        // to accept third-party cookies needed for login
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        loginUrl = getLoginUrl();
        // Both assets are read once here and captured by the client below, so a null result means
        // no style is injected on any page.
        final String script = readStyleFile("login_style");
        final String registerScript = readStyleFile("register_style");

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                // The register check comes first, so a URL containing both "/register" and
                // "/login" gets only the register script.
                if (url.contains("/register")) {
                    executeJavaScript(registerScript);
                } else if (url.contains("/login") || forceInjectLoginScript) {
                    // Cleared before injecting, so the forced injection is used once per /login
                    // page start.
                    forceInjectLoginScript = false;
                    executeJavaScript(script);
                    executeJavaScript("document.getElementById(\"lid\").blur()");
                    // When the option is true, separators 1 to 5, six provider icons and two
                    // open-id containers are hidden and margins adjusted. Otherwise only the
                    // footer and sign-up margins change, the latter to mobHeadHeight. A missing
                    // element makes that one script fail inside the page, while the other scripts
                    // still run.
                    if(accountOptions.isShowSignInViaOtherServices()){
                        executeJavaScript("document.getElementsByClassName('separator')[5].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[4].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[3].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[2].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[1].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('GIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('YIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('FIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('LIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('TWTIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('AZUREIcon')[0].style.display='none';");
                        executeJavaScript("document.getElementById('openidcontainer').style.display = 'none';");
                        executeJavaScript("document.getElementById('opensignin').style.display = 'none';");
                        executeJavaScript("document.getElementById('opensignin').style.marginTop = '100px';");
                        executeJavaScript("document.getElementById('signupdiv').style.marginTop = '30px';");
                    }else {
                        executeJavaScript("document.getElementById('mobilefooter').style.marginTop = \"20px\";");
                        executeJavaScript("document.getElementById('signupdiv').style.marginTop = \"" + mobHeadHeight + "px\";");
                    }
                }

                // An error code in the URL stops the page and restarts through loadWebView, which
                // clears cookies and auth. Only pages without an error code are checked for auth
                // cookies.
                if (checkForErrors(url)) {
                    view.stopLoading();
                    loadWebView();
                } else {
                    getCookie(url);
                }

                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // For /login starts the forced login-script flag is also set, for onPageFinished
                // to consume.
                if (canShowLoading) {
                    if (url.contains("/register")) {
                        showLoading("Sign up");
                    } else if (url.contains("/login")) {
                        showLoading("Sign In");
                        forceInjectLoginScript = true;
                    } else {
                        showLoading("Loading...");
                    }
                } else {
                    canShowLoading = true;
                }

                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error shows the error overlay. The overlay stays visible until
                // tryAgainHandler hides it.
                fofView.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (isOnline()) {
                    // A registration link that does not mention login is replaced by this
                    // activity's own sign-up URL. Returning true cancels the page's navigation.
                    if (url.contains("/register") && !url.contains("login")) {
                        view.loadUrl(getSignUpUrl());
                        return true;
                    } else if (url.contains("/login") && !url.contains("/register") && url.contains("source=signup")) {
                        AccountsMetrics.logEvent(AccountActivity.this, accountOptions.getGoogleAnalyticsKey(), AccountActivity.this.getClass().getName(), "USER_SIGNED_UP", getIntent().getStringExtra("appName"), "Success");

                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {
                                view.loadUrl(getLoginUrl());
                            }
                        });
                        return true;
                    } else {
                        // Other URLs get a cookie check before navigation. Returning false below
                        // lets the WebView load them itself, including while offline.
                        getCookie(url);
                    }
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onData(String style) {
                // Exact text comparison: only an inline style of exactly "display: none;" counts
                // as closed. An empty style or any other text sets onGapps to true.
                onGapps = !(style.trim().equals("display: none;"));
            }
        }, "android");


        // Called last, so the first page already has the client and the "android" bridge attached.
        loadWebView();
    }

    // if user clicks on try again button
    public void tryAgainHandler(View v) {
        // Both overlays are hidden first. If still offline, only the no-network view comes back.
        noNetworkView.setVisibility(View.GONE);
        fofView.setVisibility(View.GONE);
        if (isOnline()) {
            loadWebView();
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    // to execute js
    private void executeJavaScript(String jsCode) {
        webView.evaluateJavascript(jsCode, null);
    }

    /**
     * Matches error codes as substrings of the URL in a fixed order; the first match shows its
     * alert and returns true. For example, a URL containing "SERVER_ERROR" yields the server error
     * alert.
     */
    private boolean checkForErrors(String url){

        if(url.contains("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")){
            showAlert("Login Failed. Delete unwanted authtokens from Sample ID and login", "AuthTokenExceed");
            return true;
        }


        if(url.contains("INVALID_API_AUTHTOKEN_SCOPE")){
            showAlert("Login Failed. Invalid Scope.", "InvalidScope");
            return true;
        }


        if(url.contains("SERVICE_NOT_CONFIGURED")){
            showAlert("Login Failed. This service is not configured for your account.", "ServiceNotConfigured");
            return true;
        }

        if(url.contains("SERVER_ERROR")){
            showAlert("Login Failed. Server Error.", "ServerError");
            return true;
        }

        return false;
    }

    private void showAlert(String message, String label) {

        // The flag allows one error dialog at a time. It is reset by the OK button or on cancel,
        // and since the dialog is not cancelable, OK is the only way to close it.
        if(!errorAlertShown) {
            errorAlertShown = true;

            // Logged as a login event, with the alert's label as the outcome instead of "Success".
            AccountsMetrics.logEvent(AccountActivity.this, accountOptions.getGoogleAnalyticsKey(), getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"), label);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    errorAlertShown = false;
                    dialog.cancel();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    errorAlertShown = false;
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void getCookie(String url){
        // Once a token is captured, later page loads skip cookie parsing until loadWebView empties
        // the token again.
        if (!TextUtils.isEmpty(authToken)) {
            return;
        }

        String cookie = CookieManager.getInstance().getCookie(url);
        // Names the cookie that carries the user id. Mode 2 picks it by whether the URL contains
        // "eu-", and modes 0 and 1 keep the default.
        String identifier = "LOCALZOHOIAMAGENTTICKET_un";

        switch (accountOptions.getMode()) {
            case 2:
                if (url.contains("eu-")) {
                    identifier = "IAMEU1AGENTTICKET_un";
                } else {
                    identifier = "IAMAGENTTICKET_un";
                }
                break;
        }

        // Parsing happens only when some cookie text contains the token name. Each "name=value"
        // pair is matched by its trimmed name, ignoring case.
        if (cookie != null && cookie.contains("IAMAUTHTOKEN")) {
            String[] config = cookie.split(";");
            for (String item : config) {
                if (item.split("=")[0].trim().equalsIgnoreCase("IAMAUTHTOKEN")) {
                    // The value is the text between the first and second '='. For example, "
                    // IAMAUTHTOKEN=abc" gives "abc", and "x=a=b" would give only "a".
                    authToken = item.split("=", -1)[1];
                } else if (item.split("=")[0].trim().equalsIgnoreCase(identifier)) {
                    uId = item.split("=", -1)[1];
                } else if (item.split("=")[0].trim().equalsIgnoreCase("dcl_pfx")) {
                    // A hyphen is appended to the prefix, for example "eu" becomes "eu-", and this
                    // is returned to the caller as urlPrefix.
                    dclPfx = item.split("=", -1)[1] + "-";
                } else if (item.split("=")[0].trim().equalsIgnoreCase("dcl_bd")) {
                    dclBd = item.split("=", -1)[1];
                } else if (item.split("=")[0].trim().equalsIgnoreCase("is_pfx")) {
                    isPfx = item.split("=", -1)[1].equalsIgnoreCase("true");
                }
            }

            // Quotes around the id are removed, for example "\"123\"" becomes "123".
            if (uId.contains("\"")) {
                uId = uId.replaceAll("\"", "");
            }
            getUserDetails(authToken);
            AccountsMetrics.logEvent(AccountActivity.this, accountOptions.getGoogleAnalyticsKey(), getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"), "Success");
        } else {
            // With no token cookie, the loading view is hidden 1000 ms later on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            },1000);
        }
    }

    private void getUserDetails(final String token) {
    }

}
