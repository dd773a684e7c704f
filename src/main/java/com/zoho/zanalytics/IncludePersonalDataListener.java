package com.zoho.zanalytics;

import android.content.DialogInterface;
import android.os.Message;

/**
 * This class implements the functions performed when a user selects IncludePersonalData option in the user consent dialog
 */
class IncludePersonalDataListener implements DialogInterface.OnClickListener {

    ZAnalytics.User user;
    ZAnalytics.UserConsentInterface userConsent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The three flags are anonymous, dont-send and send-crash: not anonymous, stats on, crash
        // reports on. Requires user to be set.
        UInfoProcessor.processUserInfo(user.emailId, user.isCurrent, "false", "false", "true", user.isPfx, user.dclPfx, user.dclBd);
        Message message = new Message();
        message.what = 7;
        // Assumes Singleton.engine is non-null when this button is clicked; there is no check
        // here.
        Singleton.engine.sendMessage(message);
        if (userConsent != null) {
            userConsent.includePersonalData();
        }
    }
}
