package com.zoho.accounts.clientframework;

/**
 * Results of the portal SDK's calls. The server's OAuth error strings (for example "invalid_code") are
 * turned into these by name through Util.getErrorCode.
 */
public enum IAMErrorCodes {
    OK,
    general_error,
    nodata,
    no_user,
    user_cancelled,
    invalid_code,
    invalid_mobile_code,
    INVALID_OAUTHTOKEN,
    invalid_authtoken,
    inactive_refreshtoken,
    scope_already_enhanced,
    NETWORK_ERROR;

    public String getName() {
        return name();
    }
}
