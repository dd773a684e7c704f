package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Runs enhanceScope off the main thread, then handles its result on the main thread. All fields
 * must be set before execute().
 */
class AccountsHandler$2 extends AsyncTask<Void, Void, IAMNetworkResponse> {
        String portalId;
        String newScopes;
        IAMTokenCallback callback;
        HashMap extraParams;
        IAMUrlCallback urlCallback;
        boolean isRedirectedToChrome;
        AccountsHandler handler;
        Context context;

        @Override
        protected IAMNetworkResponse doInBackground(Void... params) {
            return handler.enhanceScope(context, portalId, newScopes);
        }


        @Override
        protected void onPostExecute(IAMNetworkResponse iamNetworkResponse) {
            super.onPostExecute(iamNetworkResponse);
            // iamNetworkResponse may be null here; notifyEnhanceTokenToApp turns that into a
            // failure callback.
            handler.notifyEnhanceTokenToApp(context, portalId, iamNetworkResponse, newScopes, extraParams, callback, urlCallback, isRedirectedToChrome);
        }
    }
