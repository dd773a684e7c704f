/*
 * Runs the accounts SDKs' check-and-logout step and passes the outcome to one listener. One method
 * uses the OAuth2 SDK with its current user and an invalid-token reason. The other uses the client
 * SDK kept for the CRM platform. Both route logout to onUserLoggedOut, while a retained user goes
 * to onUserRetained with a token or to onRetainUserForCrmPlatform with error codes.
 */
package com.zoho.cardscanner.sync;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zoho.accounts.clientframework.CheckAndLogoutCallBack;
import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.accounts.zohoaccounts.UserData;
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason;

public final class SyncAccountUtils {
    public interface CheckAndLogoutListener {
        void onUserRetained(@Nullable IAMToken token);

        void onUserLoggedOut();

        void onRetainUserForCrmPlatform(@Nullable IAMErrorCodes codes);
    }

    public void checkAndLogoutUser(Context context, CheckAndLogoutListener listener) {
        IAMOAuth2SDK sdkInstance = IAMOAuth2SDK.Companion.getInstance(context);
        UserData userData = sdkInstance.getCurrentUser();
        com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack callback = new com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack() {
            @Override
            public void retainUser(@Nullable IAMToken token) {
                listener.onUserRetained(token);
            }

            @Override
            public void logoutUser() {
                listener.onUserLoggedOut();
            }
        };
        // The reason tells the SDK that the check follows a rejected OAuth token.
        sdkInstance.checkAndLogout(userData, ForceTokenReason.INVALID_OAUTH_TOKEN, callback);

    }


    public void checkAndLogoutUserCrmPlatform(Context context, CheckAndLogoutListener listener) {

        IAMClientSDK iamclientSdkInstance = IAMClientSDK.getInstance(context);
        // The current user is read from the same SDK instance that performs the check.
        iamclientSdkInstance.checkAndLogout(iamclientSdkInstance.getCurrentUser(), new CheckAndLogoutCallBack() {
            public void retainUser(IAMErrorCodes iamErrorCodes) {
                listener.onRetainUserForCrmPlatform(iamErrorCodes);
            }

            public void logoutUser() {
                listener.onUserLoggedOut();
            }
        });

    }
}
