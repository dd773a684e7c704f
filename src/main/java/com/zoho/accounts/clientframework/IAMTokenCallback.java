/*
 * Token fetch progress: a start notice, then either the token or an error code.
 */
package com.zoho.accounts.clientframework;

public interface IAMTokenCallback {
    void onTokenFetchInitiated();

    void onTokenFetchComplete(IAMToken iamToken);

    void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
