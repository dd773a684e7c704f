package com.zoho.accounts.zohoaccounts.listener;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

/** Told whether the accounts server counts this device as verified for the user. */
public interface DeviceVerificationStatusCallback {
    void deviceVerified();

    void onError(IAMErrorCodes errorCode);
}
