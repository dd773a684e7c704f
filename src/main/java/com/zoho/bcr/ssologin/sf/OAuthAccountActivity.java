package com.zoho.bcr.ssologin.sf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.BaseActivity;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.AccountsMetrics;
import com.zoho.bcr.ssologin.utils.HTTPAsyncTask;
import com.zoho.bcr.ssologin.utils.LogInListener;
import com.zoho.bcr.ssologin.utils.PrefUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APILoginResponseListener;
import com.zoho.cardscanner.sync.api.models.APILoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthAccountActivity extends BaseActivity {
    /**
     * Static, so the caller must set it before starting this activity; the SDK success callback
     * calls it with no null check.
     */
    public static LogInListener logInListener;
    private WebView webView;

    private FrameLayout errorView;
    private View loadingView, noNetWorkView;

    private String uName;
    private AccountOptions accountOptions;
    /**
     * Passed to logInListener; it sets a result and finishes only when a non-empty Salesforce
     * unique token is saved, otherwise the activity stays open.
     */
    private AccountUtil.LoginHandler loginHandler = new AccountUtil.LoginHandler() {
        @Override
        public void onSuccess(String result) {
            if (!TextUtils.isEmpty(PrefUtil.getUniqueToken(OAuthAccountActivity.this, "salesforce"))) {
                Intent intent = new Intent();
                intent.putExtra("authToken", PrefUtil.getUniqueToken(OAuthAccountActivity.this));
                intent.putExtra("uid", PrefUtil.getUserId(OAuthAccountActivity.this, "salesforce"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The localhost redirect and inline data pages keep the loader showing, since the
            // token exchange handles the redirect instead of displaying it.
            if (url.contains("http://localhost") || url.contains("data:text/html"))
                setUI(UI.LOADER);
            else
                setUI(UI.WEBVIEW);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Checked on every page start, so losing the connection mid-flow switches to the
            // no-network view.
            if (!isOnline())
                setUI(UI.NO_NETWORK);
            else
                setUI(UI.LOADER);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isOnline()) {
                setUI(UI.NO_NETWORK);
                // Returning false lets the WebView attempt the URL itself.
                return false;
            } else {
                setUI(UI.LOADER);
                if (isRedirectUri(url)) {
                    String[] code = url.split("code=");
                    // Bound to the main looper so the callback can update views; HTTPAsyncTask's
                    // reply is read from the "response" key of the message data.
                    Handler customHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Question marks are stripped from the body before it is parsed as
                            // JSON.
                            String response = msg.getData().getString("response").replace("?", "");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String userInfoUrl = jsonObject.getString("id");
                                String refreshToken = jsonObject.getString("refresh_token");
                                String accessToken = jsonObject.getString("access_token");
                                String instUrl = jsonObject.getString("instance_url");
                                // Tokens are saved before the user-info request, so they remain
                                // stored even if a later step fails.
                                PrefUtil.saveAuthToken(OAuthAccountActivity.this, accessToken, "salesforce");
                                PrefUtil.saveRefreshToken(OAuthAccountActivity.this, refreshToken, "salesforce");
                                getUserDetails(userInfoUrl, accessToken, refreshToken, instUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(OAuthAccountActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                // A missing key or a body that is not JSON shows the error view
                                // instead of continuing.
                                setUI(UI.ERROR_VIEW);
                            }
                        }
                    };
                    // redirect_uri must match the value sent on the authorize request, or the
                    // token endpoint rejects the code.
                    String url1 = String.format("https://login.salesforce.com/services/oauth2/token?grant_type=authorization_code&code=%s&client_id=YOUR_SALESFORCE_CLIENT_ID&client_secret=%s&redirect_uri=http://localhost", code[1], "YOUR_SALESFORCE_CLIENT_SECRET");
                    HTTPAsyncTask getAuthToken = new HTTPAsyncTask(url1, "POST", "", false, customHandler);
                    getAuthToken.execute();
                    // The exchange runs in the background while the WebView goes on to the
                    // localhost URL, whose page-finish keeps the loader visible.
                    return false;
                } else {
                    // Loaded here and true returned so the WebView does not also load the same URL
                    // itself.
                    view.loadUrl(url);
                    return true;
                }
            }
        }
    };

    private static boolean isRedirectUri(String url) {
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme()) && "localhost".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Second step: reads the user profile from the "id" URL returned by the token exchange, then
     * passes everything to the SDK login.
     */
    private void getUserDetails(String userInfoUrl, String accessToken, String refreshToken, String instUrl) {
        Handler userDetailHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("Login", msg.getData().getString("response"));
                try {
                    JSONObject jsonObject = new JSONObject(msg.getData().getString("response"));
                    String email = jsonObject.getString("email");
                    uName = jsonObject.getString("username");
                    String userId = jsonObject.getString("user_id");
                    PrefUtil.saveUserEmail(OAuthAccountActivity.this, email, "salesforce");
                    // The username, not the user_id value, is saved as the Salesforce user id that
                    // loginHandler returns as "uid"; user_id goes only to the SDK login.
                    PrefUtil.saveUserId(OAuthAccountActivity.this, uName, "salesforce");
                    PrefUtil.saveUserName(OAuthAccountActivity.this, uName, "salesforce");
                    sendUserDetailToProxy(accessToken, refreshToken, instUrl, userId, uName, email);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OAuthAccountActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    setUI(UI.ERROR_VIEW);
                }
            }
        };
        // The access token travels as the oauth_token query parameter, so the request needs no
        // authorization header.
        String ur = userInfoUrl + "?oauth_token=" + accessToken + "&Callback=http://localhost";
        HTTPAsyncTask userInfo = new HTTPAsyncTask(ur, "GET", "", false, userDetailHandler);
        userInfo.execute();
    }

    private void sendUserDetailToProxy(String accessToken, String refreshToken, String instUrl, String userId, final String uName, final String email) {
        // Third step: the SDK login returns the unique id that loginHandler checks before
        // finishing.
        CardScanSyncSDK.Companion.getInstance(this).loginSalesforce(accessToken, refreshToken, email, instUrl, userId, new APILoginResponseListener() {
            @Override
            public void onFailure(int i, String s) {
                // Only a toast is shown on failure; the view is not changed, so the loader stays
                // visible.
                Toast.makeText(OAuthAccountActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }

            @Override
            public void onSuccess(APILoginResponse response) {
                String responseS = response.getUniqueId();
                // Saving this first lets loginHandler's non-empty check pass when logInListener
                // later reports success.
                PrefUtil.saveUniqueToken(OAuthAccountActivity.this, responseS, "salesforce");
                AccountsMetrics.logEvent(OAuthAccountActivity.this, accountOptions.getGoogleAnalyticsKey(), getClass().getName(), "USER_LOGGED_IN", "salesforce", "Success");
                logInListener.onLogIn(responseS, uName, loginHandler, OAuthAccountActivity.this);
                // Both onLogIn overloads are called, each with the same loginHandler.
                logInListener.onLogIn(responseS, uName, "", "", false, loginHandler, OAuthAccountActivity.this);
            }
        });
    }

    /**
     * The four screen states; setUI keeps exactly one of the matching views visible.
     */
    enum UI {
        WEBVIEW, LOADER, NO_NETWORK, ERROR_VIEW
    }

    private void setUI(UI ui) {
        switch (ui) {
            case LOADER:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                noNetWorkView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case WEBVIEW:
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noNetWorkView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case NO_NETWORK:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetWorkView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case ERROR_VIEW:
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noNetWorkView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network; a network that is still
        // connecting counts as online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_activity_layout);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        loadingView = findViewById(R.id.loadingView);
        noNetWorkView = findViewById(R.id.no_network_view);
        errorView = (FrameLayout) findViewById(R.id.error_view);
        // The caller must supply AccountOptions as the "options" extra; if it is missing, the next
        // line throws.
        accountOptions = (AccountOptions) getIntent().getSerializableExtra("options");
        // Only the "salesforce" service starts the login; any other value leaves the WebView
        // empty.
        if (accountOptions.getService().equals("salesforce")) {
            CookieManager cookieManager = CookieManager.getInstance();
            // The authorize page loads only after cookies are cleared, so an earlier Salesforce
            // session is not reused and the sign-in form appears.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    webView.loadUrl("https://login.salesforce.com/services/oauth2/authorize?client_id=YOUR_SALESFORCE_CLIENT_ID&scope=api refresh_token&redirect_uri=http://localhost&display = touch&type = web_server&response_type=code");
                }
            });
            Window window = getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // change the color
            window.setStatusBarColor(getResources().getColor(R.color.sales_force_color));
        }
    }
}
