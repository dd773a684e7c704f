/*
 * Fetches a profile on a background thread and hands the result to UserData's listener-based
 * update. The caller sets the package fields before execute. A token is fetched for user, and only
 * when it is valid does owner run the profile request.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.os.AsyncTask;

import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse;

class UserFetchTask extends AsyncTask<Void, Void, IAMNetworkResponse> {

    Context context;
    UserData user;
    UserData.UserFetchListener userFetchCallback;
    UserData owner;

    @Override
    protected IAMNetworkResponse doInBackground(Void... voids) {
        IAMToken accessToken = IAMOAuth2SDKImpl.Companion.getInstance(context).getToken(user);
        if (accessToken != null && IAMOAuth2SDK.getInstance(context).isValidToken(accessToken)) {
            return owner.callToFetchProfileInfo(context, accessToken);
        }
        return null;
    }

    @Override
    protected void onPostExecute(IAMNetworkResponse iamNetworkResponse) {
        super.onPostExecute(iamNetworkResponse);
        // Null means there was no usable token, which is reported as iam_network_response_error.
        if (iamNetworkResponse == null) {
            userFetchCallback.onFailed(IAMErrorCodes.iam_network_response_error);
        } else {
            owner.checkAndUpdateUserData(context, iamNetworkResponse, userFetchCallback);
        }
    }

}
