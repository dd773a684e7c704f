package com.zoho.accounts.zohoaccounts;

/**
 * Receives the result of a scope enhancement: the token with the added scopes, or a token whose status
 * tells why it failed.
 */
public abstract class EnhanceTokenCallback {
    public abstract void onTokenFetchComplete(IAMToken iamToken);

    protected abstract void onTokenFetchFailed(IAMToken iamToken);
}
