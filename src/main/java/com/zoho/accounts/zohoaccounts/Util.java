/*
 * Static helpers for the SSO login flow. They cover privacy-policy and rooted-device prompts,
 * RSA-protected OAuth state, app-signature checks against the SSO host package, MDM and device
 * headers, query-string encoding, error-code lookup and launch-sync bookkeeping. Most state lives
 * in PreferenceHelper stores and the IAMConfig singleton rather than in this class. The error
 * lookups return shared IAMErrorCodes enum constants after setting a trace or description on them,
 * so that data is visible to every holder of the same constant. Request headers are built by
 * getHeaderParam, which getLoginHeaderParam extends.
 */
package com.zoho.accounts.zohoaccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zoho.accounts.zohoaccounts.listener.RootedDeviceDialogListener;
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse;
import com.zoho.accounts.zohoaccounts.utils.RootDetectionUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Util {

    /**
     * The config-level block takes precedence. Otherwise the policy shows only if the SDK allows
     * it and the stored "privacy_policy" flag is not yet true.
     */
    static boolean shouldShowPrivacyPolicy(Context context) {
        if (IAMConfig.getInstance().blockPrivacyPolicy())
            return false;
        return IAMOAuth2SDK.getInstance(context).canShowPrivacyPolicy(context)
                && !PreferenceHelper.getBooleanFromStoredPref(context, "privacy_policy");
    }

    /**
     * A fresh map is built on each call, so callers can add their own entries without affecting
     * later calls.
     */
    static HashMap<String, String> getDefaultLoginParams() {
        HashMap<String, String> params=new HashMap<>();
        params.put("servicename","AaaServer");
        return params;
    }

    /**
     * Class.forName also initializes the class when it is found. A missing class is logged and
     * reported as false.
     */
    static boolean isClassPresent(String classPath){
        try {
            Class.forName(classPath);
            return true;
        }catch (ClassNotFoundException exception){
            LogUtil.sendLogs(exception);
        }
        return false;
    }
    static void migratePublicAndPrivateKeysFromSharedPreference(Context context){
        PreferenceHelper.migrateToEncryptedSharedPref(context,"publickey");
        PreferenceHelper.migrateToEncryptedSharedPref(context,"privatekey");
    }
    /**
     * RSA keys are generated lazily the first time no public key is stored. If generation or
     * encryption throws, hashedState is returned as given instead of failing.
     */
    static String getEncryptedState(Context context,String hashedState){
        try {
            if (PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "publickey") == null) {
                CryptoUtil.generateKeys(context);
            }
            return CryptoUtil.encryptWithRSA(context, hashedState);           
        }catch (Exception e){
            return hashedState;
        }
    }

    /**
     * Returns null when decryption throws. checkForServerRedirection treats that null as a state
     * mismatch.
     */
    static String decryptEncryptedState(Context context,String stateEncryptedAndBase64Encoded){
        try {
            if (PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "publickey") == null)
                CryptoUtil.generateKeys(context);
            return CryptoUtil.decryptWithRSA(context, stateEncryptedAndBase64Encoded);
        }catch (Exception e){
            LogUtil.sendLogs(e);
        }
        return null;
    }

    /**
     * Worked example: on a screen with density 2.0, 16 dp gives 32.0 px.
     */
    static float convertDpToPx(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true as soon as any one signature appears in both arrays. For example, {A,B} and
     * {C,B} share B and give true; an empty second array gives false.
     */
    static boolean hasCommonSignature(Signature[] signaturesOne, Signature[] signaturesTwo) {
        Set<Signature> signaturesFromPackageOne = new HashSet<Signature>(Arrays.asList(signaturesOne));
        for (Signature signatureFromPackageTwo : signaturesTwo) {
            if (signaturesFromPackageOne.contains(signatureFromPackageTwo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares this app's signing certificates with those of the SSO host package named by
     * IAMConfig. A missing host package is logged and gives false.
     */
    public static boolean isSameAppSignatures(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                PackageInfo clientPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                PackageInfo hostPackageInfo = pm.getPackageInfo(IAMConfig.getInstance().getSsoPackageName(false), PackageManager.GET_SIGNING_CERTIFICATES);

                if(clientPackageInfo.signingInfo == null || hostPackageInfo.signingInfo == null)
                    return false;

                if (hasCommonSignature(clientPackageInfo.signingInfo.getApkContentsSigners(), hostPackageInfo.signingInfo.getApkContentsSigners()))
                    return true;

                // The app's signing key may have been rotated; check its signing history too
                if (hasCommonSignature(clientPackageInfo.signingInfo.getSigningCertificateHistory(),
                        hostPackageInfo.signingInfo.getApkContentsSigners()))
                    return true;
            }else{
                // Below Android P only the legacy signatures array is available. Arrays.equals
                // requires the same length and equal elements in the same order, not just one
                // shared signature.
                PackageInfo clientPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                PackageInfo hostPackageInfo = pm.getPackageInfo(IAMConfig.getInstance().getSsoPackageName(false), PackageManager.GET_SIGNATURES);

                if (Arrays.equals(clientPackageInfo.signatures, hostPackageInfo.signatures))
                    return true;

            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.sendLogs(e, context);
            return false;
        }
        return false;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        String packageName = context.getPackageName();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.sendLogs(e,context);
        }
        return versionCode;
    }
    static boolean isDeviceRooted() {
        return RootDetectionUtil.INSTANCE.isDeviceRooted();
    }

    /**
     * Context must be an AppCompatActivity, or the cast throws ClassCastException. The message set
     * first is replaced in both branches. When login is restricted for rooted devices, only Cancel
     * is offered, so the user cannot proceed.
     */
    static void showRootedDeviceDialog(Context context, RootedDeviceDialogListener rootedDeviceDialogListener) {
        AppCompatActivity activityContext = (AppCompatActivity) context;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
        dialogBuilder.setMessage(context.getString(R.string.android_sso_rooted_device_desc));

        if(IAMConfig.getInstance().isRestrictLoginForRootedDevice()) {
            dialogBuilder.setTitle(context.getString(R.string.android_sso_login_restricted));
            dialogBuilder.setMessage(context.getString(R.string.android_sso_rooted_device_restrict_login_desc, IAMConfig.getInstance().getAppName()));
        }
        else {
            dialogBuilder.setTitle(context.getString(R.string.android_sso_security_alert));
            dialogBuilder.setMessage(context.getString(R.string.android_sso_rooted_device_desc));
            // The approval is stored before the listener runs, so canShowRootedDeviceDialog
            // already returns false by the time onContinueClicked executes.
            dialogBuilder.setPositiveButton(context.getString(R.string.common_continue).toUpperCase(), (dialogInterface, i) -> {
                PreferenceHelper.setBooleanIntoStoredPref(context, "rooted_device_access_approved", true);
                rootedDeviceDialogListener.onContinueClicked();
            });
        }

        dialogBuilder.setNegativeButton(context.getString(R.string.common_cancel), (dialogInterface, i) -> {
            rootedDeviceDialogListener.onCancelClicked();
        });
        dialogBuilder.show();
    }

    static boolean canShowRootedDeviceDialog(Context context) {
        // Once the user has approved access on a rooted device, the dialog is not shown again
        return !IAMConfig.getInstance().isSkipRootedDeviceDialog()
                && Util.isDeviceRooted()
                && !PreferenceHelper.getBooleanFromStoredPref(context, "rooted_device_access_approved");
    }

    static String availableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // 1048576 is 1024 × 1024, which converts bytes to MiB. For example, availMem 536870912
        // gives 512.0.
        double availableMegs = memoryInfo.availMem / 1048576.0D;
        double memoryPercentAvailable = ((double) memoryInfo.availMem) / ((double) memoryInfo.totalMem) * 100.0D;
        return "availableMemory - " + availableMegs + ",MemoryPercentAvail - " + memoryPercentAvailable;
    }

    static Boolean isDbEncrypted(Context context) {
        return PreferenceHelper.getBooleanFromStoredPref(context, "is_db_encrypted");
    }

    static void setIsDbEncrypted(Context context, boolean isDbEncrypted) {
        PreferenceHelper.setBooleanIntoStoredPref(context, "is_db_encrypted", isDbEncrypted);
    }

    /**
     * Classifies storage only by whether the APK's source path starts with "/data/".
     */
    static String getStorageDetails(Context context) {
        String storagePath = context.getApplicationInfo().sourceDir;
        if (storagePath.startsWith("/data/")) {
            return "Internal";
        } else {
            return "SD Card";
        }
    }

    /**
     * The header is always present, set to "NOT_CONFIGURED" when no device id is available.
     */
    static void addDeviceHeader(Context context, HashMap<String, String> headers) {
        String deviceId = DeviceIDHelper.getDeviceId(context);
        if (deviceId != null)
            headers.put("X-Device-Id", deviceId);
        else
            headers.put("X-Device-Id", "NOT_CONFIGURED");
    }

    /**
     * The configured MDM value is split on ':' into orgId, orgHash and orgSalt in that order. A
     * value with fewer than three parts throws inside the try, and the method returns null. The
     * returned token keeps orgId and orgHash and replaces the salt with the encrypted payload.
     */
    public static String generateMdmToken(boolean includePrefix) {
        String mdmValue = getMdmToken();
        if(mdmValue == null) return null;
        try {
            String[] tokenValuesArray = mdmValue.split(":");
            String orgSalt = tokenValuesArray[2];
            String orgId = tokenValuesArray[0];
            String orgHash = tokenValuesArray[1];

            JSONObject payloadJson = new JSONObject();
            // The payload is valid from five minutes before to five minutes after now, in epoch
            // seconds. For example, at 1000000 s, nbf is 999700 and exp is 1000300.
            payloadJson.put("nbf", ((System.currentTimeMillis() / 1000) - (5 * 60)));
            payloadJson.put("exp", ((System.currentTimeMillis() / 1000) + (5 * 60)));

            String orgEncryption = CryptoUtil.cipherGCMEncryption(orgSalt,payloadJson.toString().getBytes());
            return (includePrefix ? "mdmtoken-" : "")+orgId+":"+orgHash+":"+orgEncryption;
        } catch (Exception e) {
            LogUtil.sendLogs(e);
        }
        return null;
    }

    private static String getMdmToken(){
        return IAMConfig.getInstance().getMdmToken();
    }

    /**
     * Only the first account of the given type is returned. An empty list or any exception, such
     * as a missing permission, gives null.
     */
    static Account getAccountFromAccountManager(String accountType, Context context) {
        try {
            AccountManager manager = AccountManager.get(context);
            Account[] list = manager.getAccountsByType(accountType);
            if (list.length != 0) {
                return list[0];
            } else {
                return null;
            }
        }catch(Exception e){
            LogUtil.sendLogs(e,context);
        }
        return null;

    }

    /**
     * A package that is not installed raises NameNotFoundException, which is logged and mapped to
     * false.
     */
    static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.sendLogs(e,context);
        }
        return false;
    }


    /**
     * True when this app itself is the SSO host package configured in IAMConfig.
     */
    public static boolean isOneAuth(Context context) {
        return IAMConfig.getInstance().getSsoPackageName(false).equals(context.getPackageName());
    }


    /**
     * Returns "" if the package info cannot be read.
     */
    public static String getAppVersion(Context context){
        String appVersion="";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.sendLogs(e,context);
        }
        return appVersion;
    }

    public static String getAppName(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final String appName = (String) pm.getApplicationLabel(context.getApplicationInfo());
        return appName;
    }

    static boolean isMainThread() {

        return Looper.getMainLooper().isCurrentThread();

    }

    /**
     * Matches errorDesc case-insensitively against each code's name or description, taking the
     * first match in declaration order. A null or unmatched errorDesc gives null.
     */
    @Nullable
    static IAMErrorCodes getErrorCodeOrNull(String errorDesc) {
        for (IAMErrorCodes errorCode : IAMErrorCodes.values()) {
            if (errorCode.getName().equalsIgnoreCase(errorDesc) || errorCode.getDescription().equalsIgnoreCase(errorDesc)) {
                errorCode.setTrace(new Throwable(errorDesc));
                return errorCode;
            }
        }
        return null;
    }

    /**
     * Same matching as getErrorCodeOrNull, but unmatched text falls back to general_error with
     * errorDesc stored as its description.
     */
    static IAMErrorCodes getErrorCode(String errorDesc){
        for (IAMErrorCodes errorCode: IAMErrorCodes.values()) {
            if(errorCode.getName().equalsIgnoreCase(errorDesc) || errorCode.getDescription().equalsIgnoreCase(errorDesc)) {
                errorCode.setTrace(new Throwable(errorDesc));
                return errorCode;
            }
        }
        IAMErrorCodes errorCode = IAMErrorCodes.general_error;
        errorCode.setDescription(errorDesc);
        return errorCode;
    }

    /**
     * The exception message is matched against code names only. Failing that, the exact runtime
     * class decides, so subclasses of JSONException, NullPointerException or IllegalStateException
     * map to general_error.
     */
    static IAMErrorCodes getErrorCode(Exception e){
        for (IAMErrorCodes errorCode: IAMErrorCodes.values()) {
            if(errorCode.getName().equalsIgnoreCase(e.getMessage())) {
                errorCode.setTrace(e);
                return errorCode;
            }
        }
        IAMErrorCodes errorCode;
        if(e.getClass().equals(JSONException.class)){
            errorCode = IAMErrorCodes.invalid_json_response;
        }else if(e.getClass().equals(NullPointerException.class)){
            errorCode = IAMErrorCodes.null_pointer_exception;
        }else if(e.getClass().equals(IllegalStateException.class)){
            errorCode = IAMErrorCodes.illegal_State_Exception;
        }else {
            errorCode = IAMErrorCodes.general_error;
        }
        errorCode.setTrace(e);
        return errorCode;
    }

    static IAMErrorCodes getNoUserErrorCode(String message){
        IAMErrorCodes errorCode = IAMErrorCodes.no_user;
        errorCode.setTrace(new Throwable(message));
        return errorCode;
    }


    /**
     * Status "201" gives success and "206" gives permission_change_not_allowed. Any other status
     * gives failure with the status string as its description. With no status_code, or when it
     * cannot be read, the result is failure carrying the first error's message if the errors array
     * has one.
     */
    public IAMErrorCodes getPhotoUploadStatus(IAMNetworkResponse response) {
        JSONObject responseObject = response.getResponse();
        String errorCategory = null;
        JSONArray error = responseObject.optJSONArray("errors");

        if(error != null && error.length() > 0 ){
            JSONObject jsonObject = error.optJSONObject(0);
            if(jsonObject != null)
                errorCategory = jsonObject.optString("message",null);
        }

        if (responseObject.has("status_code")) {
            try {
                String statusCode = responseObject.getString("status_code");
                switch (statusCode) {
                    case "201" :
                        return IAMErrorCodes.photo_update_success;

                    case "206":
                        return IAMErrorCodes.permission_change_not_allowed;

                    default:
                        IAMErrorCodes updateStatus = IAMErrorCodes.photo_update_failure;
                        updateStatus.setDescription(statusCode);
                        return updateStatus;
                }
            } catch (JSONException e) {
                IAMErrorCodes.photo_update_failure.setTrace(e.fillInStackTrace());
            }
        }
        if(errorCategory != null){
            IAMErrorCodes.photo_update_failure.setDescription(errorCategory);
        }
        return IAMErrorCodes.photo_update_failure;
    }

    /**
     * The current user is cleared only when its ZUID matches the ZUID of the user being removed.
     * Other signed-in users stay current.
     */
    static void removeCurrentUser(ZohoUser zohoUser, Context context) {
        IAMOAuth2SDK iamOAuth2SDK = IAMOAuth2SDK.getInstance(context);
        UserData currentUser = IAMOAuth2SDK.getInstance(context).getCurrentUser();
        if (currentUser != null) {
            String removeUserZuid = zohoUser.getUser().ZUID;
            String zuid = IAMOAuth2SDK.getInstance(context).getCurrentUser().getZuid();
            if (removeUserZuid.equals(zuid)){
                iamOAuth2SDK.setCurrentUser(null);
            }
        }
    }

    /**
     * Entries with a null key or value are skipped, and HashMap order decides parameter order.
     * Values are encoded by Uri.encode and again by appendQueryParameter, and getQuery decodes
     * once. For example, {"a":"x y"} becomes "a=x%20y".
     */
    static String getParamString(HashMap<String,String> paramMap){
        if(paramMap != null) {
            Uri.Builder builder = new Uri.Builder();
            for (String key : paramMap.keySet()) {
                if(key!=null && paramMap.get(key)!=null)
                    builder.appendQueryParameter(key, Uri.encode(paramMap.get(key)));
            }
            String refinedUrl = builder.build().getQuery();
            return refinedUrl;
        }
        return null;
    }

    /**
     * The map that getParamString wrote (its values Uri.encode-d once); null for a null string.
     */
    static HashMap<String,String> getParamMap(String paramString){
        if(paramString == null) {
            return null;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        // Prefixing "?" makes the whole string parse as a query. getQueryParameter decodes once
        // and Uri.decode undoes the extra encoding, so "a=x%20y" maps back to a → "x y".
        Uri uri = Uri.parse("?" + paramString);
        for (String key : uri.getQueryParameterNames()) {
            paramMap.put(key, Uri.decode(uri.getQueryParameter(key)));
        }
        return paramMap;
    }

    /**
     * Starts from the common MDM and device headers. IAM login requests always add the client id
     * and migration flag. Other requests add the unconfirmed-token header when forced, and the
     * migration flag only inside the SSO host app.
     */
    static HashMap<String,String> getLoginHeaderParam(Context context,boolean isIamLoginRequest){
        HashMap<String, String> headerMap = Util.getHeaderParam(context);
        if(isIamLoginRequest) {
            headerMap.put("X-Client-Id",IAMConfig.getInstance().getCid());
            headerMap.put("x_mobileapp_migrated_s2","true");
        }
        else {
            if(IAMOAuth2SDKImpl.Companion.getForceOpenUnconfirmedUser()) {
                headerMap.put("X-MOBILE-UNCONFIRMED-TOKEN", "true");
            }
            if(isOneAuth(context)){
                headerMap.put("x_mobileapp_migrated_s2","true");
            }
        }
        return headerMap;
    }

    static HashMap<String,String> getHeaderParam(Context context){
        HashMap<String,String> headerParams=new HashMap<>();
        String mdmToken = Util.generateMdmToken(true);
        if(mdmToken != null)
            headerParams.put("X-MDM-Token", mdmToken);

        addDeviceHeader(context,headerParams);
        return headerParams;
    }

    /**
     * With a non-null encryptedState, the check fails unless state equals it and it decrypts to a
     * non-null value that matches state's decryption. With a null encryptedState, only the time
     * window is checked.
     */
    static Boolean checkForServerRedirection(Context context,String encryptedState,String state,Long timeInSeconds,Boolean secondUriFragment){
        if(encryptedState!=null){
            if(!encryptedState.equals(state))
                return false;
            else if(decryptEncryptedState(context,encryptedState) == null || !decryptEncryptedState(context,encryptedState).equals(decryptEncryptedState(context,state)))
                return false;
        }
        return checkForOffSet(secondUriFragment,timeInSeconds);
    }

    /**
     * True only for a non-null time less than 300000 behind System.currentTimeMillis() while
     * uriFragment is true. For example, a value of now − 200000 passes and now − 300000 fails.
     */
    static Boolean checkForOffSet(Boolean uriFragment,Long timeInSeconds){
        if(timeInSeconds !=null) {
            Long currentTime = System.currentTimeMillis();
            if (uriFragment && (currentTime-timeInSeconds < 300000)) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Only the presence of the exact key "Authorization" is checked, not its value.
     */
    public static boolean isValidHeader(Map<String,String> headerParams){
        boolean authExist=false;
        if(headerParams.containsKey("Authorization")){
            authExist=true;
        }
        return authExist;
    }

    public static boolean isValidToken(final InternalIAMToken iamToken) {
        if (iamToken == null) {
            return false;
        }
        // The token is valid while its validUpto time is still after the current epoch
        // milliseconds.
        return iamToken.getValidUpto() > System.currentTimeMillis();
    }

    public static boolean isValidToken(final IAMToken iamToken) {
        if (iamToken == null) {
            return false;
        }
        return iamToken.getStatus() == IAMErrorCodes.OK && iamToken.getExpiresIn() < System.currentTimeMillis();
    }

    /**
     * Any active network info counts as connected. Exceptions are swallowed and reported as false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                connected = true;
            }
        } catch (Exception e) {
        }
        return connected;
    }

    /**
     * A sync is needed whenever the per-org stored app version or SDK version differs from the
     * current one. That includes the first run, when nothing is stored yet and the stored value
     * reads null.
     */
    public static Boolean isLaunchSyncNeeded(Context context, String orgId) {
        String appVersion = Util.getAppVersion(context);
        String storedAppVersion = PreferenceHelper.getFromStoredPref(context, orgId + "_app_version");
        String ssokitVersion = "6.4.6-beta9";
        String storedSsokitVersion = PreferenceHelper.getFromStoredPref(context, orgId + "_ssokit_version");
        return !Objects.equals(storedAppVersion, appVersion) || !Objects.equals(storedSsokitVersion, ssokitVersion);
    }

    /**
     * The count is stored under the bare ZUID key. The start time is written only when it
     * currently reads -1, so later updates keep the original start time.
     */
    public static void updateLaunchSyncCount(Context context, IAMToken iamToken, int launchSyncCount) {
        String launchSyncStartTimeKey = iamToken.getZuid() + "_launch_sync_start_time";
        long launchSyncStartTime = PreferenceHelper.getLongFromStoredPref(context, launchSyncStartTimeKey);
        PreferenceHelper.setIntIntoStoredPref(context, iamToken.getZuid(), launchSyncCount);
        if (launchSyncStartTime == -1) {
            PreferenceHelper.setLongIntoStoredPref(context, launchSyncStartTimeKey, System.currentTimeMillis());
        }
    }

    public static boolean isLaunchSyncRelaunch(long launchSyncStartTime) {
        long currentTime = System.currentTimeMillis();

        // Relaunch once an hour has passed since the sync started
        return currentTime - launchSyncStartTime >= 3600000L;
    }
}
