package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The SDK's encrypted preferences (the RSA key pair of the sign-in), kept with a key from the Android
 * keystore. Where the keystore can't be had, it throws and PreferenceHelper falls back to plain preferences.
 */
class EncryptedSharedPreferenceBuilder {
    private static final String FILE = "iamlib_encrypted.properties";
    private final SharedPreferences preferences;

    EncryptedSharedPreferenceBuilder(Context context) {
        try {
            MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            preferences = EncryptedSharedPreferences.create(context, FILE, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String getFromEncryptedStoredPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    void setIntoEncryptedStoredPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
