/*
 * Callback for custom field retrieval: failure with code and message, or success with count.
 */
package com.zoho.bcr.helpers;

public interface CustomFieldsFetchListener {
    public void onCFRetrieveFailure(int errorCode, String errorMessage);
    public void onCFRetrieveSuccess(int customFieldCount);
}
