package com.zoho.accounts;

/**
 * Told the outcome of AppLockUtil's device-lock prompt: success, or a failure with the prompt's error code
 * (-1 for a rejected attempt, 11 when no device lock is enrolled) and its message.
 */
public interface AppLockListener {
    void onAuthenticationSuccess();

    void onAuthenticationFailure(int errorCode, String message);
}
