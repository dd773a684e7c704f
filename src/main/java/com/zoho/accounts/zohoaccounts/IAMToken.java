package com.zoho.accounts.zohoaccounts;

import java.util.HashMap;

/**
 * An access token handed to the app, or, with no token, the error status of the request. expiresIn is the
 * time in milliseconds the token is valid up to.
 */
public class IAMToken {
    private String token;
    private long expiresIn;
    private IAMErrorCodes status;
    private String zuid;

    public IAMToken(IAMErrorCodes status) {
        this(null, -1, status);
    }

    public IAMToken(String token, long expiresIn) {
        this(token, expiresIn, IAMErrorCodes.OK);
    }

    IAMToken(InternalIAMToken internalToken) {
        this(internalToken.getToken(), internalToken.getValidUpto(),
                internalToken.getToken() != null ? IAMErrorCodes.OK : IAMErrorCodes.no_user);
        this.zuid = internalToken.getZuid();
    }

    private IAMToken(String token, long expiresIn, IAMErrorCodes status) {
        this.token = token;
        this.expiresIn = expiresIn;
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public IAMErrorCodes getStatus() {
        return status;
    }

    public String getZuid() {
        return zuid;
    }

    /**
     * The headers an API call with this token sends: the OAuth authorization and, for managed devices, the
     * MDM token.
     */
    public HashMap<String, String> getRequiredHeaderTokens() {
        HashMap<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("Authorization", "Zoho-oauthtoken " + token);
        }
        String mdmToken = Util.generateMdmToken(true);
        if (mdmToken != null) {
            headers.put("X-MDM-Token", mdmToken);
        }
        return headers;
    }

    @Override
    public String toString() {
        return "token='" + token + ", expiresIn=" + expiresIn + ", status=" + status;
    }
}
