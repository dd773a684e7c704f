package com.zoho.zanalytics;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * This class implements the functions performed when a user selects SendNow option in the crash consent dialog
 */
final class CrashSendListener implements DialogInterface.OnClickListener {

    String lastCrashInfo;
    String lastCrashTrace;
    ZAnalytics.CrashConsentInterface crashConsent;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Any failure, such as lastCrashInfo not parsing as JSON, is swallowed so the consent
        // callback below still runs.
        try {
            SyncModel syncModel = new SyncModel();
            syncModel.setExtraData(lastCrashTrace);
            syncModel.setFormedJson(new JSONObject(lastCrashInfo));
            syncModel.setUid("-1");
            SyncManager.CrashSendThread thread = new SyncManager.CrashSendThread(syncModel);
            thread.start();
        } catch (Exception e) {
        }
        // The callback is optional and runs whether or not sending started.
        if (crashConsent != null) crashConsent.sendNow();
    }
}
