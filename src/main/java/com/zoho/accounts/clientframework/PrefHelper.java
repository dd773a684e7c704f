package com.zoho.accounts.clientframework;

import android.content.Context;

/**
 * The portal SDK's own preferences (the RSA key pair of the sign-in, under "publickey" and "privatekey").
 */
class PrefHelper {
    private static final String PREF_FILE = "iamclientportal.properties";

    static String getFromStoredPref(Context context, String key) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    static void setIntoStoredPref(Context context, String key, String value) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
