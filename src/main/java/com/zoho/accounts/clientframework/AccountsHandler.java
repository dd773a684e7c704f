/*
 * Refreshes OAuth access tokens and upgrades token scopes for portal users stored through
 * DBHelper. getAuthToken returns the cached token or calls refreshAccessToken, which posts the
 * refresh token to the accounts server, stores the new token and wraps it in an IAMToken;
 * internalGetToken does the same without checking expiry. Scope enhancement runs as
 * EnhanceScopeTask: enhanceScope requests an update_scopes_token in the background, then
 * notifyEnhanceTokenToApp opens the returned enhance URL or maps the server's reply to the
 * callback. Network work is moved off the main thread with AsyncTask, and database access goes
 * through the static context set by getInstance.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AccountsHandler {
    private static AccountsHandler accountsHandler;
    private static Context mContext;
    private static DBHelper dbHelper;
    private final Object lock = new Object();

    /**
     * The instance is created once, but every call replaces the static context and DBHelper, so
     * later methods use the most recent caller's context.
     */
    public static AccountsHandler getInstance(Context context) {
        if (accountsHandler == null) {
            accountsHandler = new AccountsHandler();
        }
        mContext = context;
        dbHelper = DBHelper.getInstance(mContext);
        return accountsHandler;
    }

    /**
     * Returns null when no refresh token is stored or when any step throws, including a missing
     * user or token row; notifyEnhanceTokenToApp then fails on that null inside its try and
     * reports it through its catch.
     */
    IAMNetworkResponse enhanceScope(Context ctx, String portalId, String newScopes) {
        IAMNetworkResponse iamNetworkResponse = null;
        try {
            PortalUser user = DBHelper.getInstance(mContext).getPortalUser(portalId);
            String refreshToken = DBHelper.getInstance(mContext).getToken(portalId).getRefreshToken();
            if (refreshToken != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", user.getClientId());
                params.put("client_secret", user.getClientSecret());
                params.put("grant_type", "update_scopes_token");
                params.put("scope", newScopes);
                params.put("refresh_token", refreshToken);
                iamNetworkResponse = NetworkingUtil.getInstance().requestUrlConnection(
                        URLUtil.getScopeTokenUrl(IAMClientSDKImpl.getInstance(ctx).getAccountsPortalBaseUrl(), portalId), params, null);
            }
        } catch (Exception e) {

        }
        return iamNetworkResponse;

    }

    void getAuthToken(PortalUser user, IAMTokenCallback callback, final boolean isForceRefresh) {
        getAuthToken(user, DBHelper.getInstance(mContext).getToken(user), callback, isForceRefresh);
    }

    /**
     * Runs on the main thread from EnhanceScopeTask.onPostExecute. A successful response with an
     * access token stores the requested scopes and user as the pending special case and builds the
     * enhance URL, which is opened in ChromeTabActivity or handed to urlCallback. Other outcomes
     * reach the callback, either as a failure or, after scope_enhanced, through a fresh token
     * fetch.
     */
    void notifyEnhanceTokenToApp(Context ctx, String portalId, IAMNetworkResponse iamNetworkResponse, String newScopes, HashMap<String, String> extraParams, IAMTokenCallback callback, IAMUrlCallback urlCallback, boolean isRedirectedToChrome) {
        try {
            if (iamNetworkResponse.isSuccess()) {
                JSONObject response = iamNetworkResponse.getResponse();
                String accessToken = response.optString("access_token");
                // optString yields an empty string when the key is missing, so the empty check is
                // what routes error replies to the else branch.
                if (accessToken != null && !accessToken.isEmpty()) {
                    IAMClientSDK.getInstance(ctx).setSpecialCaseScope(newScopes);
                    IAMClientSDK.getInstance(ctx).setSpecialCaseUser(portalId);
                    String url = URLUtil.getIAMOAuthScopeEnhanceURL(ctx, IAMClientSDKImpl.getInstance(ctx).getAccountsPortalBaseUrl(), portalId, newScopes, accessToken, extraParams);

                    if (isRedirectedToChrome) {
                        // The stored static context may not be an Activity, so the tab activity is
                        // started in a new task.
                        Intent intent = new Intent(mContext, ChromeTabActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Util.startChromeTabActivity(intent, url, mContext, 0);
                    } else if (urlCallback != null) {
                        urlCallback.onUrlFetchComplete(url);
                    }
                } else {
                    // The "scope_already_enhanced" error updates the enhanced version; any
                    // other error value is reported to the callback as is.
                    if (response.has("error")) {
                        String error = response.optString("error");
                        if ("scope_already_enhanced".equals(error)) {
                            int appVersion = Util.getAppVersionCode(mContext);
                            DBHelper.getInstance(mContext).updateEnhancedVersion(portalId, appVersion);
                            callback.onTokenFetchFailed(IAMErrorCodes.scope_already_enhanced);
                        } else {
                            callback.onTokenFetchFailed(Util.getErrorCode(error));
                        }
                    } else {
                        String status = response.optString("status");
                        if ("failure".equals(status)) {
                            String reason = response.optString("reason");
                            // The server reports the scopes as granted: record the app version and
                            // new scopes locally, then refresh the access token through
                            // internalGetToken, which reports to the same callback.
                            if ("scope_enhanced".equalsIgnoreCase(reason)) {
                                int appVersion = Util.getAppVersionCode(mContext);
                                DBHelper.getInstance(mContext).updateEnhancedVersion(portalId, appVersion);
                                IAMClientSDKImpl.getInstance(mContext).updateUserScope(portalId, newScopes);
                                internalGetToken(portalId, callback);
                            } else if ("scope_already_enhanced".equalsIgnoreCase(reason)) {
                                int appVersion = Util.getAppVersionCode(mContext);
                                DBHelper.getInstance(mContext).updateEnhancedVersion(portalId, appVersion);
                                callback.onTokenFetchFailed(IAMErrorCodes.scope_already_enhanced);
                            } else {
                                callback.onTokenFetchFailed(IAMErrorCodes.general_error);
                            }
                        } else {
                            callback.onTokenFetchFailed(IAMErrorCodes.general_error);
                        }
                    }
                }
            } else {
                callback.onTokenFetchFailed(iamNetworkResponse.getIamErrorCodes());
            }
        } catch (Exception e) {
            // A null response from enhanceScope also ends here; the exception message is mapped to
            // an error code by Util.getErrorCode.
            if (callback != null)
                callback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
        }
    }

    /**
     * Reports onTokenFetchInitiated first, then refreshes when forced or when the stored token has
     * expired, and otherwise returns the cached token. With no stored token and no force, the
     * callback only ever sees onTokenFetchInitiated.
     */
    private void getAuthToken(PortalUser user, TokenTable token, IAMTokenCallback callback, final boolean isForceRefresh) {
        if (callback != null)
            callback.onTokenFetchInitiated();

        if (isForceRefresh || (token != null && token.hasExpired())) {
            // The refresh does blocking network I/O, so on the main thread it is moved into an
            // AsyncTask; its callbacks then arrive on the background thread.
            if (Util.isMainThread()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        getRefreshToken(user, token, callback);
                        return null;
                    }
                }.execute();
            } else {
                getRefreshToken(user, token, callback);
            }
        } else {
            if (callback != null && token != null)
                callback.onTokenFetchComplete(new IAMToken(token.token, token.expiry));
        }
    }

    private void getRefreshToken(PortalUser user, TokenTable token, IAMTokenCallback callback) {
        IAMToken accessToken;
        try {
            accessToken = refreshAccessToken(user, token);
            if (accessToken.getStatus() == IAMErrorCodes.OK) {
                if (callback != null)
                    callback.onTokenFetchComplete(accessToken);
            } else {
                if (callback != null)
                    callback.onTokenFetchFailed(accessToken.getStatus());
            }
        } catch (Exception e) {
            if (callback != null)
                callback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
        }
    }

    /**
     * token must be non-null because its refresh token is read first. On success the new access
     * token and expiry are written back under the same portal and scopes before being returned. On
     * failure the server's error string, or NETWORK_ERROR's name when none is present, is mapped
     * to an IAMToken carrying that error status.
     */
    private IAMToken refreshAccessToken(PortalUser user, TokenTable token) throws JSONException {

        String refreshToken = token.getRefreshToken();

        if (refreshToken != null) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("client_id", user.getClientId());
            params.put("client_secret", user.getClientSecret());
            params.put("refresh_token", refreshToken);
            params.put("grant_type", "refresh_token");

            JSONObject response = NetworkingUtil.getInstance().requestUrlConnection(URLUtil.getIAMOAuthTokenURL(mContext), params, null).getResponse();


            if (response.has("access_token")) {
                String accessToken = response.getString("access_token");
                long expiryIn = calculateExpiry(response.getLong("expires_in"));
                DBHelper.getInstance(mContext).updateToken(token.portalId, accessToken, token.scopes, expiryIn);
                return new IAMToken(accessToken, expiryIn);
            } else {
                String error = response.has("error") ? response.getString("error") : IAMErrorCodes.NETWORK_ERROR.getName();
                IAMErrorCodes errorCode = Util.getErrorCode(error);
                return new IAMToken(errorCode);
            }
        } else {
            return new IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - refreshAccessToken"));
        }
    }

    /**
     * OK tokens complete the callback; any other status is reported to it as a failure.
     */
    private void sendTokenToApp(IAMToken iamToken, IAMTokenCallback callback) {
        if (iamToken.getStatus() == IAMErrorCodes.OK) {
            if (callback != null)
                callback.onTokenFetchComplete(iamToken);
        } else if (callback != null) {
            callback.onTokenFetchFailed(iamToken.getStatus());
        }
    }

    /**
     * Adds duration as given to the current epoch milliseconds; for example, a duration of 5000
     * expires 5000 ms from now.
     */
    long calculateExpiry(long duration) {
        return System.currentTimeMillis() + duration;
    }

    /**
     * Always refreshes and ignores expiry. The lock only serialises starting the work: on the main
     * thread the AsyncTask is launched and the lock is released at once. On a background thread
     * the whole network refresh runs inside the lock, so concurrent background callers wait for
     * each other.
     */
    void internalGetToken(String portalId, IAMTokenCallback callback) {
        try {
            final PortalUser user = DBHelper.getInstance(mContext).getPortalUser(portalId);
            final TokenTable token = DBHelper.getInstance(mContext).getToken(portalId);
            synchronized (lock) {
                if (Util.isMainThread()) {
                    new AsyncTask<Void, Void, IAMToken>() {
                        @Override
                        protected IAMToken doInBackground(Void... params) {
                            try {
                                return refreshAccessToken(user, token);
                            } catch (Exception e) {
                                // Any exception becomes an error token, which onPostExecute
                                // reports to the callback as a failure.
                                return new IAMToken(Util.getErrorCode(e.getMessage()));
                            }
                        }

                        // Runs on the main thread, so here the callback is invoked there, unlike
                        // the background path below.
                        @Override
                        protected void onPostExecute(IAMToken iamToken) {
                            if (iamToken != null) {
                                sendTokenToApp(iamToken, callback);
                            }
                            super.onPostExecute(iamToken);
                        }
                    }.execute();
                } else {
                    // Already off the main thread, so the refresh runs synchronously and reports
                    // on the calling thread.
                    sendTokenToApp(refreshAccessToken(user, token), callback);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
            }
        }
    }

    /**
     * Carries the arguments for a scope upgrade: the caller fills every field, including handler
     * and context, before execute(). The network call runs in doInBackground, and its result,
     * possibly null, goes to notifyEnhanceTokenToApp on the main thread.
     */
    static class EnhanceScopeTask extends AsyncTask<Void, Void, IAMNetworkResponse> {
        String portalId;
        String newScopes;
        IAMTokenCallback callback;
        HashMap extraParams;
        IAMUrlCallback urlCallback;
        boolean isRedirectedToChrome;
        AccountsHandler handler;
        Context context;

        @Override
        protected IAMNetworkResponse doInBackground(Void... params) {
            return handler.enhanceScope(context, portalId, newScopes);
        }


        @Override
        protected void onPostExecute(IAMNetworkResponse iamNetworkResponse) {
            super.onPostExecute(iamNetworkResponse);
            handler.notifyEnhanceTokenToApp(context, portalId, iamNetworkResponse, newScopes, extraParams, callback, urlCallback, isRedirectedToChrome);
        }
    }
}
