package com.zoho.accounts.zohoaccounts.pojo;

/**
 * How a device is verified without asking the user, when the server asks for it during scope enhancement:
 * by a push (FCM) token, or by a Play Integrity token for the given cloud project. Either may be null.
 */
public class SilentVerificationConfigs {
    private final String fcmToken;
    private final Long cloudProjectId;

    public SilentVerificationConfigs(String fcmToken, Long cloudProjectId) {
        this.fcmToken = fcmToken;
        this.cloudProjectId = cloudProjectId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public Long getCloudProjectId() {
        return cloudProjectId;
    }
}
