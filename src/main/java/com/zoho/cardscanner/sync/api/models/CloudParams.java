/*
 * Collects the settings used to reach a cloud service: a base domain, three token strings, a URL
 * prefix, a user agent and three boolean switches. The constructor and field initializers give
 * every string a non-null start value, and the booleans start false. The setters overwrite any
 * value without checks, so passing null replaces these defaults.
 */
package com.zoho.cardscanner.sync.api.models;

public final class CloudParams {
    private String baseDomain;
    private String clientPortalOauthToken;
    private String mdmToken;
    private String oauthToken;
    /**
     * Primitive booleans, so isPrefixed, isScannerAI and isScannerAiJpDc all read false until set,
     * and each is changed only by its own setter.
     */
    private boolean isPrefixed;
    private boolean isScannerAI;
    private boolean isScannerAiJpDc;
    /**
     * Field initializers run before the constructor body, so urlPrefix and userAgent get their
     * values here, while baseDomain and the tokens are set in the constructor.
     */
    private String urlPrefix = "";
    private String userAgent = "CardScannerAndroidSDK";

    public CloudParams() {
        this.baseDomain = "zoho.com";
        this.oauthToken = "";
        this.mdmToken = "";
        this.clientPortalOauthToken = "";
    }

    public final String getBaseDomain() {
        return this.baseDomain;
    }

    public final String getClientPortalOauthToken() {
        return this.clientPortalOauthToken;
    }

    public final String getMdmToken() {
        return this.mdmToken;
    }

    public final String getOauthToken() {
        return this.oauthToken;
    }

    public final String getUrlPrefix() {
        return this.urlPrefix;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final boolean isPrefixed() {
        return this.isPrefixed;
    }

    public final boolean isScannerAI() {
        return this.isScannerAI;
    }

    public final boolean isScannerAiJpDc() {
        return this.isScannerAiJpDc;
    }

    public final void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    public final void setClientPortalOauthToken(String clientPortalOauthToken) {
        this.clientPortalOauthToken = clientPortalOauthToken;
    }

    public final void setMdmToken(String mdmToken) {
        this.mdmToken = mdmToken;
    }

    public final void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public final void setPrefixed(boolean isPrefixed) {
        this.isPrefixed = isPrefixed;
    }

    public final void setScannerAI(boolean isScannerAI) {
        this.isScannerAI = isScannerAI;
    }

    public final void setScannerAiJpDc(boolean isScannerAiJpDc) {
        this.isScannerAiJpDc = isScannerAiJpDc;
    }

    public final void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
