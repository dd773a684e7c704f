/*
 * Receives the fetched URL, or the error code when the fetch failed.
 */
package com.zoho.accounts.clientframework;

public interface IAMUrlCallback {
    void onUrlFetchComplete(String url);

    void onUrlFetchFailed(IAMErrorCodes iamErrorCodes);
}
