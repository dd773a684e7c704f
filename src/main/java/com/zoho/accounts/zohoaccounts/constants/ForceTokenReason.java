package com.zoho.accounts.zohoaccounts.constants;

/**
 * Why the app asks for a token to be fetched again although the stored one has not expired. Its name is
 * kept with the time of the last forced fetch (TokenRefreshInfo).
 */
public enum ForceTokenReason {
    INVALID_OAUTH_TOKEN
}
