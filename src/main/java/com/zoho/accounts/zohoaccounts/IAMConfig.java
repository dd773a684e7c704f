/*
 * Holds the sign-in SDK's settings in one instance, made when the class loads and shared by the
 * whole process. Builder has no build step: each setter writes straight into that instance and
 * returns itself, so a change shows at once to every getInstance reader. IAMOAuth2SDKImpl.init
 * sets the client details and accounts URL, and setSupportedDC sets the data-centre list and
 * current model.
 */
package com.zoho.accounts.zohoaccounts;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in SDK's settings: the accounts server and data centres, the app's client id, redirect URL and
 * initial scopes (from its resources c_id, redir_url and the init call), and the switches the app sets
 * through the Builder.
 */
public class IAMConfig {
    private static final IAMConfig INSTANCE = new IAMConfig();

    private String accountsBaseUrl;
    private String cid;
    private String redirectUrl;
    private String initScopes;
    private String appName;
    private String mdmToken;
    private String mdmProfileUrl;
    /**
     * Default package of the single sign-on app; getSsoPackageName(true) appends ".sso" to it to
     * give the account type.
     */
    private String ssoPackageName = "com.zoho.accounts.oneauth";
    private String restrictedEmail;
    private boolean migratedFromV2;
    private boolean skipSendingScopes;
    private boolean restrictLoginForRootedDevice;
    private boolean skipRootedDeviceDialog;
    private boolean blockPrivacyPolicy;
    private boolean loginRestricted;
    private boolean seamlessEnhanceScope;
    private boolean showCustomWebView;
    /**
     * -1 means no colour: startChromeTabActivity passes this on as an extra, and ChromeTabActivity
     * calls setToolbarColor only for other values.
     */
    private int chromeTabColor = -1;
    /**
     * Starts at the COM data centre; setSupportedDC replaces it with the first entry of a
     * non-empty list.
     */
    private ZIAMLoginModel currentZIAMModel = new ZIAMLoginModel(ZIAMDC.Companion.getCOM(), null, null);
    /**
     * handleRedirection sends a sign-in code to a returned accounts server only when it equals
     * accountsBaseUrl or one of these entries' URLs.
     */
    private List<ZIAMLoginModel> supportedDCs = new ArrayList<>();

    private IAMConfig() {
    }

    public static IAMConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null until init finds an initial URL or setSupportedDC falls back to the first data centre's
     * URL; used when a redirect names no server.
     */
    public String getAccountsBaseUrl() {
        return accountsBaseUrl;
    }

    /**
     * init reads this from the app's preferences; cipherGCMEncryption(byte[]) hashes it with
     * SHA-256 into its AES key.
     */
    public String getCid() {
        return cid;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Comma-separated: isEnhanceNeeded splits it on commas and trims each part, so "a, b" gives a
     * and b.
     */
    public String getInitScopes() {
        return initScopes;
    }

    public String getAppName() {
        return appName;
    }

    public String getMdmToken() {
        return mdmToken;
    }

    public String getMdmProfileUrl() {
        return mdmProfileUrl;
    }

    /** The OneAuth (SSO) app's package; with forAccountType its account type in the AccountManager. */
    public String getSsoPackageName(boolean forAccountType) {
        return forAccountType ? ssoPackageName + ".sso" : ssoPackageName;
    }

    public String getSsoPackageName() {
        return getSsoPackageName(false);
    }

    public String getRestrictedEmail() {
        return restrictedEmail;
    }

    public ZIAMLoginModel getCurrentZIAMModel() {
        return currentZIAMModel;
    }

    public List<ZIAMLoginModel> getSupportedDCs() {
        return supportedDCs;
    }

    public boolean isMigrartedFromV2() {
        return migratedFromV2;
    }

    public boolean shouldSkipSendingScopes() {
        return skipSendingScopes;
    }

    public boolean isRestrictLoginForRootedDevice() {
        return restrictLoginForRootedDevice;
    }

    public boolean isSkipRootedDeviceDialog() {
        return skipRootedDeviceDialog;
    }

    public boolean blockPrivacyPolicy() {
        return blockPrivacyPolicy;
    }

    public boolean isLoginRestricted() {
        return loginRestricted;
    }

    public boolean shouldSeamlessEnhanceScope() {
        return seamlessEnhanceScope;
    }

    public boolean isShowCustomWebView() {
        return showCustomWebView;
    }

    public int getChromeTabColor() {
        return chromeTabColor;
    }

    public static class Builder {
        /**
         * getBuilder always returns this one object, so chained calls all act on INSTANCE.
         */
        private static final Builder BUILDER = new Builder();

        public static Builder getBuilder() {
            return BUILDER;
        }

        public Builder skipSendingScopes(boolean skip) {
            INSTANCE.skipSendingScopes = skip;
            return this;
        }

        public Builder setAccountsBaseUrl(String url) {
            INSTANCE.accountsBaseUrl = url;
            return this;
        }

        public Builder setCurrentZIAMLoginModel(ZIAMLoginModel model) {
            INSTANCE.currentZIAMModel = model;
            return this;
        }

        /**
         * checkDeviceVerificationStatusUsingFcm also overwrites this on each call with its own
         * argument.
         */
        public Builder shouldOnlyEnhanceIfSeamless(boolean seamless) {
            INSTANCE.seamlessEnhanceScope = seamless;
            return this;
        }

        public Builder shouldShowCustomWebView(boolean show) {
            INSTANCE.showCustomWebView = show;
            return this;
        }

        /**
         * init calls this, overwriting all four values together, so a later init replaces the
         * earlier scopes and app name.
         */
        Builder setClientDetails(String cid, String redirectUrl, String initScopes, String appName) {
            INSTANCE.cid = cid;
            INSTANCE.redirectUrl = redirectUrl;
            INSTANCE.initScopes = initScopes;
            INSTANCE.appName = appName;
            return this;
        }

        Builder setSupportedDCs(List<ZIAMLoginModel> supportedDCs) {
            INSTANCE.supportedDCs = supportedDCs;
            return this;
        }
    }
}
