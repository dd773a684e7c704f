package com.zoho.accounts.zohoaccounts;

/**
 * Receives the result of a sign-in or token request.
 */
public abstract class IAMTokenCallback {
    protected abstract void onTokenFetchInitiated();

    protected abstract void onTokenFetchComplete(IAMToken iamToken);

    protected abstract void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
