/*
 * Signs users in and out of one of several services named by a string, using the Zoho accounts
 * SDKs and a per-service preference store. For sign-in, "zoho" and "chinazoho" go through the
 * IAMOAuth2SDK account chooser, while "salesforce" and "crmplatform" open their own login activity
 * for result. Sign-in results reach the caller through a LogInListener and sign-out through a
 * LogoutListener. Credentials, user ids and unique tokens live in PrefUtil, and the shared unique
 * token is removed only when neither the zoho nor the salesforce session remains.
 */
package com.zoho.bcr.ssologin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.zohoaccounts.DCLData;
import com.zoho.accounts.zohoaccounts.EnhanceTokenCallback;
import com.zoho.accounts.zohoaccounts.IAMConfig;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.accounts.zohoaccounts.IAMTokenCallback;
import com.zoho.accounts.zohoaccounts.UserData;
import com.zoho.accounts.zohoaccounts.ZIAMDC;
import com.zoho.accounts.zohoaccounts.ZIAMLoginModel;
import com.zoho.accounts.zohoaccounts.pojo.SilentVerificationConfigs;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.ssologin.crmplatform.CrmPlatformLoginActivity;
import com.zoho.bcr.ssologin.sf.OAuthAccountActivity;
import com.zoho.bcr.util.PreferenceUtils;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIResponse;
import com.zoho.zlog.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Objects;

public class AccountUtil {

    /**
     * Used for preferences and SDK lookups; both login methods take an Activity parameter with the
     * same name, so their callbacks write AccountUtil.this.context to reach this one.
     */
    private Context context;
    /**
     * Written by logout and read by the salesforce logout callback.
     */
    private LogoutListener logoutListener;
    private AccountOptions accountOptions;

    public interface LogoutListener{
        void onLogout();
    }

    public AccountUtil(Context context){
        this.context = context;
    }

    /**
     * Re-initialises the OAuth SDK with the requested scope, then asks it to enhance the current
     * user's token. On completion the user's scopes are saved through SettingsUtil before the
     * caller's callback runs.
     */
    public void doScopeEnhancements(String scope, final EnhanceTokenCallBack tokenCallBack) {
        final IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2Manager.INSTANCE.getInstance(context.getApplicationContext());
        // init registers the new scope set with the SDK before enhanceToken is called.
        IAMOAuth2Manager.INSTANCE.init(context.getApplicationContext(), scope);
        // Marks the coming SDK screen as an in-app event in the app lock preferences before it can
        // appear.
        new AppLockPreferences(context).setEventFromApp(true);
        iamOAuth2SDK.enhanceToken(new SilentVerificationConfigs(null, null), iamOAuth2SDK.getCurrentUser(), false, new EnhanceTokenCallback() {
            @Override
            public void onTokenFetchComplete(IAMToken token) {
                Log.d("Enhance Token", "Completed");
                SettingsUtil settingsUtil=new SettingsUtil(context);
                // The current user is read again here so that the saved scopes are those held
                // after enhancement.
                settingsUtil.saveScopes(iamOAuth2SDK.getCurrentUser().getCurrScopes());
                if(tokenCallBack!=null){
                    tokenCallBack.onSuccess();
                }
            }
            @Override
            protected void onTokenFetchFailed(IAMToken token) {
                Log.d("Enhance Token", "Failed ");
                if(tokenCallBack!=null){
                    tokenCallBack.onSuccess();
                }
            }
        });
    }

    /**
     * Token callback accepted by the LogInListener overloads that take a login handler.
     */
    public interface LoginHandler{
        void onSuccess(String token);
    }

    public interface EnhanceTokenCallBack{
        void onSuccess();
    }

