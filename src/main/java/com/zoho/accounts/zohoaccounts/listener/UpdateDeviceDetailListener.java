package com.zoho.accounts.zohoaccounts.listener;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

/** Told the outcome of sending this device's details (app and SDK versions) to the accounts server. */
public interface UpdateDeviceDetailListener {
    void onSuccess(String result);

    void onFailure(IAMErrorCodes errorCode);
}
