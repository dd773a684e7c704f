/*
 * Stores app lock values (booleans, ints and strings under fixed keys) in one private
 * SharedPreferences file, "com.zoho.bcr.applockpreference". Each getter loads its key once into a
 * nullable field and returns that cached copy afterwards. Each setter first clears the field and
 * then writes through a synchronous commit, so the next getter call reads storage again. The
 * caches belong to each instance, and getInstance builds a fresh object on every call, so a value
 * written through one instance is not seen by another instance that already cached the old value.
 */
package com.zoho.bcr.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppLockPreferences {
    /**
     * These constants and the string literals inside the methods name entries in the same
     * preferences file; a getter and its setter only stay in step when they use the identical key.
     */
    private static final String APP_LOCK_BLOCKED_CERTAIN_SESSION = "APP_LOCK_BLOCKED_CERTAIN_SESSION";
    private static final String APP_LOCK_CERTAIN_SESSION = "APP_LOCK_CERTAIN_SESSION";
    private static final String PREFERENCE_LOCK_SESSION_STATUS = "PREFERENCE_LOCK_SESSION_STATUS";
    private static final String PREF_FINGER_PRINT_ATTEMPT_EXPIRED = "PREF_FINGER_PRINT_ATTEMPT_EXPIRED";
    private static final String PREF_LOCK_MODE_STATUS = "PREF_LOCK_MODE_STATUS";
    private static final String PREF_RESUME_CAMERA_ACTIVITY = "PREF_RESUME_CAMERA_ACTIVITY";
    private static AppLockPreferences appLockPreferences = null;
    /**
     * Each cache field is null (or, for strings, empty) until its getter loads it; setters reset
     * it to null so the next read goes back to the file.
     */
    private Boolean appLock = null;
    private Boolean appLockBlockedForCertainTime;
    private Boolean appLockCertainTime;
    private Boolean appLockSessionExpired;
    private Boolean cameraResume;
    private String currentTimeForAppLock;
    private String currentTimeForAppLockBlocked;
    private Boolean eligibleToStartSession;
    private Boolean eventFromApp;
    private Boolean fingerPrintAttemptExpired;
    private Boolean isUpdateSecurityQuestionAlertShown;
    private String lockHashPwd;
    private Boolean lockMode;
    private Boolean lockSessionExpired;
    private Integer lockSessionInterval;
    private String lockUserSalt;
    private String mFalse = "false";
    private String mTrue = "true";
    private String oldHashPwd;
    private Boolean oneTimePasswordAsked;
    private Integer passwordAttempt;
    private String passwordHint;
    private String passwordType;
    /**
     * Held for the life of the instance; every read and write calls getSharedPreferences on it.
     */
    private final Context context;
    private String securityAnswer1;
    private String securityAnswer2;
    private String securityAnswer3;
    private String securityQuestion1;
    private String securityQuestion2;
    private String securityQuestion3;
    private String securitySalt;
    private Boolean useFingerPrint;

    public AppLockPreferences(Context context) {
        this.context = context;
    }

    public boolean isEventFromApp() {
        if (this.eventFromApp == null) {
            this.eventFromApp = Boolean.valueOf(getBoolPreference("isEventFromApp"));
        }
        return this.eventFromApp.booleanValue();
    }

    public void setEventFromApp(boolean isEventFromApp) {
        this.eventFromApp = null;
        setBoolPreference("isEventFromApp", isEventFromApp);
    }

    /**
     * Only a non-empty value stays cached. If the stored value is missing or "", this getter reads
     * the file again on every call and returns "". The same holds for every String getter below.
     */
    public String getLockHashPwd() {
        if (TextUtils.isEmpty(this.lockHashPwd)) {
            this.lockHashPwd = getStringPreference("lockHashPassword");
        }
        return this.lockHashPwd;
    }

    public void saveLockHashPwd(String lockHashPwd) {
        this.lockHashPwd = null;
        setStringPreference("lockHashPassword", lockHashPwd);
    }

    public String getLockUserSalt() {
        if (TextUtils.isEmpty(this.lockUserSalt)) {
            this.lockUserSalt = getStringPreference("lockUserSalt");
        }
        return this.lockUserSalt;
    }

    public void saveLockUserSalt(String lockUserSalt) {
        this.lockUserSalt = null;
        setStringPreference("lockUserSalt", lockUserSalt);
    }

    public String getPasswordType() {
        if (TextUtils.isEmpty(this.passwordType)) {
            this.passwordType = getStringPreference("passwordType");
        }
        return this.passwordType;
    }

    public void savePasswordType(String passwordType) {
        this.passwordType = null;
        setStringPreference("passwordType", passwordType);
    }

    public void saveOldHashedPassword(String oldHashPwd) {
        this.oldHashPwd = null;
        setStringPreference("lockOldHashPassword", oldHashPwd);
    }

    public String getPasswordHint() {
        if (TextUtils.isEmpty(this.passwordHint)) {
            this.passwordHint = getStringPreference("passwordHint");
        }
        return this.passwordHint;
    }

    public void savePasswordHint(String passwordHint) {
        this.passwordHint = null;
        setStringPreference("passwordHint", passwordHint);
    }

    /**
     * A missing key gives 0 through the -1 sentinel in getIntPreference, and a stored -1 also
     * reads back as 0.
     */
    public int getSessionIntervals() {
        if (this.lockSessionInterval == null) {
            this.lockSessionInterval = Integer.valueOf(getIntPreference("lockSessionIntervals", 0));
        }
        return this.lockSessionInterval.intValue();
    }

    public void saveSessionIntervals(int lockSessionIntervals) {
        this.lockSessionInterval = null;
        setIntPreference("lockSessionIntervals", lockSessionIntervals);
    }

    /**
     * False until APP_LOCK_STATUS has been written, because the one-argument getBoolPreference
     * defaults to false.
     */
    public boolean isAppLockEnable() {
        if (this.appLock == null) {
            this.appLock = Boolean.valueOf(getBoolPreference("APP_LOCK_STATUS"));
        }
        return this.appLock.booleanValue();
    }

    public void setAppLockStatus(boolean flag) {
        this.appLock = null;
        setBoolPreference("APP_LOCK_STATUS", flag);
    }

    public void setPasswordAttempt(int count) {
        this.passwordAttempt = null;
        setIntPreference("passwordAttempt", count);
    }

    /**
     * Starts at 0 when nothing is stored; the value is whatever setPasswordAttempt last committed,
     * with no bounds check here.
     */
    public int getPasswordAttempt() {
        if (this.passwordAttempt == null) {
            this.passwordAttempt = Integer.valueOf(getIntPreference("passwordAttempt", 0));
        }
        return this.passwordAttempt.intValue();
    }

    public void setSecurityQuestion1(String securityQuestion1) {
        this.securityQuestion1 = null;
        setStringPreference("securityQuestion1", securityQuestion1);
    }

    public String getSecurityQuestion1() {
        if (TextUtils.isEmpty(this.securityQuestion1)) {
            this.securityQuestion1 = getStringPreference("securityQuestion1");
        }
        return this.securityQuestion1;
    }

    public void setSecurityQuestion2(String securityQuestion2) {
        this.securityQuestion2 = null;
        setStringPreference("securityQuestion2", securityQuestion2);
    }

    public String getSecurityQuestion2() {
        if (TextUtils.isEmpty(this.securityQuestion2)) {
            this.securityQuestion2 = getStringPreference("securityQuestion2");
        }
        return this.securityQuestion2;
    }

    public void setSecurityQuestion3(String securityQuestion3) {
        this.securityQuestion3 = null;
        setStringPreference("securityQuestion3", securityQuestion3);
    }

    public String getSecurityQuestion3() {
        if (TextUtils.isEmpty(this.securityQuestion3)) {
            this.securityQuestion3 = getStringPreference("securityQuestion3");
        }
        return this.securityQuestion3;
    }

    public void setSecurityAnswer1(String securityAnswer1) {
        this.securityAnswer1 = null;
        setStringPreference("securityAnswer1", securityAnswer1);
    }

    public String getSecurityAnswer1() {
        if (TextUtils.isEmpty(this.securityAnswer1)) {
            this.securityAnswer1 = getStringPreference("securityAnswer1");
        }
        return this.securityAnswer1;
    }

    public void setSecurityAnswer2(String securityAnswer2) {
        this.securityAnswer2 = null;
        setStringPreference("securityAnswer2", securityAnswer2);
    }

    public String getSecurityAnswer2() {
        if (TextUtils.isEmpty(this.securityAnswer2)) {
            this.securityAnswer2 = getStringPreference("securityAnswer2");
        }
        return this.securityAnswer2;
    }

    public void setSecurityAnswer3(String securityAnswer3) {
        this.securityAnswer3 = null;
        setStringPreference("securityAnswer3", securityAnswer3);
    }

    public String getSecurityAnswer3() {
        if (TextUtils.isEmpty(this.securityAnswer3)) {
            this.securityAnswer3 = getStringPreference("securityAnswer3");
        }
        return this.securityAnswer3;
    }

    public boolean getUpdateSecurityQuestionAlertShown() {
        if (this.isUpdateSecurityQuestionAlertShown == null) {
            this.isUpdateSecurityQuestionAlertShown = Boolean.valueOf(getBoolPreference("updateSecurityQuestionAlert"));
        }
        return this.isUpdateSecurityQuestionAlertShown.booleanValue();
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException before anything is
     * written.
     */
    public void setUpdateSecurityQuestionAlertShown(Boolean updateSecurityQuestionAlertShown) {
        this.isUpdateSecurityQuestionAlertShown = null;
        setBoolPreference("updateSecurityQuestionAlert", updateSecurityQuestionAlertShown.booleanValue());
    }

    public void setCurrentTimeForAppLock(String timeForAppLock) {
        this.currentTimeForAppLock = null;
        setStringPreference("lockCertainTimeStart", timeForAppLock);
    }

    public void setCurrentTimeForAppLockBlocked(String timeForAppLock) {
        this.currentTimeForAppLockBlocked = null;
        setStringPreference("appLockBlockForCertainTimeStart", timeForAppLock);
    }

    /**
     * Returns the string last stored by setCurrentTimeForAppLockBlocked, or "" if none; its format
     * is whatever that caller passed in.
     */
    public String getAppLockBlockedTime() {
        if (TextUtils.isEmpty(this.currentTimeForAppLockBlocked)) {
            this.currentTimeForAppLockBlocked = getStringPreference("appLockBlockForCertainTimeStart");
        }
        return this.currentTimeForAppLockBlocked;
    }

    /**
     * Reads the "lockCertainTimeStart" entry written by setCurrentTimeForAppLock, or "" if none.
     */
    public String getAppLockime() {
        if (TextUtils.isEmpty(this.currentTimeForAppLock)) {
            this.currentTimeForAppLock = getStringPreference("lockCertainTimeStart");
        }
        return this.currentTimeForAppLock;
    }

    /**
     * Returns a boxed Boolean that is never null, since the cache is filled from a primitive read.
     */
    public Boolean isAppLockBlockedForCertainTime() {
        if (this.appLockBlockedForCertainTime == null) {
            this.appLockBlockedForCertainTime = Boolean.valueOf(getBoolPreference(APP_LOCK_BLOCKED_CERTAIN_SESSION));
        }
        return this.appLockBlockedForCertainTime;
    }

    /**
     * As with setUpdateSecurityQuestionAlertShown, a null flag throws on unboxing before the
     * write.
     */
    public void setAppLockBlockedForCertainTime(Boolean flag) {
        this.appLockBlockedForCertainTime = null;
        setBoolPreference(APP_LOCK_BLOCKED_CERTAIN_SESSION, flag.booleanValue());
    }

    public boolean isAppLockCertainTime() {
        if (this.appLockCertainTime == null) {
            this.appLockCertainTime = Boolean.valueOf(getBoolPreference(APP_LOCK_CERTAIN_SESSION));
        }
        return this.appLockCertainTime.booleanValue();
    }

    public void setAppLockCertainTime(boolean flag) {
        this.appLockCertainTime = null;
        setBoolPreference(APP_LOCK_CERTAIN_SESSION, flag);
    }

    public String getSecuritySalt() {
        if (TextUtils.isEmpty(this.securitySalt)) {
            this.securitySalt = getStringPreference("securitySalt");
        }
        return this.securitySalt;
    }

    public void setSecuritySalt(String securitySalt) {
        this.securitySalt = null;
        setStringPreference("securitySalt", securitySalt);
    }

    /**
     * Passing false here gives the same result as the one-argument form: false when the key is
     * absent.
     */
    public boolean isFingerPrintAttemptExpired() {
        if (this.fingerPrintAttemptExpired == null) {
            this.fingerPrintAttemptExpired = Boolean.valueOf(getBoolPreference(PREF_FINGER_PRINT_ATTEMPT_EXPIRED, false));
        }
        return this.fingerPrintAttemptExpired.booleanValue();
    }

    public void setFingerPrintAttemptExpired(boolean flag) {
        this.fingerPrintAttemptExpired = null;
        setBoolPreference(PREF_FINGER_PRINT_ATTEMPT_EXPIRED, flag);
    }

    /**
     * Always stores true under "oneTimePassword"; nothing in this class writes false to that key.
     */
    public void setOneTimePasswordAsked() {
        this.oneTimePasswordAsked = null;
        setBoolPreference("oneTimePassword", true);
    }

    /**
     * setCameraPauseState writes this same PREF_RESUME_CAMERA_ACTIVITY key, so its flag is exactly
     * what this returns.
     */
    public boolean isCameraResume() {
        if (this.cameraResume == null) {
            this.cameraResume = Boolean.valueOf(getBoolPreference(PREF_RESUME_CAMERA_ACTIVITY));
        }
        return this.cameraResume.booleanValue();
    }

    public void setCameraPauseState(boolean flag) {
        this.cameraResume = null;
        setBoolPreference(PREF_RESUME_CAMERA_ACTIVITY, flag);
    }

    public boolean isLockModeEnable() {
        if (this.lockMode == null) {
            this.lockMode = Boolean.valueOf(getBoolPreference(PREF_LOCK_MODE_STATUS));
        }
        return this.lockMode.booleanValue();
    }

    /**
     * Writes PREFERENCE_LOCK_SESSION_STATUS, a different key from the
     * PREFERENCE_APP_LOCK_SESSION_STATUS entry used by setAppLockSessionExpired.
     */
    public void setLockSessionStatus(boolean lockSessionStatus) {
        this.lockSessionExpired = null;
        setBoolPreference(PREFERENCE_LOCK_SESSION_STATUS, lockSessionStatus);
    }

    /**
     * Builds a new instance on every call and overwrites the static reference; the returned object
     * starts with empty caches, so it reads the current stored values.
     */
    public static AppLockPreferences getInstance(Context mContext) {
        appLockPreferences = new AppLockPreferences(mContext);
        return appLockPreferences;
    }

    public void setIntPreference(String key, int value) {
        // The mode is MODE_PRIVATE. commit() writes synchronously before returning, so a getter
        // called right after the setter sees the new value.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns -1 when the key is missing; the two-argument overload treats -1 as absent.
     */
    public int getIntPreference(String key) {
        return this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).getInt(key, -1);
    }

    // -1 stands for a value that has not been stored
    public int getIntPreference(String key, int defaultValue) {
        // Example: with nothing stored, getIntPreference("passwordAttempt", 0) reads -1 and
        // returns 0; after setIntPreference("passwordAttempt", 3) it returns 3.
        int value = getIntPreference(key);
        return value != -1 ? value : defaultValue;
    }

    public void setUseFingerPrintStatus(boolean value) {
        this.useFingerPrint = null;
        setBoolPreference("PREF_USE_FINGER_PRINT", value);
    }

    public boolean isUseFingerPrintEnable(Context c) {
        if (this.useFingerPrint == null) {
            // When PREF_USE_FINGER_PRINT was never written, the default is the result of
            // PasswordUtils.canUseFingerPrintInThisDevice(c). That result is cached like a stored
            // value, so it is recomputed only after setUseFingerPrintStatus clears the cache. Java
            // evaluates the default on every uncached call, even when the key exists.
            this.useFingerPrint = Boolean.valueOf(getBoolPreference("PREF_USE_FINGER_PRINT", PasswordUtils.canUseFingerPrintInThisDevice(c)));
        }
        return this.useFingerPrint.booleanValue();
    }

    public void setEligibleToStartSession(boolean value) {
        this.eligibleToStartSession = null;
        setBoolPreference("PREF_START_SESSION", value);
    }

    public boolean isAppLockSessionExpired() {
        if (this.appLockSessionExpired == null) {
            // Defaults to true: the session counts as expired until
            // PREFERENCE_APP_LOCK_SESSION_STATUS is written.
            this.appLockSessionExpired = Boolean.valueOf(getBoolPreference("PREFERENCE_APP_LOCK_SESSION_STATUS", true));
        }
        return this.appLockSessionExpired.booleanValue();
    }

    public void setAppLockSessionExpired(boolean sessionExpired) {
        this.appLockSessionExpired = null;
        setBoolPreference("PREFERENCE_APP_LOCK_SESSION_STATUS", sessionExpired);
    }

    public void setBoolPreference(String key, boolean value) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolPreference(String key) {
        return this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public boolean getBoolPreference(String key, boolean defaultValue) {
        // contains is checked first because getBoolean(key, false) cannot tell a stored false from
        // a missing key.
        if (this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).contains(key)) {
            return getBoolPreference(key);
        }
        return defaultValue;
    }

    private String getStringPreference(String key) {
        // Missing keys read as "", which the String getters treat as not yet cached.
        return this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).getString(key, "");
    }

    public void setStringPreference(String key, String value) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.zoho.bcr.applockpreference", Context.MODE_PRIVATE).edit();
        // Under the SharedPreferences contract, putString with a null value removes the key, so
        // saving null makes the matching getter return "".
        editor.putString(key, value);
        editor.commit();
    }
}