    /**
     * Builds "name/version" from the app_name string and the package's versionName, for example
     * "Scanner/5.2". It returns null if the package manager cannot find this app's own package.
     * IAMOAuth2Manager.init passes the result to the SDK.
     */
    public String getAppName() {
        String app_ver = null;
        try {
            String name = context.getResources().getString(R.string.app_name);
            app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return  name + "/" + app_ver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }


    public String getUniqueId() {
        return PrefUtil.getUniqueToken(context);
    }

    public String getUserEmail(String serviceName) {
        return PrefUtil.getUserEmail(context, serviceName);
    }

    public String getUserId(String serviceName) {
        String userId =  PrefUtil.getUserId(context, serviceName);
        // Every double quote in a stored id is stripped, so a quoted value such as "\"123\"" comes
        // back as "123".
        if (userId.contains("\"")) {
            userId = userId.replaceAll("\"","");
        }
        return userId;
    }


    /**
     * Chooses the session source by service name, ignoring case. "zoho" asks IAMOAuth2SDK, and
     * "crmplatform" asks IAMClientSDK about the portal id stored in settings. Any other name,
     * "salesforce" and "chinazoho" included, is answered from PrefUtil's stored flag.
     */
    public boolean isLoggedIn(String serviceName) {
        boolean isLoggedIn;
        if(serviceName.equalsIgnoreCase("zoho")){
            isLoggedIn = IAMOAuth2SDK.getInstance(context).isUserSignedIn();
            if(isLoggedIn && IAMOAuth2SDK.getInstance(context).getCurrentUser()!=null) {
                Log.d("ZUID", "ZUID : " + IAMOAuth2SDK.getInstance(context).getCurrentUser().getZuid());
            }
        }else if(serviceName.equalsIgnoreCase("crmplatform")){
            IAMClientSDK clientSDK = IAMClientSDK.getInstance(context);
            isLoggedIn = clientSDK.isPortalUserSignedIn(new SettingsUtil(context).getPortalIdForCRMPlatform());
            if(isLoggedIn && clientSDK.getCurrentUser()!=null) {
                Log.d("ZUID", "ZUID : " + clientSDK.getCurrentUser().portalId);
            }
        }else{
            isLoggedIn = PrefUtil.isLoggedIn(context, serviceName);
        }
        return isLoggedIn;
    }

    public void setUsername(String username, String serviceName) {
        PrefUtil.saveUserName(context, username, serviceName);
    }

    /**
     * The user id is stored as both the username and the user id. The URL prefix, base domain and
     * prefix flag are not kept per service, so the last service to store credentials sets them for
     * all services.
     */
    public void storeLoginCredentials(String authToken, String userid, String urlPrefix, String baseDomain, boolean isPrefix, String serviceName) {
        PrefUtil.saveUserName(context,userid,serviceName);
        PrefUtil.saveUserId(context, userid, serviceName);
        PrefUtil.saveAuthToken(context, authToken, serviceName);
        PrefUtil.saveUrlPrefix(context, urlPrefix);
        PrefUtil.saveBaseDomain(context, baseDomain);
        PrefUtil.saveIsPrefix(context, isPrefix);
    }


    /**
     * If the service is not signed in, this starts the matching sign-in flow. If it is signed in,
     * only "zoho" does anything: it fetches the current token and reports it to the listener
     * without showing a screen. Unlike isLoggedIn, these service names are matched
     * case-sensitively.
     */
    public void login(final Activity context, AccountOptions accountOptions, LogInListener logInListener) {
        if (!isLoggedIn(accountOptions.getService())) {
            if (accountOptions.getService().equals("zoho")){
                // Clears the CRM platform login flag before a zoho sign-in, which uses the stored
                // CN setting to choose its data centre; the crmplatform branch sets the flag
                // instead.
                new SettingsUtil(context).clearLoginForCrmPlatform();
                login(context, new SettingsUtil(context).isCNUser(), logInListener);
            } else {
                Intent intent = null;
                if (accountOptions.getService().equals("salesforce")) {
                    intent = new Intent(context, OAuthAccountActivity.class);
                    // The listener is passed through a static field rather than the intent, and a
                    // static field holds one value, so a newer login replaces an older pending
                    // listener.
                    OAuthAccountActivity.logInListener = logInListener;
                } else if (accountOptions.getService().equals("crmplatform")) {
                    new SettingsUtil(context).setLoginForCrmPlatform();
                    intent = new Intent(context, CrmPlatformLoginActivity.class);
                    CrmPlatformLoginActivity.Companion.setLogInListener(logInListener);
                } else if (accountOptions.getService().equals("chinazoho")) {
                    // chinazoho reuses the account chooser with the CN data centre forced, and
                    // returns before any intent is built.
                    login(context, true, logInListener);
                    return;
                }
                intent.putExtra("options", accountOptions);
                intent.putExtra("appName", getAppName());
                intent.putExtra("type",0);
                // Request code 1000 identifies this flow in the calling activity's
                // onActivityResult.
                context.startActivityForResult(intent, 1000);
                // Slides the login screen up from the bottom only when the options ask for
                // animation; otherwise the transition is suppressed.
                if (accountOptions.isCanAnimate()) {
                    context.overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay);
                } else {
                    context.overridePendingTransition(0, 0);
                }
            }
        } else {
            if (accountOptions.getService().equals("zoho")) {
                IAMOAuth2SDK.getInstance(AccountUtil.this.context).getToken(new IAMTokenCallback() {
                    @Override
                    public void onTokenFetchComplete(final IAMToken iamTokenData) {
                        UserData userData = IAMOAuth2SDK.getInstance(context).getCurrentUser();
                        String emailId = userData.getEmail();
                        DCLData dclData = IAMOAuth2SDK.getInstance(context).getCurrentUser().getDCLData();
                        boolean isPrefix = dclData.isPrefixed();
                        String baseDomain = dclData.getBaseDomain();
                        SettingsUtil settingsUtil=new SettingsUtil(AccountUtil.this.context);
                        // Stores the signed-in user's scopes so the settings match the token being
                        // reported.
                        settingsUtil.saveScopes(userData.getCurrScopes());
                        if (TextUtils.isEmpty(baseDomain)) {
                            logInListener.onLogIn(iamTokenData.getToken(), emailId);
                        } else {
                            logInListener.onLogIn(iamTokenData.getToken(), emailId, "", baseDomain, isPrefix);
                        }
                    }

                    @Override
                    public void onTokenFetchFailed(final IAMErrorCodes errorCode) {

                    }

                    @Override
                    public void onTokenFetchInitiated() {


                    }
                });
            }
        }
    }


