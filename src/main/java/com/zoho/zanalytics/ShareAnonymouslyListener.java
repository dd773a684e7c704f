package com.zoho.zanalytics;

import android.content.DialogInterface;
import android.os.Message;

/**
 * This class implements the functions performed when a user selects Share Anonymously option in the user consent dialog
 */
class ShareAnonymouslyListener implements DialogInterface.OnClickListener {

    ZAnalytics.User user;
    ZAnalytics.UserConsentInterface userConsent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same as including personal data, except the anonymous flag is "true". Requires user to
        // be set.
        UInfoProcessor.processUserInfo(user.emailId, user.isCurrent, "true", "false", "true", user.isPfx, user.dclPfx, user.dclBd);
        Message message = new Message();
        message.what = 8;
        // Uses the same message code as User.trackAnonymously. Singleton.engine must be non-null.
        Singleton.engine.sendMessage(message);
        if (userConsent != null) {
            userConsent.shareAnonymously();
        }
    }
}
