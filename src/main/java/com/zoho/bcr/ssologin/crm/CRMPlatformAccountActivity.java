/*
 * Runs a platform account sign-in or sign-up inside a WebView and turns the session cookies it
 * leaves behind into an app login. loadWebView clears cookies and loads the page chosen by the
 * intent's "type" extra. The WebViewClient callbacks show a loading overlay, check finished URLs
 * for error codes, and read cookies through getCookie. Once a clientnativeauthtoken cookie and a
 * platform host are both known, getUserDetails fetches the user, sendUserDetailsToProxy logs into
 * the sync SDK, and the static logInListener is handed loginHandler, which returns the token and
 * finishes. authToken is shared state: while it is non-empty getCookie does nothing, and
 * loadWebView clears it.
 */
package com.zoho.bcr.ssologin.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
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
import com.zoho.bcr.ssologin.utils.LogInListener;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APILoginResponse;
import com.zoho.cardscanner.sync.api.models.APIResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.util.HashMap;

public class CRMPlatformAccountActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout loadingView;
    private FrameLayout errorView;
    private LinearLayout noNetworkView;
    private LinearLayout fofView;
    private AccountUtil loginUtil;
    private AccountOptions accountOptions;
    private String loginUrl;
    private String baseDomain;
    private String authToken;
    private String uId;
    private String platformDomain;

    private boolean forceInjectLoginScript = false;
    /**
     * Static, so every instance shares it; it must be assigned before a login reaches
     * sendUserDetailsToProxy, which calls it directly.
     */
    public static LogInListener logInListener;
    /**
     * Handed to logInListener. onSuccess acts only while authToken is non-empty: it returns the
     * token, the uid and an empty urlPrefix with RESULT_OK, stores the credentials with baseDomain
     * and the configured service, then closes.
     */
    private AccountUtil.LoginHandler loginHandler = new AccountUtil.LoginHandler() {
        @Override
        public void onSuccess(String uid) {
            if (!TextUtils.isEmpty(authToken)) {
                Intent data = new Intent();
                data.putExtra("authToken", authToken);
                data.putExtra("uid", uid);
                data.putExtra("urlPrefix", "");
                setResult(RESULT_OK, data);
                loginUtil.storeLoginCredentials(authToken, uid, "", baseDomain, false, accountOptions.getService());
                finish();
            }
        }
    };

    private TextView loadingCaption;
    /**
     * When false, the next page start skips the overlay and sets this back to true, so the
     * suppression covers a single page.
     */
    private boolean canShowLoading = true;
    /**
     * Written by onData, which the WebView calls on its JavaScript bridge thread, and read on the
     * main thread in onBackPressed; volatile makes the write visible across those threads.
     */
    private volatile boolean onGapps = false;
    /**
     * Keeps at most one error alert on screen; it is cleared when the alert is dismissed with OK
     * or cancelled.
     */
    private boolean errorAlertShown = false;

    /**
     * Every exit path, including those that set a result first, goes through here, so each one
     * gets the slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    /**
     * A network that is still connecting counts as online, so a load can still fail later and
     * surface through onReceivedError.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Masks the size bits of screenLayout; large or xlarge counts as a tablet, which onCreate uses
     * to lock landscape instead of portrait.
     */
    public boolean isTablet() {
        boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean xlargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return (largeScreen || xlargeScreen);
    }

    @Override
    public void onBackPressed() {
        // The page reports the inline style of gappsDiv through onData. The decision below runs
        // once that script has finished, so onGapps is up to date.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Visible gappsDiv means the user is in that sub-view, so Back reloads the sign-in page
        // instead of leaving. Otherwise a visible error view cancels at once, page history is
        // walked back if there is any, and with no history the activity finishes with
        // RESULT_CANCELED.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (onGapps) {
                    webView.loadUrl(loginUrl);
                    onGapps = false;
                } else {
                    if (errorView.getVisibility() == View.VISIBLE) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }
        };
        // The value passed to the callback is ignored; the decision reads onGapps, which the
        // page's call to android.onData sets.
        webView.evaluateJavascript("android.onData(document.getElementById('gappsDiv').style.cssText)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                myRunnable.run();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_login);
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        loginUtil = new AccountUtil(this);
        // The serialized options supply the service, mode, scope and analytics key used later, so
        // the launching intent must carry an "options" extra.
        accountOptions = (AccountOptions) getIntent().getSerializableExtra("options");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        isTablet();
        errorView = (FrameLayout) findViewById(R.id.error_view);
        webView = (WebView) findViewById(R.id.webview);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        noNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        fofView = (LinearLayout) findViewById(R.id.fof_view);
        Button tryAgainButton = (Button) findViewById(R.id.try_again_button);
        tryAgainButton.setTypeface(typeFace);
        loadingCaption = (TextView) findViewById(R.id.loading_caption);
        loadingCaption.setTypeface(typeFace);
        webView.getSettings()
                .setJavaScriptEnabled(true);
        // Third-party cookies are accepted so cookies set by other domains during sign-in are kept
        // and can be read back by getCookie.
        CookieManager.getInstance()
                .setAcceptThirdPartyCookies(webView, true);
        // Also used by onBackPressed to leave the gappsDiv view.
        loginUrl = getLoginUrl();
        readStyleFile("login_style");
        readStyleFile("register_style");
        WebViewClient webViewClient = new WebViewClient() {

            // An error code in the URL stops the page and restarts the whole flow through
            // loadWebView, which clears cookies and the token. Any other page has its cookies
            // inspected for a token.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (checkForErrors(url)) {
                    view.stopLoading();
                    loadWebView();
                } else {
                    getCookie(url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The caption is chosen by URL substring. "/register" is tested first, so a URL
                // containing both paths shows "Sign up".
                if (!canShowLoading) {
                    canShowLoading = true;
                } else {
                    if (url.contains("/register")) {
                        showLoading("Sign up");
                    } else if (url.contains("/login")) {
                        showLoading("Sign In");
                        forceInjectLoginScript = true;
                    } else {
                        showLoading("Loading...");
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows fofView over the page; tryAgainHandler hides it again.
                fofView.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Always returns false, so the WebView loads every URL itself. Cookies are read on
            // each navigation, which can find the token before the page finishes. Offline only
            // shows noNetworkView; the load is not stopped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOnline()) {
                    getCookie(url);
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };

        webView.setWebViewClient(webViewClient);
        // Exposed to page script under the name "android"; the WebView only lets script call
        // methods annotated with @JavascriptInterface, so onData is the callable one.
        webView.addJavascriptInterface(new JavascriptInterface() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return null;
            }

            @android.webkit.JavascriptInterface
            public void onData(String value) {
                // onGapps is true unless the trimmed style is exactly "display: none;"; for
                // example "display: block;" gives true.
                onGapps = !value.trim().equals("display: none;");
            }
        }, "android");
        loadWebView();
    }

    /**
     * Cookie removal is asynchronous and its result is ignored. A missing "type" extra gives -1,
     * and like any value other than 0 or 1 it loads nothing.
     */
    private void loadWebView() {
        CookieManager.getInstance()
                .removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                    }
                });
        // Clearing authToken lets getCookie look for a new token, since it returns early while one
        // is set.
        authToken = uId = "";
        Intent intent = getIntent();
        int type = -1;
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
        }
        if (isOnline()) {
            // 0 opens the sign-in page, 1 the sign-up page
            if (type == 0) {
                webView.loadUrl(loginUrl);
            } else if (type == 1) {
                String signUpUrl = getSignUpUrl();
                webView.loadUrl(signUpUrl);
            }
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the codes in order by substring. The first match shows its alert, tagged with a short
     * error name for analytics, and returns true so onPageFinished restarts the flow.
     */
    private boolean checkForErrors(String url) {
        if (url.contains("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")) {
            showAlert("Login Failed. Delete unwanted authtokens from Vendor Accounts and login", "AuthTokenExceed");
            return true;
        } else if (url.contains("INVALID_API_AUTHTOKEN_SCOPE")) {
            showAlert("Login Failed. Invalid Scope.", "InvalidScope");
            return true;
        }else if (url.contains("SERVICE_NOT_CONFIGURED")) {
            showAlert("Login Failed. This service is not configured for your account.", "ServiceNotConfigured");
            return true;
        }else if (url.contains("SERVER_ERROR")) {
            showAlert("Login Failed. Server Error.", "ServerError");
            return true;
        }
        return false;
    }

    /**
     * Reads the asset fileName + ".js" and returns its second line, discarding the first. It
     * returns null if the file has only one line or cannot be opened.
     */
    private String readStyleFile(String fileName){
        String loginFileContent = null;
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    getAssets().open(fileName + ".js"), "UTF-8"));
            loginFileContent = rd.readLine();
            loginFileContent = rd.readLine();
            rd.close();
        } catch ( IOException e) {
            e.printStackTrace();
        }
        return loginFileContent;
    }

    /**
     * Cookies for the current URL are merged with those for the accounts sign-in URL. If the token
     * cookie and platformDomain are both present, the token is kept and the user lookup starts;
     * otherwise the overlay is hidden after a short delay.
     */
    private void getCookie(String url) {
        if (!TextUtils.isEmpty(authToken)) {
            return;
        }
        HashMap<String, String> cookieMap = getCookieDetails(CookieManager.getInstance()
                .getCookie(url));
        // Default domain, replaced when the page sets a dcl_bd cookie.
        baseDomain = "vendor.example";
        HashMap<String, String> loginInfo = new HashMap<>();
        if (cookieMap != null) {
            if (cookieMap.containsKey("dcl_bd")) {
                baseDomain = cookieMap.get("dcl_bd");
            }
            // Uses the second dot-separated label of baseDomain; for example "vendor.example"
            // gives "example" as the host suffix.
            String signinUrl = String.format("https://accounts.vendorportal.%s/accounts/signin.ac ", baseDomain.split("[.]")[1]);
            HashMap<String, String> loginCookieMap = getCookieDetails(CookieManager.getInstance()
                    .getCookie(signinUrl));
            loginInfo.putAll(loginCookieMap);
            // Added after the sign-in cookies, so on a duplicate name the current page's value
            // wins.
            loginInfo.putAll(cookieMap);
        }

        Uri parsedUrl = Uri.parse(url);
        String urlHost = parsedUrl.getHost();
        boolean isHttps = "https".equalsIgnoreCase(parsedUrl.getScheme());
        if (isHttps && urlHost != null && urlHost.toLowerCase().endsWith(".vendorplatform.example")) {
            String[] splitStr = urlHost.split("\\.");
            Log.d("shouldOverrideUrlLoadin", "splitStr :: " + splitStr.length);
            platformDomain = "https://" + splitStr[0];
            Log.d("shouldOverrideUrlLoadin", "platformDomain :: " + platformDomain);
        }
        if (isHttps && urlHost != null && urlHost.toLowerCase().endsWith(".vendorplatform-eu.example")) {
            String[] splitStr = urlHost.split("\\.");
            platformDomain = "https://" + splitStr[0];
            Log.d("shouldOverrideUrlLoadin", "platformDomain :: " + platformDomain);
        }
        if (loginInfo != null && loginInfo.containsKey("clientnativeauthtoken") && !TextUtils.isEmpty(platformDomain)) {
            authToken = loginInfo.get("clientnativeauthtoken");
            Log.d("shouldOverrideUrlLoadin", "authToken received");
            if(!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(platformDomain)) {
                getUserDetails(authToken, platformDomain, baseDomain);
            }
            // The login is recorded in analytics as soon as the token is found, before the user
            // lookup and the SDK login have finished.
            AccountsMetrics.logEvent(this, accountOptions.getGoogleAnalyticsKey(), this.getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"), "Success");
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            };
            // A one-second delay before hiding the overlay keeps it from flickering between quick
            // redirects.
            mainHandler.postDelayed(myRunnable, 1000L);
        }
    }

    /**
     * First network step after the token is found; success passes the user id and email on to
     * sendUserDetailsToProxy. On failure only the overlay is hidden; authToken stays set, so
     * getCookie will not retry until loadWebView clears it.
     */
    private void getUserDetails(String authToken, String platformDomain, String baseDomain) {
        CardScanSyncSDK instance = CardScanSyncSDK.Companion.getInstance(this);
        instance.getCRMPlatformUserInfo(authToken, platformDomain, baseDomain, new APIResponseListener() {
            @Override
            public void onSuccess(APIResponse response) {
                sendUserDetailsToProxy(response.getZuid(), authToken, response.getEmail(), baseDomain);
            }

            @Override
            public void onFailure(int i, String s) {
                hideLoading();
            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesToDownload, boolean done) {

            }
        });
    }

    /**
     * platformDomain comes from the field, not a parameter. On success the returned unique id and
     * the email are saved under the "crmplatform" key before logInListener receives loginHandler
     * to finish the login.
     */
    private void sendUserDetailsToProxy(String zohoUserId, String authToken, String email, String baseDomain) {

        CardScanSyncSDK instance = CardScanSyncSDK.Companion.getInstance(this);
        instance.loginCRMPlatform(authToken, zohoUserId,  email, platformDomain, baseDomain, new APILoginResponseListener() {
            @Override
            public void onSuccess(APILoginResponse response) {
                PrefUtil.saveUniqueToken(CRMPlatformAccountActivity.this, response.getUniqueId(), "crmplatform");
                PrefUtil.saveUserEmail(CRMPlatformAccountActivity.this, email, "crmplatform");
                logInListener.onLogIn(response.getUniqueId(), zohoUserId, loginHandler, CRMPlatformAccountActivity.this);
            }

            @Override
            public void onFailure(int i, String s) {
                hideLoading();
            }

            @Override
            public void onProgress(long bytesDownloaded, long bytesToDownload, boolean done) {

            }
        });


    }

    /**
     * Parses a cookie header such as "a=1; b=2" into {a=1, b=2}. Entries that do not split into
     * exactly two parts, such as "k=a=b", are skipped. Null input gives an empty map.
     */
    private HashMap<String, String> getCookieDetails(String cookieVal) {
        HashMap<String, String> cookieMap = new HashMap<>();
        if (cookieVal != null) {
            String[] cookieDetails = cookieVal.split(";");
            for (String cd : cookieDetails) {
                String[] cookieDetailsVal = cd.split("=");
                if (cookieDetailsVal.length == 2) {
                    cookieMap.put(cookieDetailsVal[0].trim(), cookieDetailsVal[1].trim());
                }
            }
        }
        return cookieMap;
    }

    private void executeJavaScript(String jsFunction) {
        webView.evaluateJavascript(jsFunction, null);
    }

    /**
     * Fixed sign-in page; it is loaded for type 0 and whenever Back leaves the gappsDiv view.
     */
    private String getLoginUrl() {
        return "https://platform.vendor.example/console/showmobilesignin";
    }

    /**
     * Mode 0, 1 or 2 picks the accounts host. The login URL carries scope, app name, hide flags,
     * and hide_gsignup, which is "true" when signing in through other services is allowed. The
     * whole URL, with "&source=signup" appended, is encoded so it travels as the single serviceurl
     * value.
     */
    private String getSignUpUrl() {
        String uri = null;
        String serviceUri = null;
        switch (accountOptions.getMode()) {
            case 0:
                serviceUri = String.format("https://accounts.csez.vendorcorp.example/login" +
                        "?scopes=%s" +
                        "&appname=%s" +
                        "&hide_fp=true" +
                        "&hide_remember=true" +
                        "&hide_gsignup=%s", accountOptions.getScope(), getIntent().getStringExtra("appName"), accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                uri = "https://accounts.csez.vendorcorp.example/accounts/register?&serviceurl=";
                break;
            case 1:
                serviceUri = String.format("https://accounts.localvendor.example/login" +
                        "?scopes=%s" +
                        "&appname=%s" +
                        "&hide_fp=true" +
                        "&hide_remember=true" +
                        "&hide_gsignup=%s", accountOptions.getScope(), getIntent().getStringExtra("appName"), accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                uri = "https://accounts.localvendor.example/accounts/register?&serviceurl=";
                break;
            case 2:
                serviceUri = String.format("https://accounts.vendor.example/login" +
                        "?scopes=%s" +
                        "&appname=%s" +
                        "&hide_fp=true" +
                        "&hide_remember=true" +
                        "&hide_gsignup=%s", accountOptions.getScope(), getIntent().getStringExtra("appName"), accountOptions.isShowSignInViaOtherServices() ? "true" : "false");
                uri = "https://accounts.vendor.example/accounts/register?&serviceurl=";
                break;
            default:
                break;
        }
        String serviceURLEncoded = serviceUri + "&source=signup";
        serviceURLEncoded = Uri.encode(serviceURLEncoded);
        uri = uri + serviceURLEncoded;
        return uri;
    }

    /**
     * A null message keeps the caption already shown.
     */
    private void showLoading(String msg) {
        if (msg != null) {
            loadingCaption.setText(msg);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * setCancelable(false) blocks Back and outside taps, so only OK closes the alert. OK cancels
     * the dialog, which also triggers the cancel listener; both paths clear the flag.
     */
    private void showAlert(String message, final String error) {
        if (!errorAlertShown) {
            errorAlertShown = true;
            AccountsMetrics.logEvent(this, accountOptions.getGoogleAnalyticsKey(), this.getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"), error);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            errorAlertShown = false;
                            dialog.cancel();
                        }
                    });
            builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    errorAlertShown = false;
                }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Has the public void (View) signature that an XML onClick handler needs. It hides both error
     * views, then reloads if online or shows the no-network view again.
     */
    public void tryAgainHandler(View view) {
        noNetworkView.setVisibility(View.GONE);
        fofView.setVisibility(View.GONE);
        if (isOnline()) {
            loadWebView();
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
