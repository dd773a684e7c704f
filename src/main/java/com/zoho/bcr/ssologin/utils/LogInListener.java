/*
 * Base callback for login results: every method has an empty body, so a subclass overrides only
 * the overloads its flow calls, such as the two- and five-argument onLogIn used by AccountUtil.
 * Being Serializable, it can be stored in a Bundle or Intent extra.
 */
package com.zoho.bcr.ssologin.utils;

import android.content.Context;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

import java.io.Serializable;

public abstract class LogInListener implements Serializable {
    public void onLogIn(String token, String userName, AccountUtil.LoginHandler loginHandler, Context context) {

    }

    public void onLogIn(String token, String userId) {

    }

    public void onLogIn(String token, String userId, String service, String baseDomain, boolean isPrefixEnabled) {

    }

    public void onLogfailed(IAMErrorCodes errorCode){}

    public void onLogIn(String token, String userId, String service, String baseDomain, boolean isPrefixEnabled, AccountUtil.LoginHandler loginHandler, Context context) {

    }
}
