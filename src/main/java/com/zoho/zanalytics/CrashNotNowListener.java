package com.zoho.zanalytics;

import android.content.DialogInterface;

/**
 * This class implements the functions performed when a user selects NotNow option in the crash consent dialog
 */
final class CrashNotNowListener implements DialogInterface.OnClickListener {

    ZAnalytics.CrashConsentInterface crashConsent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stores nothing; only the optional callback is notified.
        if (crashConsent != null) crashConsent.notNow();
    }
}
