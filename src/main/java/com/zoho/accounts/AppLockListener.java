package com.zoho.accounts;

/**
 * Result of AppLockUtil's biometric or device-credential prompt.
 */
public interface AppLockListener {
    void onAuthenticationSuccess();

    void onAuthenticationFailure(int errorCode, String message);
}
