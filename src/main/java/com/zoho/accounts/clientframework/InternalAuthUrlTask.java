/*
 * Generates the key pair in the background and ignores any failure. Then, on the main thread, it
 * asks IAMClientSDKImpl for the login URL with the given extra params and delivers it through the
 * callback.
 */
package com.zoho.accounts.clientframework;

import android.os.AsyncTask;

import java.util.HashMap;

class InternalAuthUrlTask extends AsyncTask<Void, Void, Void>{

    IAMClientSDKImpl clientSDK;
    UrlCallback callback;
    HashMap params;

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
        IAMClientSDKImpl.fetchInternalIAMAuthUrl(clientSDK, params, callback);
    }
}
