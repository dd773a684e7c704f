/*
 * IAMTokenCallback that passes a token fetch result to ZohoUser.checkAndLogoutUser. Failures are
 * wrapped in an IAMToken first, so both outcomes reach the same logout-or-retain decision. The
 * context, zohoUser and callback fields are used without null checks and must be set before a
 * fetch completes.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;

import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack;

public final class ZohoUserTokenCallback extends IAMTokenCallback {
    Context context;
    ZohoUser zohoUser;
    CheckAndLogoutCallBack callback;

    @Override
    protected void onTokenFetchInitiated() {

    }

    @Override
    protected void onTokenFetchComplete(IAMToken iamToken) {
        zohoUser.checkAndLogoutUser(context,iamToken,callback);
    }

    @Override
    protected void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
        // A null error code becomes general_error, which checkAndLogoutUser treats as a reason to
        // retain the user.
        IAMToken iamToken = iamErrorCodes == null ? new IAMToken(IAMErrorCodes.general_error) : new IAMToken(iamErrorCodes);
        zohoUser.checkAndLogoutUser(context,iamToken,callback);
    }
}
