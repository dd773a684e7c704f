/*
 * Guards the app lock by deciding whether fingerprint unlock is available, how long to lock out
 * after wrong attempts, and how a passcode is stored and checked as a salted hash. savePassword
 * writes a fresh Base64 salt and the hash of the passcode made with it to AppLockPreferences, and
 * keeps the previous hash as the old hash. isNewPassword and isValidPasscode read those same two
 * values back, so a passcode can only be checked after savePassword has stored both.
 */
package com.zoho.bcr.applock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public abstract class PasswordUtils {

  /**
   * If the keyguard is not secure, return false.
   * or if the fingerprint permission has not granted, return false.
   * or if the device is not supporting fingerprint, return false.
   * or if no fingerprint is enrolled, return false.
   * otherwise, return true.
   *
   * @param context Context
   * @return boolean
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean canUseFingerPrintInThisDevice(Context context) {
    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
      return false;
    }
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
            PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    // Any exception from the fingerprint service calls is treated as no usable fingerprint rather
    // than passed to the caller.
    try {
      FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
      if(fingerprintManager == null){
        return false;
      }
      if (!fingerprintManager.isHardwareDetected()) {
        return false;
      }
      if (!fingerprintManager.hasEnrolledFingerprints()) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Returns the interval that needs to be used for failed lock
   */
  public static int getFailedLockIntervalMinutes(Context context) {
    int wrongLockCount = AppLockPreferences.getInstance(context).getPasswordAttempt();
    int intervalMinutes;
    // Up to five wrong attempts give one minute; beyond that each extra attempt adds five minutes,
    // capped at 30. For example, 7 attempts give (7-5)*5 = 10, and 12 attempts give 35, which is
    // capped to 30.
    if(wrongLockCount > 5){
      intervalMinutes = wrongLockCount - 5;
      intervalMinutes = intervalMinutes *5;
      intervalMinutes = Math.min(intervalMinutes, 30);
    }else{
      intervalMinutes = 1;
    }
    return intervalMinutes;
  }

  public static boolean isNewPassword(Context context) {
    // Defaults to true, so a missing salt or hash, or a failure while reading them, reports that
    // no passcode is set yet.
    boolean isNewPassword = true;
    try {
      String salt = AppLockPreferences.getInstance(context).getLockUserSalt();
      String hashPass = AppLockPreferences.getInstance(context).getLockHashPwd();
      if (!TextUtils.isEmpty(salt) && !TextUtils.isEmpty(hashPass)) {
        isNewPassword = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isNewPassword;

  }

  public static boolean isValidPasscode(Context context, String passcode) {
    boolean isValid = false;
    try {
      if (!TextUtils.isEmpty(passcode)) {
        String salt = AppLockPreferences.getInstance(context).getLockUserSalt();
        String lockPwd = AppLockPreferences.getInstance(context).getLockHashPwd();
        // The candidate is hashed with the stored salt and compared to the stored hash; an empty
        // passcode, an empty hash result or any exception leaves the result false.
        String hashPwd = EncryptionUtils.getHashedPassword(passcode, salt);
        if (!TextUtils.isEmpty(hashPwd) && lockPwd.equals(hashPwd)) {
          isValid = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isValid;
  }

  public static void savePassword(Context context, String pass) {
    try {
      if (!TextUtils.isEmpty(pass)) {
        // The current hash is read and kept as the old hash before it is overwritten below.
        String lockHashPass = AppLockPreferences.getInstance(context).getLockHashPwd();
        if (!TextUtils.isEmpty(lockHashPass)) {
          AppLockPreferences.getInstance(context).saveOldHashedPassword(lockHashPass);
        }
        // A new salt is made on every save, so the same passcode gives a different stored hash
        // each time; an empty passcode saves nothing.
        String salt = EncryptionUtils.toBase64(EncryptionUtils.generateSalt());
        String hashedPassword = EncryptionUtils.getHashedPassword(pass, salt);
        AppLockPreferences.getInstance(context).saveLockUserSalt(salt);
        AppLockPreferences.getInstance(context).saveLockHashPwd(hashedPassword);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
