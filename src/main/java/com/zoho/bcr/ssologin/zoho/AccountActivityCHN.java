/*
 * Hosts a sign-in and sign-up web page in a WebView and turns a successful login into stored
 * credentials and an activity result. Each finished page is first checked for error codes in its
 * URL; otherwise its cookies are scanned for an auth token, a user ticket and data-centre values.
 * The token is then sent through the sync SDK to fetch the user's email, and again to obtain a
 * unique id. That id reaches the static logInListener together with loginHandler, whose onSuccess
 * stores everything and finishes. Injected page scripts restyle the login and register pages, and
 * a JavaScript bridge reports one page element's style back.
 */
package com.zoho.bcr.ssologin.zoho;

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

public class AccountActivityCHN extends BaseActivity {


    private WebView webView;
    private LinearLayout loadingView;
    /**
     * Set when a /login page starts loading, so the next finished page gets the login script even
     * if a redirect gives it a URL without /login; it is cleared as soon as the script is
     * injected.
     */
    private boolean forceInjectLoginScript = false;
    private LinearLayout noNetworkView, fofView;
    private String loginUrl ;
    private FrameLayout errorView;
    private String authToken;
    private AccountUtil loginUtil;
    private String uId;
    private String userId;
    /**
     * dclPfx holds the dcl_pfx cookie value with a trailing dash, so a cookie of dcl_pfx=us
     * becomes "us-"; dclBd holds the dcl_bd cookie as read.
     */
    private String dclPfx, dclBd;
    private Boolean isPfx = false;
    private AccountOptions accountOptions;

    /**
     * Static, so it must be assigned before any activity instance reaches the proxy-login success
     * callback, which calls it without a null check.
     */
    public static LogInListener logInListener;
    /**
     * Handed to logInListener; its onSuccess runs only when a token was captured, returns token,
     * uid and prefix as RESULT_OK, persists them with the service name and closes the activity.
     */
    private AccountUtil.LoginHandler loginHandler = new AccountUtil.LoginHandler() {
        @Override
        public void onSuccess( String responseUserId) {
            if(!TextUtils.isEmpty(authToken)) {
                Intent result = new Intent();
                result.putExtra("authToken", authToken);
                result.putExtra("uid", responseUserId);
                result.putExtra("urlPrefix", dclPfx);
                setResult(RESULT_OK, result);
                loginUtil.storeLoginCredentials(authToken, responseUserId, dclPfx, dclBd,isPfx, accountOptions.getService());
                finish();
            }
        }
    };

    private TextView loadingCaption;
    /**
     * When false, one onPageStarted call skips the loading overlay and sets it back to true.
     */
    private boolean canShowLoading = true;
    private boolean onGapps = false;
    /**
     * Guards showAlert so only one error dialog is open at a time; the dialog's cancel path clears
     * it.
     */
    private boolean errorAlertShown = false;

    /**
     * Tests the URL for four error codes in a fixed order, so only the first match raises an
     * alert; returns true when any matched, and the caller then reloads the start page.
     */
    private boolean checkForErrors(String url){
        boolean result = false;
        if(url.contains("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")) {
            showAlert("Login Failed. Delete unwanted authtokens from Zoho Accounts and login","AuthTokenExceed");
            result = true;
        }else if(url.contains("INVALID_API_AUTHTOKEN_SCOPE")) {
            showAlert("Login Failed. Invalid Scope.","InvalidScope");
            result = true;
        }else if(url.contains("SERVICE_NOT_CONFIGURED")) {
            showAlert("Login Failed. This service is not configured for your account.","ServiceNotConfigured");
            result = true;
        }else if(url.contains("SERVER_ERROR")) {
            showAlert("Login Failed. Server Error.","ServerError");
            result = true;
        }
        return result;
    }

    private void executeJavaScript(String javaScript){
        webView.evaluateJavascript(javaScript, null);
    }

