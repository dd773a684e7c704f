/*
 * Told whether a logout succeeded or failed; no details are passed.
 */
package com.zoho.accounts.clientframework;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFailed();
}
