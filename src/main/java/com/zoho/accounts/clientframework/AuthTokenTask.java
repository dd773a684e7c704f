/*
 * Generates the key pair off the main thread and ignores any failure. Then, on the main thread, it
 * passes the stored auth token, base URL and callback to IAMClientSDKImpl to exchange for an OAuth
 * token.
 */
package com.zoho.accounts.clientframework;

import android.os.AsyncTask;

class AuthTokenTask extends AsyncTask<Void, Void, Void>{

        IAMClientSDKImpl clientSDK;
        IAMTokenCallback callback;
        String accountsBaseUrl;
        String authToken;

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
            IAMClientSDKImpl.fetchOAuthToken(clientSDK, authToken, accountsBaseUrl, callback);
        }
    }