    /**
     * Returns at once when a token is already held, so only the first page that carries the auth
     * cookie starts the user-detail request; loadWebView resets the token to allow a new capture.
     */
    private void getCookie(String url) {
        if(!TextUtils.isEmpty(authToken)) return;
        String cookies = CookieManager.getInstance().getCookie(url);
        String ticket = "";
        // In mode 2 the user-ticket cookie name depends on whether the URL contains "eu-"; every
        // other mode uses the local ticket name.
        if(accountOptions.getMode() == 2) {
            if(url.contains("eu-" )){
                ticket =  "IAMEU1AGENTTICKET_un";
            }else{
                ticket = "IAMAGENTTICKET_un";
            }
        }else {
            ticket = "LOCALZOHOIAMAGENTTICKET_un";
        }
        // Each cookie pair is split on "=" and its name trimmed and compared without case, so "
        // IAMAUTHTOKEN=abc" yields the token "abc".
        if(cookies!=null && cookies.contains("IAMAUTHTOKEN")) {
            String[] eachCookie = cookies.split(";");
            for (String item : eachCookie) {
                if(item.split("=")[0].trim().equalsIgnoreCase("IAMAUTHTOKEN")) {
                    authToken = item.split("=", -1)[1];
                }
                else if(item.split("=")[0].trim().equalsIgnoreCase(ticket)) {
                    uId = item.split("=", -1)[1];
                }
                else if(item.split("=")[0].trim().equalsIgnoreCase("dcl_pfx")) {
                    dclPfx = item.split("=", -1)[1] + "-";
                }else if(item.split("=")[0].trim().equalsIgnoreCase("dcl_bd")) {
                    dclBd = item.split("=", -1)[1];
                } else if(item.split("=")[0].trim().equalsIgnoreCase("is_pfx")) {
                    isPfx = item.split("=", -1)[1].equalsIgnoreCase("true");
                }
            }
            
            // The ticket value can arrive wrapped in double quotes, which are stripped here.
            if(uId.contains("\"")) uId = uId.replaceAll("\"", "");
            getUserDetails(authToken);
            AccountsMetrics.logEvent(this, accountOptions.getGoogleAnalyticsKey(), this.getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"),"Success");
        }
        else {
            // With no auth cookie yet, the loading overlay is hidden after one second so the user
            // can interact with the page.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 1000);
        }
    }

    /**
     * Builds the login URL only for mode 2, with a fixed scope and the appName intent extra; for
     * any other mode it returns null.
     */
    private String getLoginUrl() {
        String url = null;
        switch (accountOptions.getMode()) {
            case 2 : url =  "https://accounts.zoho.com.cn/login?scopes=" + "ZohoCRM/crmapi" + "&appname="+getIntent().getStringExtra("appName")+"&hide_fp=true&hide_signup=true&hide_remember=true&hide_gsignup="+"true"; break;
        }
        return url;
    }

    /**
     * Starts an asynchronous user-info request and stores the token on the activity right after
     * the request is queued, before any callback runs.
     */
    private void getUserDetails(String authToken)
    {
        CardScanSyncSDK.Companion.getInstance(this).getBaihuiUserInfo(authToken, new APIResponseListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                userId = apiResponse.getEmail();
                // The email is saved as email, user id and user name under the same key, then
                // passed with the returned zuid to the proxy login.
                PrefUtil.saveUserEmail(AccountActivityCHN.this,apiResponse.getEmail(), "chinazoho");
                PrefUtil.saveUserId(AccountActivityCHN.this,apiResponse.getEmail(), "chinazoho");
                PrefUtil.saveUserName(AccountActivityCHN.this,apiResponse.getEmail(), "chinazoho");
                sendUserDetailsToProxy(apiResponse.getZuid(), authToken,apiResponse.getEmail());
            }

            @Override
            public void onFailure(int i, String s) {
                // An empty failure message produces a generic alert; otherwise the server message
                // serves as both the dialog text and the metrics result label.
                if(TextUtils.isEmpty(s))
                {
                    showAlert("Something went wrong", "error");
                    return;
                }

                showAlert(s, s);
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }
        });
        this.authToken = authToken;
    }

    /**
     * Builds the login URL for the current mode, appends "&source=signup" and percent-encodes the
     * whole thing as the register page's serviceurl, so after registering the browser returns to a
     * login URL marked as coming from sign-up.
     */
    private String getSignUpUrl() {
        String url = null;
        String signUpURL = null;
        switch (accountOptions.getMode()) {
            case 0 :
                url =  "https://signin.corp-dev.example/login?scopes=" + accountOptions.getScope() + "&appname="+getIntent().getStringExtra("appName")+"&hide_fp=true&hide_remember=true&hide_gsignup="+ accountOptions.isShowSignInViaOtherServices();
                signUpURL = "https://signin.corp-dev.example/accounts/register?&serviceurl=";
                break;
            case 1 :
                url =  "https://signin.staging.example/login?scopes=" + accountOptions.getScope() +  "&appname="+getIntent().getStringExtra("appName")+"&hide_fp=true&hide_remember=true&hide_gsignup="+ accountOptions.isShowSignInViaOtherServices();
                signUpURL = "https://signin.staging.example/accounts/register?&serviceurl=";
                break;
            case 2 :
                url =  "https://accounts.zoho.com.cn/login?scopes=" + "ZohoCRM/crmapi" + "&appname="+getIntent().getStringExtra("appName")+"&hide_fp=true&hide_signup=true&hide_remember=true&hide_gsignup="+ "true";
                signUpURL = "https://accounts.zoho.com/accounts/register?&serviceurl=";
                break;
        }
        return signUpURL + Uri.encode(url+"&source=signup");
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Plays the slide-to-bottom exit animation after the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    /**
     * Counts a network that is connecting as online; no active network means offline.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


    /**
     * Load web view
     */
    private void loadWebView() {
        // Clears every cookie so a token from an earlier session cannot be read by getCookie; the
        // callback does nothing because the result is not needed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
        this.uId = "";
        this.authToken = "";
        int type = -1;
        Intent intent = getIntent();
        if (intent != null) {
            // The "type" extra picks the page: 0 loads the login URL, 1 the sign-up URL, and any
            // other value, including a missing extra, loads nothing.
            type = intent.getIntExtra("type", -1);
        }
        // Load the sign-in (0) or sign-up (1) page
        if(isOnline()) {
            if (type == 0) {
                webView.loadUrl(loginUrl);
            }else if (type == 1) {
                    webView.loadUrl(getSignUpUrl());
            }
        }else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the asset named fileName plus ".js"; if the asset is missing the IOException is
     * printed and null is returned, and an asset with a single line also gives null.
     */
    private String readStyleFile(String fileName) {
        String script = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName + ".js"), "UTF-8"));
            // The script is taken from the second line of the asset
            script = br.readLine();
            script = br.readLine();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return script;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and title feature are set before setContentView, since window features must be
        // requested before content is added.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phones are locked to portrait; large and extra-large screens follow the sensor within
        // landscape.
        if (!isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_login);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        loginUtil = new AccountUtil(this);
        // The options extra must be present: getLoginUrl, getCookie, showAlert and the page
        // handlers all read it without a null check.
        accountOptions = (AccountOptions)getIntent().getSerializableExtra("options");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sets the sign-up block's top margin: a 1920-pixel-high phone gives 1920/9 = 213 px,
        // while a tablet of the same height gives 1920/12 = 160 px.
        int height = metrics.heightPixels/9;

        if (isTablet()) {
            height = metrics.heightPixels/12;
        }

        errorView = (FrameLayout) findViewById(R.id.error_view);
        webView = (WebView) findViewById(R.id.webview);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        noNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        fofView = (LinearLayout) findViewById(R.id.fof_view);
        ((Button)findViewById(R.id.try_again_button)).setTypeface(font);
        this.loadingCaption = ((TextView)findViewById(R.id.loading_caption));
        this.loadingCaption.setTypeface(font);
        // JavaScript is required for evaluateJavascript and the injected style scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Third-party cookies are accepted so the auth cookies set during login are kept for the
        // WebView and can be read back in getCookie.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // The login URL is computed once here, whereas the sign-up redirect in
        // shouldOverrideUrlLoading rebuilds it each time.
        this.loginUrl  = getLoginUrl();
        String loginScript = readStyleFile("login_style");
        String registerScript = readStyleFile("register_style");
        final int finalHeight = height;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Register pages get the register script; login pages, or any page finished right
                // after a /login start, get the login script and focus is taken off the login id
                // field.
                if(url.contains("/register")) {
                    executeJavaScript(registerScript);

                }else if(url.contains("/login") || forceInjectLoginScript) {
                    forceInjectLoginScript = false;
                    executeJavaScript(loginScript);
                    executeJavaScript("document.getElementById(\"lid\").blur()");
                    // When sign-in via other services is enabled, separators 1 to 5 and the OpenID
                    // container are hidden and the sign-up block gets a fixed 30 px margin;
                    // otherwise the computed finalHeight is used as its margin.
                    if(accountOptions.isShowSignInViaOtherServices()) {
                        executeJavaScript("document.getElementsByClassName('separator')[5].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[4].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[3].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[2].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('separator')[1].style.display='none';");
                        executeJavaScript("document.getElementsByClassName('openidcontainer')[0].style.display = 'none';");
                        executeJavaScript("document.getElementById('opensignin').style.display = 'none';");
                        executeJavaScript("document.getElementById('opensignin').style.marginTop = '100px';");
                        executeJavaScript("document.getElementById('signupdiv').style.marginTop = '30px';");
                    }else {
                        executeJavaScript("document.getElementById('mobilefooter').style.marginTop = \"20px\";");
                        executeJavaScript("document.getElementById('signupdiv').style.marginTop = \""+finalHeight+"px\";");
                        executeJavaScript("document.getElementsByClassName('openidcontainer')[0].style.display = 'none';");
                    }
                }

                // An error URL stops the page and restarts from a cleared state; only URLs without
                // an error code are searched for cookies.
                if(checkForErrors(url)) {
                    view.stopLoading();
                    loadWebView();
                }else {
                    getCookie(url);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A /login start also sets forceInjectLoginScript so the matching onPageFinished
                // injects the login script.
                if(!canShowLoading) {
                    canShowLoading = true;
                } else if(url.contains("/register")) {
                    showLoading("Sign up");
                } else if(url.contains("/login")) {
                    showLoading("Sign In");
                    forceInjectLoginScript = true;
                }else {
                    showLoading("Loading...");
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                fofView.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returns true only for the two redirects handled here; every other URL is left to the
            // WebView after its cookies are checked.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if(isOnline()) {
                    // A register link not pointing at login is swapped for the app's own sign-up
                    // URL; that URL still contains "login" inside its encoded service URL, so it
                    // is not intercepted again.
                    if(url.contains("/register") && !url.contains("login")) {
                        view.loadUrl(getSignUpUrl());
                        return true;
                    }
                    else if(url.contains("/login") && !url.contains("/register") && url.contains("source=signup")){
                        AccountsMetrics.logEvent(AccountActivityCHN.this, accountOptions.getGoogleAnalyticsKey(), AccountActivityCHN.this.getClass().getName(), "USER_SIGNED_UP", getIntent().getStringExtra("appName"),"Success");
                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {
                                view.loadUrl(getLoginUrl());
                            }
                        });
                        return true;
                    }else{
                        getCookie(url);
                    }
                    }else {
                    noNetworkView.setVisibility(View.VISIBLE) ;
                }

                return false;
            }
        });
        // Exposed to page scripts under the name "android"; only onData carries the WebView
        // JavaScriptInterface annotation, so only it can be called from the page.
        webView.addJavascriptInterface(new JavascriptInterface() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return null;
            }

            @SuppressWarnings("unused")
            @android.webkit.JavascriptInterface
            public void onData(String data) {
                // onGapps is true unless the element's style text is exactly "display: none;", so
                // "display: block;" gives true.
                onGapps =  !(data.trim().equals("display: none;"));
            }
        }, "android");

        loadWebView();
    }


    /**
     * Hides both error views before retrying, then shows the no-network view again if still
     * offline.
     */
    public void tryAgainHandler(View view){
        noNetworkView.setVisibility(View.GONE);
        fofView.setVisibility(View.GONE);
        if(isOnline()) {
            loadWebView();
        }else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Trades token, zuid and email for a unique id, saves it and the URL prefix, then hands them
     * with loginHandler to logInListener, through the two onLogIn overloads in turn.
     */
    private void sendUserDetailsToProxy(String zuid,String token,String userName)
    {
        CardScanSyncSDK.Companion.getInstance(this).loginBaihui(token,zuid,userName, new APILoginResponseListener() {
            @Override
            public void onSuccess(APILoginResponse apiLoginResponse) {
                String uniqueToken = apiLoginResponse.getUniqueId();
                PrefUtil.saveUniqueToken(AccountActivityCHN.this,uniqueToken);
                PrefUtil.saveUrlPrefix(AccountActivityCHN.this,dclPfx);
                logInListener.onLogIn(uniqueToken, userId,loginHandler, AccountActivityCHN.this);
                logInListener.onLogIn(uniqueToken, userId, dclPfx, dclBd,isPfx, loginHandler, AccountActivityCHN.this);
            }

            @Override
            public void onFailure(int i, String s) {
                if(TextUtils.isEmpty(s))
                {
                    showAlert("Something went wrong", "error");
                    return;
                }

                showAlert(s, s);
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }
        });

    }

    /**
     * Reads the size bits of screenLayout: value 4 is extra-large and SCREENLAYOUT_SIZE_LARGE is
     * large; normal and small screens count as phones.
     */
    public boolean isTablet() {
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Logs the login event with result as its outcome label, then shows a dialog that only the OK
     * button can dismiss.
     */
    private void showAlert(String msg, String result) {
        if(!errorAlertShown) {
            errorAlertShown = true;
            AccountsMetrics.logEvent(this, accountOptions.getGoogleAnalyticsKey(), this.getClass().getName(), "USER_LOGGED_IN", getIntent().getStringExtra("appName"),result);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Cancelling the dialog also fires the cancel listener, which resets
                            // the same flag.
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
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * A null caption keeps the previous caption text.
     */
    private void showLoading(String caption) {
        if(caption != null) {
            loadingCaption.setText(caption);
        }

        loadingView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        // Asks the page to report its gappsDiv style through the bridge, then waits 100 ms before
        // deciding.
        executeJavaScript("android.onData(document.getElementById('gappsDiv').style.cssText)");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // A visible error view closes the activity as cancelled; otherwise web history is
                // walked back first, and only with no history left does the activity finish with
                // RESULT_CANCELED.
                if(errorView.getVisibility()==View.VISIBLE) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Intent result = new Intent();
                    setResult(RESULT_CANCELED, result);
                    finish();
                }
            }
        }, 100);
    }
}
