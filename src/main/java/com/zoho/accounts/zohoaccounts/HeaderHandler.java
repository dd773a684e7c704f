package com.zoho.accounts.zohoaccounts;

import java.util.Map;

/**
 * Told the request headers of a signed-in user (Authorization and the SDK's own headers) once its token is at
 * hand, or why they could not be had.
 */
public interface HeaderHandler {
    void onHeaderFetchComplete(Map<String, String> headers);

    void onHeaderFetchFailed(IAMErrorCodes errorCodes);
}
