/*
 * Reports that a field list has loaded, or a failure code and message.
 */
package com.zoho.bcr.listener;

public interface FieldListLoader {
    void onFieldsListLoaded();
    void onLoadingFailed(int returnCode, String message);
}
