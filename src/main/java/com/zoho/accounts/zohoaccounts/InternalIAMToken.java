package com.zoho.accounts.zohoaccounts;

/**
 * A token as the SDK stores it (table IAMOAuthTokens): its text, the time in milliseconds it is valid up
 * to, its scopes, its type ("AT" access, "RT" refresh, "TT" web temp token), its user and its API domain.
 */
public class InternalIAMToken {
    private final String token;
    private final long validUpto;
    private final String scopes;
    private final String type;
    private final String zuid;
    private final String apiDomain;

    InternalIAMToken(String token, long validUpto, String scopes, String type, String zuid, String apiDomain) {
        this.token = token;
        this.validUpto = validUpto;
        this.scopes = scopes;
        this.type = type;
        this.zuid = zuid;
        this.apiDomain = apiDomain;
    }

    InternalIAMToken(String token, long validUpto, String scopes, String type) {
        this(token, validUpto, scopes, type, null, null);
    }

    InternalIAMToken(String token, String scopes, String zuid, long validUpto) {
        this(token, validUpto, scopes, null, zuid, null);
    }

    String getToken() {
        return token;
    }

    long getValidUpto() {
        return validUpto;
    }

    String getScopes() {
        return scopes;
    }

    String getType() {
        return type;
    }

    String getZuid() {
        return zuid;
    }

    String getApiDomain() {
        return apiDomain;
    }
}
