package com.zoho.accounts.zohoaccounts.listener;

/**
 * Told when the SDK's native part can't be loaded for the device's ABI.
 */
public interface SsoKitAbiErrorListener {
    void onAbiFailed();
}