    /**
     * The context must be a FragmentActivity because it is cast for the account chooser. The
     * sign-in goes to the data centre chosen: China's for a CN user, else the other one offered.
     */
    public void login(final Activity context, boolean isCNUser, LogInListener logInListener) {
        // With app lock enabled, the account chooser is recorded as an in-app event before it
        // opens.
        AppLockPreferences appLockPreferences = AppLockPreferences.getInstance(context);
        if (appLockPreferences.isAppLockEnable()) {
            AppLockPreferences.getInstance(context).setEventFromApp(true);
        }
        // Takes the first supported data centre whose CN status equals isCNUser and sets both the
        // current login model and the accounts base URL from it. If none matches, the builder is
        // left unchanged.
        for (ZIAMLoginModel dc : IAMConfig.getInstance().getSupportedDCs()) {
            if (isCNUser == (dc.getZiamdc() == ZIAMDC.Companion.getCN())) {
                IAMConfig.Builder.getBuilder().setCurrentZIAMLoginModel(dc).setAccountsBaseUrl(dc.getZiamdc().getUrl());
                break;
            }
        }

        IAMOAuth2SDK.getInstance(context).presentAccountChooser((FragmentActivity) context, new IAMTokenCallback() {
            @Override
            public void onTokenFetchComplete(IAMToken token) {
                String iamToken = token.getToken();
                UserData userData = IAMOAuth2SDK.getInstance(context).getCurrentUser();
                String emailId = userData.getEmail();
                DCLData dclData = IAMOAuth2SDK.getInstance(context).getCurrentUser().getDCLData();
                boolean isPrefix = dclData.isPrefixed();
                String baseDomain = dclData.getBaseDomain();
                Log.d("LoginCheck", "On Token Fetch Completed : " + userData.getEmail() + " : " + dclData.getBaseDomain());
                // Only these four base domains set the service-available flag to true. Any other
                // domain leaves the stored flag as it was rather than setting it to false.
                if(Objects.equals(dclData.getBaseDomain(), "zoho.com") || Objects.equals(dclData.getBaseDomain(), "zoho.in") || Objects.equals(dclData.getBaseDomain(), "zoho.eu") || Objects.equals(dclData.getBaseDomain(), "zoho.jp")){
                    android.util.Log.d("PreferenceCheck", "Service Available");
                    PreferenceUtils.saveServiceAvailablePreference(AccountUtil.this.context, true);
                } else {
                    android.util.Log.d("PreferenceCheck", "Service not Available");
                }
                // Uses the same dispatch as the already-signed-in path: an empty base domain
                // selects the two-argument callback.
                if (TextUtils.isEmpty(baseDomain)) {
                    logInListener.onLogIn(iamToken, emailId);
                } else {
                    logInListener.onLogIn(iamToken, emailId, "", baseDomain, isPrefix);
                }
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes errorCode) {
                // The error code is serialised to JSON so its fields can be searched for the
                // refresh-token-limit text; only that case reaches onLogfailed.
                String errorMsg = new Gson().toJson(errorCode);
                Log.d("LoginCheck", "On Token Fetch Failed : " + errorMsg + " Desc : " + errorCode.getDescription());
                if (errorMsg.contains("refresh_token_limit_reached")) {
                    ((LogInListener) logInListener).onLogfailed(errorCode);
                }

                // Every failure resets the CN flag, so the next zoho login picks the non-CN data
                // centre.
                new SettingsUtil(context).setIsCNUser(false);
            }

            @Override
            public void onTokenFetchInitiated() {
                Log.d("LoginCheck", "On Token Fetch Initiated");
            }
        });
    }


