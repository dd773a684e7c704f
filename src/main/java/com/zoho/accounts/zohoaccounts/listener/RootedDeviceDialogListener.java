package com.zoho.accounts.zohoaccounts.listener;

/** The user's answer to the rooted-device warning shown before sign-in. */
public interface RootedDeviceDialogListener {
    void onContinueClicked();

    void onCancelClicked();
}
