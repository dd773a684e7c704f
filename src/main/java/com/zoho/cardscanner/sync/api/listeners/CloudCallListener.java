/*
 * Shared base callbacks: transfer progress, and failure with an error code and message.
 */
package com.zoho.cardscanner.sync.api.listeners;

public interface CloudCallListener {
    void onProgress(long progress, long contentLength, boolean done);
    void onFailure(int errorCode, String errorMessage);
}
