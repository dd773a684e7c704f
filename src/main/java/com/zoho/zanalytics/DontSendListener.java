package com.zoho.zanalytics;

import android.content.DialogInterface;

/**
 * This class implements the functions performed when a user selects Don't send option in the user consent dialog
 */
class DontSendListener implements DialogInterface.OnClickListener {

    ZAnalytics.User user;
    ZAnalytics.UserConsentInterface userConsent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Turns off both stats and crash reports. Unlike the other two choices, no engine message
        // is sent.
        UInfoProcessor.processUserInfo(user.emailId, user.isCurrent, "false", "true", "false", user.isPfx, user.dclPfx, user.dclBd);
        if (userConsent != null) {
            userConsent.dontSend();
        }
    }
}
