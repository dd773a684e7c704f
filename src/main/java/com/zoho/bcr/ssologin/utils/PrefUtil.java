/*
 * Stores login and app-state values in one SharedPreferences file named loginPreference, opened in
 * multi-process mode by every accessor. Public methods only build key names and hand off to three
 * private readers and three private writers, so every value shares this one store. Account values
 * are keyed per service as serviceName plus a suffix such as _authToken. Several getters fall back
 * to an unprefixed global key when the per-service entry is missing or empty. Writes end with
 * apply, so the in-memory map changes at once while the disk write happens asynchronously.
 */
package com.zoho.bcr.ssologin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * All members are static, so the abstract class is used without instances.
 */
@SuppressLint("CommitPrefEdits")
public abstract class PrefUtil {

    /**
     * A missing key reads as false, so every flag starts unset until its setter stores true.
     */
    private static boolean getBoolPreference(Context context, String prefname) {
        return context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS).getBoolean(prefname, false);
    }

    /**
     * A missing key reads as -1 rather than 0, which offsets the counters built on this reader.
     */
    private static int getIntPreference(Context context, String prefname) {
        return context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS).getInt(prefname, -1);
    }

    /**
     * A missing key reads as the empty string, which is the case the TextUtils.isEmpty fallbacks
     * below detect.
     */
    private static String getStringPreference(Context context, String prefname) {
        return context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS).getString(prefname, "");
    }

    /**
     * For service svc, reads svc_authToken first. If that is absent or empty, it returns the
     * global authToken entry, and if both are missing the result is the empty string. getUserEmail
     * and getUserId use the same two-step lookup.
     */
    public static String getAuthToken(Context context, String serviceName) {
        String token = getStringPreference(context, serviceName + "_authToken");
        if (TextUtils.isEmpty(token)) {
            token = getStringPreference(context, "authToken");
        }
        return token;
    }

    public static String getUserEmail(Context context, String serviceName) {
        String email = getStringPreference(context, serviceName + "_userEmail");
        if (TextUtils.isEmpty(email)) {
            email = getStringPreference(context, "userEmail");
        }
        return email;
    }

    public static String getUserId(Context context, String serviceName) {
        String userId = getStringPreference(context, serviceName + "_userId");
        if (TextUtils.isEmpty(userId)) {
            userId = getStringPreference(context, "userId");
        }
        return userId;
    }


    public static void saveBaseDomain(Context context, String val) {
        setStringPreference(context, "baseDomain", val);
    }

    public static String getBaseDomain(Context context) {
        return getStringPreference(context, "baseDomain");
    }

    public static void saveUrlPrefix(Context context, String val) {
        setStringPreference(context, "urlPrefix", val);
    }

    public static String getUrlPrefix(Context context) {
        return getStringPreference(context, "urlPrefix");
    }

    public static boolean isPrefix(Context context) {
        return getBoolPreference(context, "isPrefix");
    }

    public static void saveIsPrefix(Context context, boolean val) {
        setBoolPreference(context, "isPrefix", val);
    }

    /**
     * Writes only the per-service key, because no method here writes the global authToken key.
     * Passing null removes the key, since Editor.putString treats null like remove, and isLoggedIn
     * then returns false.
     */
    public static void saveAuthToken(Context context, String authToken, String serviceName) {
        setStringPreference(context, serviceName + "_authToken", authToken);
    }

    public static void saveUserEmail(Context context, String userEmail, String serviceName) {
        setStringPreference(context, serviceName + "_userEmail", userEmail);
    }

    public static void saveUserId(Context context, String userId, String serviceName) {
        setStringPreference(context, serviceName + "_userId", userId);
    }

    public static void saveUserName(Context context, String userName, String serviceName) {
        setStringPreference(context, serviceName + "_userName", userName);
    }

    public static void removeUserName(Context context, String serviceName) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.remove(serviceName + "_userName");
        edit.apply();
    }

    public static void saveRefreshToken(Context context, String refeshToken, String serviceName) {
        setStringPreference(context, serviceName + "_refreshToken", refeshToken);
    }

    /**
     * Tests only whether the per-service key exists, not its value or the global fallback. A
     * stored empty string counts as logged in, while a token reachable only through the global
     * authToken key does not.
     */
    public static boolean isLoggedIn(Context context, String serviceName) {
        SharedPreferences sp = context.getSharedPreferences("loginPreference",
                Context.MODE_MULTI_PROCESS);
        return (sp.contains(serviceName + "_authToken"));
    }

    /**
     * After this removal, getAuthToken for the same service still returns the global authToken
     * value if one is stored.
     */
    public static void removeAuthToken(Context context, String serviceName) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.remove(serviceName + "_authToken");
        edit.apply();
    }

    public static void removeUserId(Context context, String serviceName) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.remove(serviceName + "_userId");
        edit.apply();
    }

    public static void removeUrlPrefix(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.remove("urlPrefix");
        edit.apply();
    }

    public static void saveUniqueToken(Context context, String uniqueToken, String serviceName) {
        setStringPreference(context, serviceName + "_uniqueToken", uniqueToken);
    }

    /**
     * Falls back to the global uniqueToken written by the two-argument overload, so a service
     * without its own token shares that device-wide value.
     */
    public static String getUniqueToken(Context context, String serviceName) {
        String token = getStringPreference(context, serviceName + "_uniqueToken");
        if (TextUtils.isEmpty(token)) {
            token = getStringPreference(context, "uniqueToken");
        }
        return token;
    }

    public static void saveUniqueToken(Context context, String uniqueToken) {
        setStringPreference(context, "uniqueToken", uniqueToken);
    }

    public static String getUniqueToken(Context context) {
        return getStringPreference(context, "uniqueToken");
    }

    /**
     * Clears only the global key; per-service uniqueToken entries remain and are still returned by
     * the service-name getter.
     */
    public static void removeUniqueToken(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.remove("uniqueToken");
        edit.apply();
    }

    /**
     * Because a missing count reads as -1, the first call stores 0 and the second stores 1, so
     * getAppOpenCount is one less than the number of calls.
     */
    public static void AppOpenCount(Context context) {
        setIntPreference(context, "appOpenCount_197", getAppOpenCount(context) + 1);
    }

    public static int getAppOpenCount(Context context) {
        return getIntPreference(context, "appOpenCount_197");
    }

    public static boolean isAppRated(Context context) {
        return getBoolPreference(context, "isUserRated");
    }

    public static void setUserRated(Context context, boolean value) {
        setBoolPreference(context, "isUserRated", value);
    }

    public static void setRatingDirectScore(Context context, int value) {
        setIntPreference(context, "PREFERENCE_RATING_SCORE", value);
    }

    /**
     * Adds to the same key that setRatingDirectScore overwrites, and stops changing once
     * isAppRated is true. With no stored score, adding 3 stores 2 because of the -1 default, and
     * adding 3 again stores 5.
     */
    public static void setRatingScore(Context context, int value) {
        if (!isAppRated(context)) {
            setIntPreference(context, "PREFERENCE_RATING_SCORE", getRatingScore(context) + value);
        }
    }

    public static int getRatingScore(Context context) {
        return getIntPreference(context, "PREFERENCE_RATING_SCORE");
    }

    public static boolean isContactManagerMigrationChecked(Context context) {
        return getBoolPreference(context, "PREFERENCE_IS_CONTACT_MANAGER_CHECKED");
    }

    /**
     * Only ever stores true; nothing in this class clears this flag, unlike the contact-present
     * flag.
     */
    public static void setContactManagerMigrationChecked(Context context) {
        setBoolPreference(context, "PREFERENCE_IS_CONTACT_MANAGER_CHECKED", true);
    }

    public static boolean isContactManagerContactPresent(Context context) {
        return getBoolPreference(context, "PREFERENCE_IS_CONTACT_MANAGER_PRESENT");
    }

    public static void resetContactManagerContactPresent(Context context) {
        setContactManagerContactPresent(context, false);
    }

    public static boolean isAppMigrated3_2(Context context) {
        return getBoolPreference(context, "appMigration3_2");
    }

    public static void setAppMigrated3_2(Context context, boolean value) {
        setBoolPreference(context, "appMigration3_2", value);
    }

    public static void saveOrphanAuthToken(Context context, String authToken) {
        setStringPreference(context, "orphanAuthToken", authToken);
    }

    public static void setContactManagerContactPresent(Context context, boolean value) {
        setBoolPreference(context, "PREFERENCE_IS_CONTACT_MANAGER_PRESENT", value);
    }

    public static boolean isStorageMigrated(Context context) {
        return getBoolPreference(context, "storageMigrationPreference");
    }

    public static void setStorageMigrated(Context context) {
        setBoolPreference(context, "storageMigrationPreference", true);
    }

    /**
     * Each writer opens the store, edits one key and applies, so several saves in a row become
     * separate asynchronous commits rather than one batch.
     */
    private static void setBoolPreference(Context context, String prefname, boolean value) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.putBoolean(prefname, value);
        edit.apply();
    }

    private static void setIntPreference(Context context, String prefname, int value) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.putInt(prefname, value);
        edit.apply();
    }

    /**
     * A null value removes the key, so the string getters then return their empty default.
     */
    private static void setStringPreference(Context context, String prefname, String value) {
        SharedPreferences prefs = context
                .getSharedPreferences("loginPreference",
                        Context.MODE_MULTI_PROCESS);
        Editor edit = prefs.edit();
        edit.putString(prefname, value);
        edit.apply();
    }

}
