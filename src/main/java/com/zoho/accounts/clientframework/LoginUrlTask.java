/*
 * Generates the key pair in the background and ignores any failure. Then, on the main thread, it
 * builds the login URL from the state and the extra params and nests it as the serviceurl
 * parameter of the custom URL. The combined URL is opened in a custom tab with the given colour.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

class LoginUrlTask extends AsyncTask<Void, Void, Void> {

    IAMClientSDKImpl clientSDK;
    Context context;
    String customUrl;
    int color;
    HashMap params;
    String state;
    Map extraParams;

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            CryptoUtil.generateKeys(IAMClientSDKImpl.getContext(clientSDK));
        } catch(Exception ignore){

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        String loginUrl = URLUtil.getIAMOAuthURL(IAMClientSDKImpl.getContext(clientSDK), state, extraParams);
        // Adds the entry to the params map the caller supplied, so that map is changed.
        params.put("serviceurl", loginUrl);
        String url = URLUtil.appendParamMap(customUrl, params);
        Intent intent = new Intent(context, ChromeTabActivity.class);
        Util.startChromeTabActivity(intent, url, context, color);
    }
}
