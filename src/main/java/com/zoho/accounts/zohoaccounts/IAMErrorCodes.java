package com.zoho.accounts.zohoaccounts;

/**
 * Results of the sign-in SDK's calls. The accounts server's error strings (for example "invalid_code") are
 * turned into these by name (Util.getErrorCode). A code can carry a description, the throwable that caused it
 * and, for user_already_logged_in, the zuid of the user already signed in.
 */
public enum IAMErrorCodes {
    OK,
    general_error,
    no_user,
    NETWORK_ERROR,
    INVALID_OAUTHTOKEN,
    invalid_authtoken,
    invalid_code,
    invalid_mobile_code,
    inactive_refreshtoken,
    user_cancelled,
    close_account,
    scope_already_enhanced,
    scope_enhancement_failed,
    seamless_enhance_failed,
    device_verification_failed,
    remote_token_error,
    iam_network_response_error,
    temp_token_not_available,
    invalid_external_url,
    invalid_json_response,
    null_pointer_exception,
    illegal_State_Exception,
    photo_update_success,
    photo_update_failure,
    permission_change_not_allowed,
    no_pending_notification,
    user_already_logged_in,
    device_lock_authentication_failed,
    no_device_lock_enrolled;

    private String description;
    private Throwable trace;
    private String zuid;

    public String getName() {
        return name();
    }

    public String getDescription() {
        return description != null ? description : name();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Throwable getTrace() {
        return trace;
    }

    public void setTrace(Throwable trace) {
        this.trace = trace;
    }

    public String getZuid() {
        return zuid;
    }

    public void setZuid(String zuid) {
        this.zuid = zuid;
    }
}
