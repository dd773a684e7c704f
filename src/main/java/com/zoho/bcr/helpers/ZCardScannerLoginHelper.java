/*
 * Drives account sign-in for several app flows. Each login method builds AccountOptions with
 * scopes and display settings, passes them with the activity to AccountUtil.login, and handles the
 * result in a LogInListener callback. When the callback has no service URL, user info is fetched
 * through CardScanSyncSDK. Otherwise the URL is stored with setUsername and the login handler is
 * told of success. Some flows then either return the chosen service to the calling screen, by
 * setting the activity result and finishing, or open an account list.
 */
package com.zoho.bcr.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.activities.AccountListActivity;
import com.zoho.bcr.applock.AppLockPreferences;
import com.zoho.bcr.ssologin.utils.AccountOptions;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.ssologin.utils.LogInListener;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIResponse;

public class ZCardScannerLoginHelper {
    /**
     * Backs the SDK, app-lock preferences and SettingsUtil; the activity field is what the login
     * UI, setResult and finish act on.
     */
    private Context mContext;
    private final Activity mActivity;

    public ZCardScannerLoginHelper(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Same as getUserInfoCallback with a null listener, so the platform flows that use it get no
     * signal when the fetch completes.
     */
    private void getUserInfo(String username, String service, String userinfo, String authtoken, boolean canAnimate, final AccountUtil.LoginHandler loginHandler, final AccountUtil accountUtil){
        getUserInfoCallback(username,service,userinfo,authtoken,canAnimate,loginHandler,accountUtil,null);
    }

    /**
     * Callers pass userName, then zuid as userinfo, samlTokenName as authtoken and isSamlLogin as
     * canAnimate, so the SDK receives (userName, samlTokenName, zuid, isSamlLogin) in that order.
     */
    public void getUserInfoCallback(String username, String service, String userinfo, String authtoken, boolean canAnimate, final AccountUtil.LoginHandler loginHandler, final AccountUtil accountUtil,APIListener apiListener) {
        CardScanSyncSDK.Companion.getInstance(mContext).getUserInfo(username,authtoken,userinfo, canAnimate, new APIResponseListener() {
            @Override
            public void onSuccess(APIResponse apiResponse) {
                // apiListener is optional on this path and is notified only on success.
                if (apiListener != null){
                    apiListener.onSuccess();
                }
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {

            }

            // Failure and progress are ignored, so a caller waiting on apiListener hears nothing
            // when the fetch fails.
            @Override
            public void onFailure(int i, String s) {

            }
        });
    }
    /**
     * Opened for selectedService 6 instead of finishing; with request code 1 and RequestFrom set
     * to uploadService, its result returns to this activity's onActivityResult under code 1.
     */
    private void showSFAccountsPage(){
        Intent intent = new Intent(mActivity, AccountListActivity.class);
        intent.putExtra("RequestFrom", "uploadService");
        mActivity.startActivityForResult(intent, 1);
    }
    /**
     * Requests only the CRM and Contact Manager scopes, not the two Contacts scopes that
     * setAcctScope adds.
     */
    public void loginDefaultSave( boolean canAnimate,String service, final AccountUtil accountUtil,final APIListener apiListener) {
        AccountOptions acctOptions = new AccountOptions();
        acctOptions.addScope("ZohoCRM/crmapi");
        acctOptions.addScope("ZohoContactManager/contactmanagerapi");
        setAcctOptions(canAnimate, service, acctOptions);
        // Only the seven-argument onLogIn is overridden here; other callbacks keep LogInListener's
        // own handling.
        accountUtil.login(mActivity,acctOptions,new LogInListener(){

            @Override
            public void onLogIn(String userName, String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, Context context) {

                // A null or empty serviceUrl sends the flow to the user-info fetch, where
                // apiListener fires after it succeeds; otherwise the URL is stored under service
                // zoho and apiListener fires at once.
                if (serviceUrl == null || serviceUrl.isEmpty()) {
                    getUserInfoCallback(userName, "zoho", zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil,apiListener);
                } else {
                    setDCbaseUrl(serviceUrl, zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil);
                    // This branch calls apiListener without a null check, so callers must pass a
                    // listener whenever a service URL can come back.
                    apiListener.onSuccess();
                }
            }
        });
    }
    /**
     * All three callback overloads apply the selected service to the activity and then refresh the
     * SDK's cloud parameters. Only the seven-argument overload also reports success to
     * loginHandler.
     */
    public void loginDefaultServices(boolean canAnimate, String service,int selectedService, boolean savePhoneContacts, String requestFrom, AccountUtil accountUtil) {
        AccountOptions acctOptions = new AccountOptions();
        setAcctScope(acctOptions);
        setAcctOptions(canAnimate, service, acctOptions);
        setSettingsUtil();
        // The app-lock event flag is set only when app lock is enabled, and before sign-in starts.
        if(AppLockPreferences.getInstance(mContext).isAppLockEnable()) {
            AppLockPreferences.getInstance(mContext).setEventFromApp(true);
        }
        AccountUtil accountUtils = new AccountUtil(mContext);
        accountUtils.login(mActivity, acctOptions, new LogInListener() {

            @Override
            public void onLogIn(String token, String userId, String service, String baseDomain, boolean isPrefixEnabled) {

                // finish() inside this call does not end the method, so the cloud refresh below
                // still runs after the result is set.
                setIntentforSelectedServices(requestFrom,selectedService, savePhoneContacts);

                CardScanSyncSDK.Companion.getInstance(mContext).refresCloudParams();


            }

            @Override
            public void onLogIn(String username, String service, String userinfo, String authtoken, boolean canAnimate, AccountUtil.LoginHandler loginHandler, Context context) {


                setIntentforSelectedServices(requestFrom, selectedService, savePhoneContacts);

                CardScanSyncSDK.Companion.getInstance(mContext).refresCloudParams();

                // Reports the service name from the callback, not this method's own service
                // argument.
                loginHandler.onSuccess(service);
            }

            @Override
            public void onLogIn(String token, String userId) {

                setIntentforSelectedServices(requestFrom, selectedService, savePhoneContacts);

                CardScanSyncSDK.Companion.getInstance(mContext).refresCloudParams();


            }
        });
    }
    /**
     * Sets no service on the options, unlike the other flows, and requests the four scopes from
     * setAcctScope. The callback handling matches loginDefaultSave.
     */
    public void loginDetailContact(boolean canAnimate, AccountUtil accountUtil,final APIListener apiListener) {
        AccountOptions acctOptions = new AccountOptions();
        setAcctScope(acctOptions);
        setAcctWithoutService(canAnimate, acctOptions);
        setSettingsUtil();
        accountUtil.login(mActivity, acctOptions, new LogInListener() {
            @Override
            public void onLogIn(String userName, String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, Context context) {

                if (serviceUrl == null || serviceUrl.isEmpty()) {
                    getUserInfoCallback(userName, "zoho", zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil,apiListener);
                } else {
                    setDCbaseUrl(serviceUrl, zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil);
                    apiListener.onSuccess();
                }

            }

        });
    }
    /**
     * Requests the CRM platform scope plus the four from setAcctScope, five in all. The selected
     * service is applied only on the service-URL branch. On the other branch the user-info fetch
     * has no listener, so nothing more happens here after it.
     */
    public void loginPlatform(boolean canAnimate, String service,int selectedService,String requestFrom,boolean addToPhoneEnabled, AccountUtil accountUtil) {
        AccountOptions acctOptions = new AccountOptions();
        acctOptions.addScope("CRMPlatform/crmapi");
        setAcctScope(acctOptions);
        setAcctOptions(canAnimate, service, acctOptions);
        setSettingsUtil();
        accountUtil.login(mActivity, acctOptions, new LogInListener() {
            @Override
            public void onLogIn(String userName, String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, Context context) {
                if (serviceUrl == null || serviceUrl.isEmpty()) {
                    getUserInfo(userName, "zoho", zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil);
                } else {
                    // Stores the URL under service crmplatform rather than zoho, which is what
                    // setDCbaseUrl would pass.
                    setDcUrl(serviceUrl, zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil, "crmplatform");
                    setIntentforSelectedServices(requestFrom,selectedService,addToPhoneEnabled);
                }


            }

            @Override
            public void onLogIn(String username, String service, AccountUtil.LoginHandler loginHandler, Context context) {
                // Runs the base listener's handling first, then reports success only if a handler
                // was given.
                super.onLogIn(username, service, loginHandler, context);
                if (loginHandler != null) {
                    loginHandler.onSuccess(service);
                }
            }

            @Override
            public void onLogIn(String token, String userId) {
                super.onLogIn(token, userId);
            }
        });
    }
    /**
     * Same as loginPlatform, but it never sets a result or finishes, so the calling screen stays
     * open.
     */
    public void loginPlatformSettings(boolean canAnimate, String service, AccountUtil accountUtil) {
        AccountOptions acctOptions = new AccountOptions();
        acctOptions.addScope("CRMPlatform/crmapi");
        setAcctScope(acctOptions);
        setAcctOptions(canAnimate, service, acctOptions);
        setSettingsUtil();
        accountUtil.login(mActivity, acctOptions, new LogInListener() {
            @Override
            public void onLogIn(String userName, String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, Context context) {
                if (serviceUrl == null || serviceUrl.isEmpty()) {
                    getUserInfo(userName, "zoho", zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil);
                } else {
                    setDcUrl(serviceUrl, zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil, "crmplatform");
                }

            }

            @Override
            public void onLogIn(String username, String service, AccountUtil.LoginHandler loginHandler, Context context) {
                super.onLogIn(username, service, loginHandler, context);
                if (loginHandler != null) {
                    loginHandler.onSuccess(service);
                }
            }

        });
    }
    /**
     * The caller's listener handles every callback, so no code in this helper runs after sign-in.
     */
    public void loginSettings(boolean canAnimate, String service, AccountUtil accountUtil, LogInListener logInListener) {
        AccountOptions acctOptions = new AccountOptions();
        setAcctScope(acctOptions);
        setAcctOptions(canAnimate, service, acctOptions);
        setSettingsUtil();
        accountUtil.login(mActivity, acctOptions, logInListener);
    }
    /**
     * Example: service x yields options with service x, mode 2, the given animation flag, other
     * sign-in services shown and the app's analytics key.
     */
    public void setAcctOptions(boolean canAnimate, String service, AccountOptions acctOptions) {
        acctOptions.setService(service);
        setAcctWithoutService(canAnimate, acctOptions);
    }
    /**
     * The platform flows add their own scope before calling this, so their options carry five
     * scopes.
     */
    public void setAcctScope(AccountOptions acctOptions) {
        acctOptions.addScope("ZohoCRM/crmapi");
        acctOptions.addScope("ZohoContactManager/contactmanagerapi");
        acctOptions.addScope("ZohoContacts/contactapi");
        acctOptions.addScope("ZohoContacts/photoapi");
    }
    public void setAcctWithoutService(boolean canAnimate, AccountOptions acctOptions) {
        acctOptions.setMode(2);
        acctOptions.setCanAnimate(canAnimate);
        acctOptions.setShowSignInViaOtherServices(true);
        acctOptions.setGoogleAnalyticsKey(BCRApplication.Companion.getGOOGLEANALYTICS_APPID());
    }
    /**
     * Fixes the service to zoho and leaves the work to setDcUrl.
     */
    public void setDCbaseUrl(String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, AccountUtil accountUtil) {
        String service = "zoho";
        setDcUrl(serviceUrl, zuid, samlTokenName, isSamlLogin, loginHandler, accountUtil, service);
    }
    public void setDcUrl(String serviceUrl, String zuid, String samlTokenName, boolean isSamlLogin, AccountUtil.LoginHandler loginHandler, AccountUtil accountUtil, String service) {
        // serviceUrl goes in as setUsername's first argument, and the same URL is what
        // loginHandler receives. With serviceUrl s and service zoho, setUsername(s, zoho) runs,
        // then onSuccess(s) if a handler exists.
        accountUtil.setUsername(serviceUrl,service);
        if (loginHandler != null) {
            loginHandler.onSuccess(serviceUrl);
        }
    }
    /**
     * Codes 1, 2, 3, 4, 5, 8 and 9 each write the code and the phone-contacts flag into the
     * activity's own launch intent, return it with RESULT_OK and finish. Code 6 opens the account
     * list and leaves this activity open.
     */
    public void setIntentforSelectedServices(String requestFrom, int selectedService, boolean addToPhoneEnabled) {
        // Any value other than "detailcontact" or "contactList", null included, leaves the
        // activity open with no result set.
        if ("detailcontact".equals(requestFrom) || "contactList".equals(requestFrom)) {
            // Any value not listed here leaves the activity open with no result.
            if (selectedService == 2) {
                // Example: code 2 with addToPhoneEnabled true returns the extras selectedService=2
                // and savePhoneContacts=true to the caller.
                mActivity.getIntent().putExtra("selectedService", 2);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                // setResult has to come before finish, or the caller would not receive these
                // extras.
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            } else if (selectedService == 1) {
                mActivity.getIntent().putExtra("selectedService", 1);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            } else if (selectedService == 3) {
                mActivity.getIntent().putExtra("selectedService", 3);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            } else if (selectedService == 4) {
                mActivity.getIntent().putExtra("selectedService", 4);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            } else if (selectedService == 6) {
                // No result is set and the activity stays open here; the account list's answer
                // comes back later under request code 1.
                showSFAccountsPage();
            } else if (selectedService == 5) {
                mActivity.getIntent().putExtra("selectedService", 5);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            }
            else if (selectedService == 9) {
                mActivity.getIntent().putExtra("selectedService", 9);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            }
            else if (selectedService == 8) {
                mActivity.getIntent().putExtra("selectedService", 8);
                mActivity.getIntent().putExtra("savePhoneContacts", addToPhoneEnabled);
                mActivity.setResult(mActivity.RESULT_OK, mActivity.getIntent());
                mActivity.finish();
            }
        }
    }
    /**
     * Clears the forceful-logout flag. Every login method except loginDefaultSave calls this
     * before sign-in starts.
     */
    public void setSettingsUtil() {
        SettingsUtil settingsUtil = new SettingsUtil(mContext);
        settingsUtil.setForcefulLogout(false);
    }

}
