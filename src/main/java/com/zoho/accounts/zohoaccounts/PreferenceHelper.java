/*
 * Wraps the app's private preference file "iamlib.properties" in typed get, set and remove
 * helpers, and adds an encrypted store reached through EncryptedSharedPreferenceBuilder. String
 * reads that may live in either store go through getFromEncryptedPrefAndSharedPref, which prefers
 * the encrypted value and falls back to the plain one. Writes through
 * setIntoEncryptedPrefOrSharedPref fall back to the plain store when the encrypted write throws.
 * migrateToEncryptedSharedPref moves a value across and deletes the plain copy only after the
 * encrypted write returns. It also looks up resources of the running app by name, such as the
 * client id string.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.accounts.zohoaccounts.constants.ResourceType;

import java.util.Objects;

class PreferenceHelper {

    /**
     * When set, getStoredPref returns this instance; otherwise each call fetches the preference
     * file from the given Context.
     */
    private static SharedPreferences sharedPreferences;

    static String getClientID(Context context) {
        // getIdentifier gives 0 when the running app defines no string named c_id, so the method
        // then returns null instead of throwing.
        int c_id = getResourseIdFromParentApp(ResourceType.string, "c_id", context);
        String clientID = null;
        if (c_id != 0) {
            clientID = context.getResources().getString(c_id);
        }
        return clientID;
    }

    static SharedPreferences getStoredPref(Context context) {
        if (sharedPreferences != null) {
            return sharedPreferences;
        } else {
            // MODE_PRIVATE limits the file to this app; the Context caches the instance, so
            // repeated calls share one object.
            return context.getSharedPreferences("iamlib.properties", Context.MODE_PRIVATE);
        }
    }

    static void setIntoStoredPref(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value.
        getStoredPref(context).edit().putString(key, value).apply();
    }

    static String getFromStoredPref(Context context, String key) {
        return getStoredPref(context).getString(key, null);
    }

    static void removeFromStoredPref(Context context, String key) {
        getStoredPref(context).edit().remove(key).apply();
    }

    static Long getLongFromStoredPref(Context context, String key) {
        // Returns -1 when the key is absent; a value stored under the key with another type makes
        // getLong throw ClassCastException.
        return getStoredPref(context).getLong(key, -1);
    }

    static void setLongIntoStoredPref(Context context, String key, Long value) {
        getStoredPref(context).edit().putLong(key, value).apply();
    }

    static int getResourseIdFromParentApp(ResourceType type, String name, Context context) {
        // Searches the running app's package; returns 0 when no resource of that type and name
        // exists, which callers must check.
        return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
    }

    static int getIntFromStoredPref(Context context, String key) {
        // Absent keys read as 0, the same as a stored 0.
        return getStoredPref(context).getInt(key, 0);
    }

    static void setIntIntoStoredPref(Context context, String key, int value) {
        getStoredPref(context).edit().putInt(key, value).apply();
    }

    static Boolean getBooleanFromStoredPref(Context context, String key) {
        // Absent keys read as false.
        return getStoredPref(context).getBoolean(key, false);
    }

    static void setBooleanIntoStoredPref(Context context, String key, boolean value) {
        getStoredPref(context).edit().putBoolean(key, value).apply();
    }

    static String getFromEncryptedPrefAndSharedPref(Context context, String key) {
        String userInfo;
        try {
            // A null from the encrypted store means the value is read from the plain store. If
            // building or reading the encrypted store throws, the failure is logged and the plain
            // value is returned instead.
            if (Objects.equals(getFromEncryptedSharedPref(context, key), null)) {
                userInfo = getFromStoredPref(context, key);
            } else {
                userInfo = getFromEncryptedSharedPref(context, key);
            }
        } catch (Exception e) {
            LogUtil.sendLogs(e);
            userInfo = getFromStoredPref(context, key);
        }
        return userInfo;
    }

    /**
     * A secret kept in the plain store, encrypted with the SDK's own key pair (for when the encrypted store
     * can't be used); defaultValue when none is kept or it can't be read.
     */
    static String getKeyForKeystore(Context context, String key, String defaultValue) {
        // Entries are kept under the key with a "keystore_" prefix, which keeps them apart from
        // plain entries of the same name.
        String stored = getFromStoredPref(context, "keystore_" + key);
        if (stored == null) {
            return defaultValue;
        }
        try {
            // Any decryption failure is logged and treated like a missing value.
            return CryptoUtil.decryptWithRSA(context, stored);
        } catch (Exception e) {
            LogUtil.sendLogs(e);
            return defaultValue;
        }
    }

    static void saveKeyForKeystore(Context context, String key, String value) {
        try {
            // A missing public key is taken to mean no key pair exists yet, so one is generated
            // before encrypting. Any exception is logged, and the value is then not stored.
            if (getFromEncryptedPrefAndSharedPref(context, "publickey") == null) {
                CryptoUtil.generateKeys(context);
            }
            setIntoStoredPref(context, "keystore_" + key, CryptoUtil.encryptWithRSA(context, value));
        } catch (Exception e) {
            LogUtil.sendLogs(e);
        }
    }

    static String getFromEncryptedSharedPref(Context context, String key) {
        // A new builder is created on each call; null comes back when the key is absent.
        EncryptedSharedPreferenceBuilder encryptedSharedPrefBuilder = new EncryptedSharedPreferenceBuilder(context);
        return encryptedSharedPrefBuilder.getFromEncryptedStoredPref(key, null);
    }

    static void migrateToEncryptedSharedPref(Context context, String key) {
        // Absent keys are left alone. The plain copy is removed only after the encrypted write
        // returns; if that write throws, the value stays in the plain store, where
        // getFromEncryptedPrefAndSharedPref still finds it.
        if (getFromStoredPref(context, key) != null) {
            try {
                setIntoEncryptedSharedPref(context, key, getFromStoredPref(context, key));
                removeFromStoredPref(context, key);
            } catch (Exception e) {
                LogUtil.sendLogs(e);
            }

        }
    }

    static void setIntoEncryptedSharedPref(Context context, String key, String value) {
        EncryptedSharedPreferenceBuilder encryptedSharedPreferenceBuilder = new EncryptedSharedPreferenceBuilder(context);
        encryptedSharedPreferenceBuilder.setIntoEncryptedStoredPref(key, value);
    }

    static void setIntoEncryptedPrefOrSharedPref(Context context, String key, String value) {
        try {
            // On failure the value goes to the plain store, which the read path falls back to.
            setIntoEncryptedSharedPref(context, key, value);
        } catch (Exception e) {
            LogUtil.sendLogs(e);
            setIntoStoredPref(context, key, value);
        }
    }

}
