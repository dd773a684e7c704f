package com.zoho.accounts.zohoaccounts;

/** The sign-in SDK's debug log (the device log under the SDK's tag). */
class Log {
    private static final String TAG = "IAMOAuth2SDK";

    static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
