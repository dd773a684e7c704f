package com.zoho.accounts.zohoaccounts.utils;

import com.zoho.accounts.zohoaccounts.IAMToken;

/**
 * Result of checkAndLogout: keep the user (with the token fetched, or its failure status), or the user was
 * logged out because the server no longer accepts the user's refresh token.
 */
public interface CheckAndLogoutCallBack {
    void retainUser(IAMToken iamToken);

    void logoutUser();
}
