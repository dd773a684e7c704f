/*
 * Holds one access-token result: the token string, its expires_in value and an IAMErrorCodes
 * status. Nothing in the class changes these after construction.
 */
package com.zoho.accounts.clientframework;

public final class IAMToken {

    private String token;
    private long expiresIn;
    private IAMErrorCodes status;

    private IAMToken(String token, long expires_in,IAMErrorCodes status) {
        this.token = token;
        this.expiresIn = expires_in;
        this.status = status;
    }

    /**
     * Error result. The token is null and expiresIn is -1, so getStatus, not the token, is what
     * tells a failure apart.
     */
    IAMToken(IAMErrorCodes errorCode) {
        this(null, -1,errorCode);
    }

    IAMErrorCodes getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "token='" + token + ", expiresIn=" + expiresIn + ", status=" + status;
    }

    public IAMToken(String access_token,long expires_in)
    {
        this(access_token,expires_in,IAMErrorCodes.OK);

    }

}
