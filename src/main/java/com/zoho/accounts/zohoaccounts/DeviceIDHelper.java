package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.provider.Settings;

/** The device's id sent to the accounts server (X-Device-Id, app verification); null when it has none. */
class DeviceIDHelper {
    static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
