/*
 * Decides after a check: keep the user, with the error code, or log out.
 */
package com.zoho.accounts.clientframework;

public interface CheckAndLogoutCallBack {
    void retainUser(IAMErrorCodes iamErrorCodes);

    void logoutUser();
}