    /**
     * Signs out of the named service and tells the listener when done. For salesforce, crmplatform
     * and the default zoho branch that happens inside SDK callbacks. chinazoho clears its data and
     * reports immediately, without waiting for its server request.
     */
    public void logout(final LogoutListener listenter, final AccountOptions accountOptions) {
        this.logoutListener = listenter;
        this.accountOptions = accountOptions;

        // An empty service name shows a toast and returns before any state changes, so the
        // listener is not called.
        if (TextUtils.isEmpty(accountOptions.getService())) {
            Toast.makeText(context, R.string.no_service_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (accountOptions.getService().equals("salesforce")) {
            // The salesforce-specific unique token and email are read before the server call,
            // which takes both.
            String uniqueToken = PrefUtil.getUniqueToken(context, "salesforce");
            String emailId = PrefUtil.getUserEmail(context, "salesforce");
            CardScanSyncSDK.Companion.getInstance(context).logoutSalesforce(uniqueToken, emailId,  new APIResponseListener() {

                @Override
                public void onSuccess(APIResponse apiResponse) {
                    PrefUtil.removeAuthToken(context, "salesforce");
                    PrefUtil.removeUserId(context, "salesforce");
                    PrefUtil.removeUserName(context, "salesforce");
                    // Salesforce's fields have just been removed, so this check decides whether
                    // any zoho or salesforce session still needs the shared unique token.
                    if (!(isLoggedIn("zoho") || isLoggedIn("salesforce"))) {
                        PrefUtil.removeUniqueToken(context);
                    }

                    logoutListener.onLogout();
                }

                @Override
                public void onFailure(int i, String s) {

                }

                @Override
                public void onProgress(long l, long l1, boolean b) {

                }
            });
        }else if (accountOptions.getService().equals("crmplatform")) {
            IAMClientSDK clientSDK = IAMClientSDK.getInstance(context);
            // Revokes the session for the portal id stored in settings; on success only the
            // crmplatform user id is cleared.
            clientSDK.revoke(new SettingsUtil(context).getPortalIdForCRMPlatform(), new com.zoho.accounts.clientframework.LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    PrefUtil.removeUserId(context, "crmplatform");
                    listenter.onLogout();
                }

                @Override
                public void onLogoutFailed() {

                }
            });
        } else if (accountOptions.getService().equals("chinazoho")) {
            // Falls back to the stored user id when no email was saved.
            String emailId = getUserEmail("chinazoho");
            if(TextUtils.isEmpty(emailId)){
                emailId = getUserId("chinazoho");
            }
            try {
                // Builds a form body such as emailId=a%40b.com&uniqueId=U1&service=baihui; only
                // the email is URL-encoded.
                String data = "emailId=" + URLEncoder.encode(emailId, "UTF-8");
                data = data + "&uniqueId=" + getUniqueId();
                data = data + "&service=baihui";
                String url = "";
                // The host is the stored prefix followed directly by "scanner." and the base
                // domain; without the prefix flag the prefix part is empty.
                if(PrefUtil.isPrefix(context)) {
                    url = String.format("https://%sscanner.%s/zsappproxy/SyncContacts/logout", PrefUtil.getUrlPrefix(context), PrefUtil.getBaseDomain(context));
                } else {
                    url = String.format("https://%sscanner.%s/zsappproxy/SyncContacts/logout", "", PrefUtil.getBaseDomain(context));
                }

                // An X-MDM-Token header is added only when the current zoho user's token carries a
                // non-empty one; otherwise the request has no extra headers.
                HashMap<String, String> requestHeaders = new HashMap<>();
                IAMOAuth2SDK iamoAuth2SDK = IAMOAuth2SDK.getInstance(context.getApplicationContext());
                UserData userData = iamoAuth2SDK.getCurrentUser();
                if (userData != null) {
                    IAMToken iamToken = iamoAuth2SDK.getToken(userData);
                    if (iamToken != null && iamToken.getRequiredHeaderTokens() != null) {
                        String mdmToken = iamToken.getRequiredHeaderTokens().get("X-MDM-Token");
                        if (mdmToken != null && !mdmToken.isEmpty()) {
                            requestHeaders.put("X-MDM-Token", mdmToken);
                        }
                    }
                }
                // The POST runs asynchronously and is not awaited. An exception while building it
                // is printed, and the local cleanup below still runs.
                HTTPAsyncTask logoutWithLicenseAsyncTask = new HTTPAsyncTask(url, "POST", data, false, null, requestHeaders);
                logoutWithLicenseAsyncTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copies the current auth token into PrefUtil's orphan slot before the service's own
            // copy is removed.
            PrefUtil.saveOrphanAuthToken(context, PrefUtil.getAuthToken(context, accountOptions.getService()));
            PrefUtil.removeAuthToken(context, "chinazoho");
            PrefUtil.removeUserId(context, "chinazoho");
            PrefUtil.removeUserName(context, "chinazoho");
            PrefUtil.removeUrlPrefix(context);
            // Marks the service unavailable and reports logout synchronously, before the server
            // request has finished.
            PreferenceUtils.saveServiceAvailablePreference(context, false);
            listenter.onLogout();
            // Records a "USER_LOGGED_OUT" event for chinazoho with the label "Success".
            AccountsMetrics.logEvent(context, accountOptions.getGoogleAnalyticsKey(), "Logout", "USER_LOGGED_OUT", "chinazoho", "Success");
        } else {
            // Any other service name, "zoho" included, logs out and removes the current IAM SDK
            // user.
            IAMOAuth2SDK.getInstance(context.getApplicationContext()).logoutAndRemoveCurrentUser(new IAMOAuth2SDK.OnLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    PreferenceUtils.saveServiceAvailablePreference(context, false);
                    if (!(isLoggedIn("zoho") || isLoggedIn("salesforce"))) {
                        PrefUtil.removeUniqueToken(context);
                    }
                    listenter.onLogout();
                }

                @Override
                public void onLogoutFailed() {

                }
            });
        }

        // Runs as logout returns: for chinazoho after its local cleanup, and for the other
        // services before their SDK callbacks fire. The zoho and salesforce callbacks repeat the
        // same check.
        if (!(isLoggedIn("zoho") || isLoggedIn("salesforce"))) {
            PrefUtil.removeUniqueToken(context);

        }


    }

    /**
     * Reads the unique token stored under a service name, unlike the no-argument getUniqueId,
     * which reads it without one.
     */
    public String getUniqueId(String serviceName) {
        return PrefUtil.getUniqueToken(context, serviceName);
    }


}
