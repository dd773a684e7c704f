package com.zoho.zanalytics;

import android.content.DialogInterface;

/**
 * This class implements the functions performed when a user selects DontAsk option in the crash consent dialog
 */
final class CrashDontAskListener implements DialogInterface.OnClickListener {

    ZAnalytics.CrashConsentInterface crashConsent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is written before the callback, so it stays set even if the callback
        // throws.
        PrefWrapper.setData(true, "dont_ask_crash_consent");
        if (crashConsent != null) crashConsent.dontAsk();
    }
}
