package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.util.Log;

/**
 * Records the sign-in SDK's unexpected errors in the device log.
 */
class LogUtil {
    private static final String TAG = "IAMOAuth2SDK";

    static void sendLogs(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    static void sendLogs(Throwable throwable, Context context) {
        sendLogs(throwable);
    }
}
