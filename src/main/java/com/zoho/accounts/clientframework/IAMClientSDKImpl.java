/*
 * Keeps the login state for the whole process: one instance from getInstance, plus static fields
 * for the current portal user, the pending login state value, the token callback and a cached
 * special-case portal and scope. A browser login starts in presentLoginScreen, which generates
 * keys when no public key is stored and opens the login URL. handleRedirection then checks the
 * returned state, decrypts the client credentials and exchanges the code on a background task. An
 * existing auth token can instead be exchanged through getOAuthTokenFromAuthToken, which ends in
 * setOAuthTokenFromAuthToken. Both paths store the user and token through DBHelper and report to
 * an IAMTokenCallback, and revoke and clearAll remove them again.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

class IAMClientSDKImpl extends IAMClientSDK {

    /**
     * The activity registered through setChromeTabActivity; handleRedirection finishes it when the
     * redirect arrives.
     */
    private static ChromeTabActivity chromeTabActivity;
    private static OkHttpClient httpClient;
    /**
     * The one shared instance. The setters and getters for client ID, secret, portal ID, scopes
     * and service name read and write this object rather than this.
     */
    private static IAMClientSDKImpl mInstance = null;
    /**
     * The signed-in user held in memory. It is loaded from DBHelper in the constructor and in
     * init, replaced when a login stores a user, and set to null by clearAll.
     */
    private static PortalUser portalUser;
    /**
     * Portal and scope set before a scope-enhancement redirect; handleRedirection consumes both
     * and then resets them to null.
     */
    private static String specialCasePortalID;
    private static String specialCaseScope;
    /**
     * Set by presentLoginScreen and read by handleRedirection and fetchOauthAndLogin to report
     * login progress and results.
     */
    private static IAMTokenCallback tokenCallback;
    /**
     * The random state sent with the login URL. handleRedirection accepts a code only when the
     * redirect's state equals this value, so a newer call to presentLoginScreen or
     * getInternalIAMAuthUrl replaces the value an older login would need.
     */
    private static String loginState;

    private String accountsPortalBaseUrl;
    private String clientID;
    private String clientSecret;
    private Context mContext;
    private String portalID;
    private String redirUrl;
    private String scopes;
    private String serviceName;

    /**
     * Private, so instances come only from getInstance. It opens the database helper with the
     * given context and loads the cached portal user.
     */
    private IAMClientSDKImpl(Context context) {
        mContext = context;
        DBHelper.getInstance(context);
        portalUser = DBHelper.getInstance(context).getPortalUser(portalID);
    }

    static Context getContext(IAMClientSDKImpl instance) {
        return instance.mContext;
    }

    /**
     * Builds the query for exchanging an existing auth token and appends it to the portal's
     * auth-to-OAuth URL. The request is made synchronously on the calling thread, so
     * getOAuthTokenFromAuthToken moves it to an AsyncTask when called from the main thread.
     */
    private IAMNetworkResponse callToFetchOAuthTokenFromAuthToken(String accountsBaseURL, String authToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_authtooauth");
        params.put("client_id", getClientID());
        // Sends the stored public key; the gt_sec and ga_id values in the response are later
        // decrypted with RSA in setOAuthTokenFromAuthToken.
        params.put("ss_id", PrefHelper.getFromStoredPref(mContext, "publickey"));
        params.put("authToken", authToken);
        params.put("scope", getScopes());
        params.put("app_verify", URLUtil.getAppVerifyParams(mContext));

        String url = URLUtil.appendParamMap(URLUtil.getAuthToOAuthURL(accountsBaseURL, getPortalID()), params).toString();
        return NetworkingUtil.getInstance().requestUrlConnection(url, null, null);
    }

    /**
     * Decides what a failed token fetch means for the user. Only invalid_mobile_code and
     * invalid_code wipe the portal's stored data and log the user out. Any other code keeps the
     * user and passes that code on, and a null code is reported as general_error.
     */
    private void checkAndLogoutUser(final PortalUser portalUser, IAMErrorCodes iamErrorCodes, CheckAndLogoutCallBack checkAndLogoutCallBack) {
        if (iamErrorCodes != null) {
            if (iamErrorCodes == IAMErrorCodes.invalid_mobile_code || iamErrorCodes == IAMErrorCodes.invalid_code) {
                clearAll(portalUser.portalId);
                checkAndLogoutCallBack.logoutUser();
            } else {
                checkAndLogoutCallBack.retainUser(iamErrorCodes);
            }
        } else {
            checkAndLogoutCallBack.retainUser(IAMErrorCodes.general_error);
        }
    }

    /**
     * Deletes the portal's token rows and its user row, then drops the cached user. flush then
     * empties the instance settings, so client ID, portal ID and scopes stay null until init runs
     * again.
     */
    private void clearAll(String portalID) {
        DBHelper.getInstance(mContext).deleteAll(portalID);
        DBHelper.getInstance(mContext).deletePortalUser(portalID);
        portalUser = null;
        flush();
    }

    /**
     * Static bridges like this one let anonymous tasks and callbacks reach the private instance
     * methods of a given instance.
     */
    static IAMNetworkResponse requestOAuthTokenFromAuthToken(IAMClientSDKImpl iamClientSDK, String accountsBaseURL, String authToken) {
        return iamClientSDK.callToFetchOAuthTokenFromAuthToken(accountsBaseURL, authToken);
    }

    static void handleCheckAndLogout(IAMClientSDKImpl iamClientSDK, PortalUser portalUser, IAMErrorCodes iamErrorCodes,
                                     CheckAndLogoutCallBack checkAndLogoutCallBack) {
        iamClientSDK.checkAndLogoutUser(portalUser, iamErrorCodes, checkAndLogoutCallBack);
    }

    static void clearUserData(IAMClientSDKImpl iamClientSDK, String portalID) {
        iamClientSDK.clearAll(portalID);
    }

    /**
     * Exchanges an authorization code for tokens on a background task, sending the decrypted
     * client ID and secret, the redirect URI and gt_hash as rt_hash. The callback is invoked from
     * inside doInBackground, so it runs on the background thread rather than the main thread.
     */
    private void fetchOauthAndLogin(final String code, final String clientId, final String clientSecret, final String redirUrl, final String gtHash) {
        new AsyncTask<String, String, Void>() {
            protected Void doInBackground(String... unuseful) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", clientId);
                    params.put("redirect_uri", redirUrl);
                    params.put("client_secret", clientSecret);
                    params.put("code", code);
                    params.put("grant_type", "authorization_code");
                    params.put("rt_hash", gtHash);

                    String oauthUrl = URLUtil.getIAMOAuthTokenURL(IAMClientSDKImpl.getContext(IAMClientSDKImpl.this));
                    JSONObject jsonObject = NetworkingUtil.getInstance().requestUrlConnection(oauthUrl, params, null).getResponse();
                    // A response is treated as a login only when it has both tokens; a response
                    // with just one of them takes the error branch.
                    if (jsonObject.has("access_token") && jsonObject.has("refresh_token")) {
                        long expiry = jsonObject.getLong("expires_in");

                        // The server's expires_in value is converted by AccountsHandler into the
                        // stored expiry.
                        Long mExpiry = AccountsHandler.getInstance(IAMClientSDKImpl.getContext(IAMClientSDKImpl.this)).calculateExpiry(expiry);

                        // Persists the decrypted credentials and the token under the current
                        // portal ID. The reported IAMToken is then built from the stored row.
                        IAMClientSDKImpl.storeUser(IAMClientSDKImpl.this, clientId, clientSecret);
                        TokenTable tokenDetails = IAMClientSDKImpl.storeToken(IAMClientSDKImpl.this, jsonObject.getString("access_token"), jsonObject.getString("refresh_token"), mExpiry);
                        if (IAMClientSDKImpl.peekTokenCallback() != null) {
                            IAMToken token = new IAMToken(tokenDetails.getAuthToken(), tokenDetails.getMillisRemaining());
                            IAMClientSDKImpl.peekTokenCallback().onTokenFetchComplete(token);
                        }
                    } else {
                        // Maps the server's error string to a code, or uses general_error when the
                        // body has no error field.
                        IAMErrorCodes iamErrorCode = jsonObject.has("error") ? Util.getErrorCode(jsonObject.getString("error")) : IAMErrorCodes.general_error;
                        if (IAMClientSDKImpl.peekTokenCallback() != null) {
                            IAMClientSDKImpl.peekTokenCallback().onTokenFetchFailed(iamErrorCode);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a JSON parsing error, is mapped to a code from its
                    // message.
                    if (IAMClientSDKImpl.peekTokenCallback() != null) {
                        IAMClientSDKImpl.peekTokenCallback().onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Clears the configuration on the shared instance; the accounts base URL and redirect URL are
     * kept.
     */
    private void flush() {
        setClientID(null);
        setClientSecret(null);
        setPortalID(null);
        setScopes(null);
        setServiceName(null);
    }

    static void fetchInternalIAMAuthUrl(IAMClientSDKImpl iamClientSDK, HashMap extraParams, UrlCallback urlCallback) {
        iamClientSDK.getInternalIAMAuthUrl(extraParams, urlCallback);
    }

    static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Creates the instance on the first call. Later calls only replace its context, so the most
     * recent caller's context is used for all later database and network work.
     */
    public static IAMClientSDKImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IAMClientSDKImpl(context);
        } else {
            mInstance.setContext(context);
        }
        return mInstance;
    }

    /**
     * Stores a fresh state value, replacing any pending one, then builds the login URL and hands
     * it to the callback synchronously.
     */
    private void getInternalIAMAuthUrl(HashMap<String, String> extraParams, UrlCallback urlCallback) {
        String state = CryptoUtil.getState();
        loginState = state;
        String loginUrl = URLUtil.getIAMOAuthURL(mContext, state, extraParams);
        if (urlCallback != null) {
            urlCallback.onSuccess(loginUrl);
        }
    }

    /**
     * On the main thread the request runs in an AsyncTask, and the response is handled in
     * onPostExecute back on the main thread. On any other thread both steps run inline, so the
     * callback fires on the caller's thread.
     */
    private void getOAuthTokenFromAuthToken(final String authToken, final String accountsBaseURL, final IAMTokenCallback tokenCallback) {
        if (Util.isMainThread()) {
            new AsyncTask<Void, Void, IAMNetworkResponse>() {
                @Override
                protected IAMNetworkResponse doInBackground(Void... voids) {
                    return IAMClientSDKImpl.requestOAuthTokenFromAuthToken(IAMClientSDKImpl.this, accountsBaseURL, authToken);
                }

                @Override
                protected void onPostExecute(IAMNetworkResponse iamNetworkResponse) {
                    super.onPostExecute(iamNetworkResponse);
                    IAMClientSDKImpl.setOAuthTokenFromResponse(IAMClientSDKImpl.this, iamNetworkResponse, accountsBaseURL, tokenCallback);
                }
            }.execute();
        } else {
            IAMNetworkResponse iamNetworkResponse = callToFetchOAuthTokenFromAuthToken(accountsBaseURL, authToken);
            setOAuthTokenFromAuthToken(iamNetworkResponse, accountsBaseURL, tokenCallback);
        }
    }

    static IAMTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    static void fetchOAuthToken(IAMClientSDKImpl iamClientSDK, String authToken, String accountsBaseURL, IAMTokenCallback tokenCallback) {
        iamClientSDK.getOAuthTokenFromAuthToken(authToken, accountsBaseURL, tokenCallback);
    }

    static void setOAuthTokenFromResponse(IAMClientSDKImpl iamClientSDK, IAMNetworkResponse iamNetworkResponse, String accountsBaseUrl, IAMTokenCallback iamTokenCallback) {
        iamClientSDK.setOAuthTokenFromAuthToken(iamNetworkResponse, accountsBaseUrl, iamTokenCallback);
    }

    static IAMTokenCallback peekTokenCallback() {
        return tokenCallback;
    }

    private void setAccountsPortalBaseUrl(String accountsPortalBaseUrl) {
        this.accountsPortalBaseUrl = accountsPortalBaseUrl;
    }

    /**
     * Writes to the shared instance, as the setters for secret, portal ID, service name and scopes
     * do.
     */
    private void setClientID(String clientID) {
        mInstance.clientID = clientID;
    }

    private void setClientSecret(String clientSecret) {
        mInstance.clientSecret = clientSecret;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * On a successful request with both tokens, decrypts the returned client secret and ID, stores
     * the user and the token, and reports the token. A body without both tokens reports its error
     * field, or the whole JSON text when it has none, mapped through Util.getErrorCode. A failed
     * request reports the response's own error code.
     */
    private void setOAuthTokenFromAuthToken(IAMNetworkResponse iamNetworkResponse, String accountsBaseUrl, IAMTokenCallback tokenCallback) {
        if (iamNetworkResponse.isSuccess()) {
            try {
                JSONObject jsonObject = iamNetworkResponse.getResponse();
                if (jsonObject.has("access_token") && jsonObject.has("refresh_token")) {
                    long expiry = jsonObject.getLong("expires_in");
                    Long mExpiry = AccountsHandler.getInstance(mContext).calculateExpiry(expiry);

                    String encryptedSecret = jsonObject.getString("gt_sec");
                    String encryptedClientId = jsonObject.getString("ga_id");
                    // A decryption failure falls into the catch below and is reported as
                    // general_error.
                    String secret = CryptoUtil.decryptWithRSA(mContext, encryptedSecret);
                    String clientId = CryptoUtil.decryptWithRSA(mContext, encryptedClientId);

                    addUserToDBandInstance(clientId, secret);
                    TokenTable tokenDetails = addTokenToDB(jsonObject.getString("access_token"), jsonObject.getString("refresh_token"), mExpiry);
                    if (tokenCallback != null) {
                        IAMToken token = new IAMToken(tokenDetails.getAuthToken(), tokenDetails.getMillisRemaining());
                        tokenCallback.onTokenFetchComplete(token);
                    }
                } else {
                    String error = jsonObject.has("error") ? jsonObject.getString("error") : jsonObject.toString();
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchFailed(Util.getErrorCode(error));
                    }
                }
            } catch (Exception e) {
                if (tokenCallback != null) {
                    tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                }
            }
        } else {
            tokenCallback.onTokenFetchFailed(iamNetworkResponse.getIamErrorCodes());
        }
    }

    private void setPortalID(String portalID) {
        mInstance.portalID = portalID;
    }

    private void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }

    private void setServiceName(String serviceName) {
        mInstance.serviceName = serviceName;
    }

    /**
     * Builds a token row tagged with the current scopes and the encoded portal ID and stores it.
     * It returns the same object, so callers can read the token and the remaining millis without
     * another lookup.
     */
    private TokenTable addTokenToDB(String accessToken, String refreshToken, Long expiry) {
        TokenTable tokenDetails = new TokenTable();
        tokenDetails.token = accessToken;
        tokenDetails.refreshToken = refreshToken;
        tokenDetails.scopes = getScopes();
        tokenDetails.expiry = expiry;
        tokenDetails.portalId = getPortalID();
        DBHelper.getInstance(mContext).addToken(tokenDetails);
        return tokenDetails;
    }

    /**
     * Stores the user under the current encoded portal ID and makes it the cached current user.
     */
    private void addUserToDBandInstance(String clientId, String clientSecret) {
        PortalUser user = new PortalUser();
        user.setClientId(clientId);
        user.setClientSecret(clientSecret);
        user.portalId = getPortalID();
        DBHelper.getInstance(mContext).addPortalUser(user);
        portalUser = user;
    }

    static TokenTable storeToken(IAMClientSDKImpl iamClientSDK, String accessToken, String refreshToken, Long expiry) {
        return iamClientSDK.addTokenToDB(accessToken, refreshToken, expiry);
    }

    static void storeUser(IAMClientSDKImpl iamClientSDK, String clientId, String clientSecret) {
        iamClientSDK.addUserToDBandInstance(clientId, clientSecret);
    }

    /**
     * Requests a token for the user from AccountsHandler with the flag set to true. Success keeps
     * the user with the token's status; failure goes through checkAndLogoutUser, which may clear
     * the user.
     */
    @Override
    public void checkAndLogout(final PortalUser portalUser, final CheckAndLogoutCallBack checkAndLogoutCallBack) {
        IAMTokenCallback iamTokenCallback = new IAMTokenCallback() {
            @Override
            public void onTokenFetchComplete(IAMToken iamToken) {
                checkAndLogoutCallBack.retainUser(iamToken.getStatus());
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                IAMClientSDKImpl.handleCheckAndLogout(IAMClientSDKImpl.this, portalUser, iamErrorCodes, checkAndLogoutCallBack);
            }

            @Override
            public void onTokenFetchInitiated() {

            }
        };
        AccountsHandler.getInstance(mContext).getAuthToken(portalUser, iamTokenCallback, true);
    }

    String getAccountsPortalBaseUrl() {
        return accountsPortalBaseUrl;
    }

    /**
     * Returned URL-encoded through Util.encode, as are the portal ID and the service name; scopes
     * and the redirect URL are returned as stored.
     */
    String getClientID() {
        return Util.encode(mInstance.clientID);
    }

    @Override
    public PortalUser getCurrentUser() {
        return portalUser;
    }

    String getPortalID() {
        return Util.encode(mInstance.portalID);
    }

    String getRedirUrl() {
        return redirUrl;
    }

    public String getScopes() {
        return mInstance.scopes;
    }

    String getServiceName() {
        return Util.encode(mInstance.serviceName);
    }

    /**
     * Looks up the stored user for the portal and asks AccountsHandler for its token with the flag
     * set to false. The user passed on is null when the portal has no stored row.
     */
    @Override
    public void getToken(String portalId, IAMTokenCallback iamTokenCallback) {
        PortalUser user = DBHelper.getInstance(mContext).getPortalUser(portalId);
        AccountsHandler.getInstance(mContext).getAuthToken(user, iamTokenCallback, false);
    }

    /**
     * Finishes a browser login from the redirect intent. An error parameter fails the login;
     * scope_enhanced applies the cached scope; otherwise the state is checked and the code
     * exchanged. For example, a redirect with state=abc while loginState is abc continues, but a
     * different or missing state reports general_error. The activity is finished on every path.
     */
    @Override
    public void handleRedirection(Activity activity) {
        if (tokenCallback != null) {
            tokenCallback.onTokenFetchInitiated();
        }
        // Closes the custom tab activity if one registered itself.
        if (chromeTabActivity != null) {
            chromeTabActivity.finishActivity();
        }

        Intent intent = activity.getIntent();
        // An intent without a data URI reports nodata.
        if (intent != null && intent.getData() != null) {
            Uri intentUri = intent.getData();
            String error = intentUri.getQueryParameter("error");
            if (error != null) {
                if (tokenCallback != null) {
                    IAMErrorCodes code = Util.getErrorCode(error);
                    tokenCallback.onTokenFetchFailed(code);
                }
            } else {
                String enhancedScope = intentUri.getQueryParameter("scope_enhanced");
                // Scope enhancement redirect: apply the cached special-case scope and refetch the token
                if (enhancedScope != null) {
                    if (specialCasePortalID != null && specialCaseScope != null) {
                        // Records the app version code for the portal before the scope is updated
                        // and a token is fetched again with that scope.
                        int versionCode = Util.getAppVersionCode(mContext);
                        DBHelper.getInstance(mContext).updateEnhancedVersion(specialCasePortalID, versionCode);

                        updateUserScope(specialCasePortalID, specialCaseScope);
                        AccountsHandler.getInstance(mContext).internalGetToken(specialCasePortalID, tokenCallback);
                        // Both values are cleared, so a second scope_enhanced redirect without new
                        // calls to setSpecialCaseUser and setSpecialCaseScope reports the no-user
                        // error.
                        specialCaseScope = null;
                        specialCasePortalID = null;
                    } else {
                        if (tokenCallback != null) {
                            IAMErrorCodes code = Util.getNoUserErrorCode("Cached user data is not available - scope_enhanced");
                            tokenCallback.onTokenFetchFailed(code);
                        }
                    }
                } else {
                    String code = intentUri.getQueryParameter("code");
                    if (loginState == null || !loginState.equals(intentUri.getQueryParameter("state"))) {
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                        }
                        activity.finish();
                        return;
                    }
                    // Cleared before the exchange, so a repeated redirect carrying the same state
                    // fails the check above.
                    loginState = null;
                    String gtHash = intentUri.getQueryParameter("gt_hash");
                    String secretId = intentUri.getQueryParameter("ga_id");
                    String gtSec = intentUri.getQueryParameter("gt_sec");

                    try {
                        // Any exception from decryption or from building the redirect URL reports
                        // general_error, and the activity is still finished below.
                        String clientSecret = CryptoUtil.decryptWithRSA(mContext, gtSec);
                        String clientID = CryptoUtil.decryptWithRSA(mContext, secretId);
                        String redirUrl = URLUtil.getRedirectURL(activity);

                        fetchOauthAndLogin(code, clientID, clientSecret, redirUrl, gtHash);
                    } catch (Exception e) {
                        IAMErrorCodes iamErrorCode = IAMErrorCodes.general_error;
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(iamErrorCode);
                        }
                    }
                }
            }
        } else {
            IAMErrorCodes iamErrorCode = IAMErrorCodes.nodata;
            if (tokenCallback != null) {
                tokenCallback.onTokenFetchFailed(iamErrorCode);
            }
        }
        activity.finish();
    }

    /**
     * Sets the configuration on the shared instance and reloads the cached user for the given
     * portal, which is null if that portal has no stored user.
     */
    @Override
    public void init(String accountsPortalBaseUrl, String redirUrl, String clientId, String portalId, String scopes, String serviceName) {
        setAccountsPortalBaseUrl(accountsPortalBaseUrl);
        setRedirUrl(redirUrl);
        setClientID(clientId);
        setPortalID(portalId);
        setServiceName(serviceName);

        portalUser = DBHelper.getInstance(mContext).getPortalUser(portalId);
        setScopes(scopes);
    }

    @Override
    public void init(String accountsPortalBaseUrl, String redirUrl, String clientId, String portalId, String serviceName) {
        // No scopes given: skip sending them and keep the currently set scopes
        IAMClientConfig.Companion.setSkipSendingScopes(true);
        init(accountsPortalBaseUrl, redirUrl, clientId, portalId, scopes, serviceName);
    }

    /**
     * A portal counts as signed in when it has a user row in the database, whatever the cached
     * user or the token state.
     */
    @Override
    public boolean isPortalUserSignedIn(String portalId) {
        return (DBHelper.getInstance(mContext).getPortalUser(portalId) != null);
    }

    /**
     * Registers the callback, stores a new state value and opens the login URL in a custom tab
     * with the given colour. With no stored public key it first generates keys on a background
     * task. It opens the tab only if that succeeds and otherwise reports general_error.
     */
    public void presentLoginScreen(Context context, IAMTokenCallback iamTokenCallback, HashMap<String, String> extraParams, int primaryColor) {
        tokenCallback = iamTokenCallback;
        final String state = CryptoUtil.getState();
        loginState = state;
        final Intent intent = new Intent(context, ChromeTabActivity.class);
        if (PrefHelper.getFromStoredPref(mContext, "publickey") == null) {
            new AsyncTask<Void, Void, Void>() {
                private boolean keyGenerationFailed;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        CryptoUtil.generateKeys(IAMClientSDKImpl.getContext(IAMClientSDKImpl.this));
                    } catch (Exception e) {
                        keyGenerationFailed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (keyGenerationFailed) {
                        if (iamTokenCallback != null) {
                            iamTokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                        }
                        return;
                    }
                    // Built in onPostExecute, on the main thread, once key generation has
                    // finished.
                    String loginUrl = URLUtil.getIAMOAuthURL(IAMClientSDKImpl.getContext(IAMClientSDKImpl.this), state, extraParams);
                    Util.startChromeTabActivity(intent, loginUrl, context, primaryColor);

                }
            }.execute();
        } else {
            String loginUrl = URLUtil.getIAMOAuthURL(mContext, state, extraParams);
            Util.startChromeTabActivity(intent, loginUrl, context, primaryColor);

        }
    }

    @Override
    public void presentLoginScreen(Context context, IAMTokenCallback iamTokenCallback, HashMap<String, String> extraParams) {
        // Uses black as the custom tab colour.
        presentLoginScreen(context, iamTokenCallback, extraParams, Color.BLACK);
    }

    /**
     * Fails at once when the portal has no user or no stored token. Otherwise it sends the refresh
     * token to the revoke URL on a background task. Stored data is cleared whether or not the
     * response reports success, but an exception before that point leaves it in place. The
     * listener is called from the background thread.
     */
    @Override
    public void revoke(final String portalID, final LogoutListener logoutListener) {
        if (!isPortalUserSignedIn(portalID)) {
            logoutListener.onLogoutFailed();
        } else {
            PortalUser signedInUser = DBHelper.getInstance(mContext).getPortalUser(portalID);
            final TokenTable token = DBHelper.getInstance(mContext).getToken(signedInUser);

            if (token != null) {
                new AsyncTask<String, String, Void>() {
                    protected Void doInBackground(String... unuseful) {
                        try {
                            String refreshToken = token.getRefreshToken();
                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", refreshToken);

                            String iamRevokeURL = URLUtil.getIAMRevokeURL(IAMClientSDKImpl.getContext(IAMClientSDKImpl.this));
                            JSONObject jsonObject = NetworkingUtil.getInstance().requestUrlConnection(iamRevokeURL, params, null).getResponse();
                            // Success means the text success appears anywhere in the serialized
                            // JSON, as in {"status":"success"}.
                            boolean success = jsonObject.toString().contains("success");

                            if (success) {
                                clearUserData(IAMClientSDKImpl.this, portalID);
                                logoutListener.onLogoutSuccess();
                            } else {
                                clearUserData(IAMClientSDKImpl.this, portalID);
                                logoutListener.onLogoutFailed();
                            }
                        } catch (Exception e) {
                            logoutListener.onLogoutFailed();
                        }
                        return null;
                    }
                }.execute();
            } else {
                logoutListener.onLogoutFailed();
            }
        }
    }

    /**
     * The registered activity is finished by the next call to handleRedirection.
     */
    void setChromeTabActivity(ChromeTabActivity chromeTabActivity) {
        IAMClientSDKImpl.chromeTabActivity = chromeTabActivity;
    }

    public void setScopes(String scopes) {
        mInstance.scopes = scopes;
    }

    @Override
    void setSpecialCaseScope(String specialCaseScope) {
        IAMClientSDKImpl.specialCaseScope = specialCaseScope;
    }

    @Override
    void setSpecialCaseUser(String specialCasePortalID) {
        IAMClientSDKImpl.specialCasePortalID = specialCasePortalID;
    }

    /**
     * Writes the new scope to the stored user row only; the scopes held on the shared instance
     * stay unchanged.
     */
    void updateUserScope(String portalId, String scope) {
        DBHelper.getInstance(mContext).updateUserScopes(portalId, scope);
    }
}
