/*
 * Authorizes an app to use a native recognition engine, starts the engine through
 * BCREngine.InitEngine, and turns its status codes into the SDK's own error codes. The public
 * initIDCardScan works on the shared AppKeyAuthorizer from AuthorizerHolder, while the private
 * initIDCard keeps its state in this object's fields and in the "IDCardScanSDK" preferences. Keys
 * containing '-' go straight to the engine as offline keys. Keys starting with "newAuth" use a
 * cached authorization and refresh it with an HTTPS POST, caching the reply in SharedPreferences.
 * A device id is built from hardware and system identifiers, hashed with SHA-256 and cached, so
 * prefs must be assigned before getDeviceId runs.
 */
package com.pelrofen.sdkinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.CommonUtil;
import com.pelrofen.sdk.newkey.AppKeyAuthorizer;
import com.pelrofen.sdk.newkey.AuthorizerHolder;
import com.pelrofen.sdk.newkey.SignatureHelper;
import com.pelrofen.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;

@SuppressLint("NewApi")
public class SdkAuthenticator {

    /**
     * Static, so every instance shares it; initIDCard overwrites it when getVenodrId yields a
     * value, and report sends it as the VE query parameter.
     */
    public static String vendorName = "SdkVendor";



    public String packageName;
    /**
     * Holds the raw key for keys without '-'; getAppKey joins deviceId, onlineKey, packageName and
     * signature into the DEVICEID_ONLINEKEY fingerprint.
     */
    public String onlineKey = "";
    /**
     * Replaced by checkContent with the server's "appkey" field, or "" when that field is absent,
     * so for online keys the engine receives the server-issued key.
     */
    public String appKey;
    /**
     * A 64-character SHA-256 hex string from getDeviceId; initIDCard empties it for offline keys
     * so the engine gets "".
     */
    public String deviceId = "";
    /**
     * Seconds since the epoch, taken from the "deadLine" field in checkContent and compared with
     * System.currentTimeMillis() / 1000.
     */
    public long deadLine = 0;
    /**
     * Starts at 203 and is replaced by the server's "error" field, or by -1 when that field is
     * missing; a reply that fails to parse leaves it unchanged.
     */
    public int errorCode = 203;

    /**
     * The "IDCardScanSDK" store, assigned in initIDCard; getDeviceId, getAppKey, getAppKeyCache
     * and reportLogAfterYear all read or write it and need it set first.
     */
    public SharedPreferences prefs;
    /**
     * Lowercase MD5 hex of the first signing certificate, because initIDCard lowercases the
     * uppercase result of getSignature.
     */
    public String signature;
    public int reportType = 0;

    /**
     * Empty body, so the debug text built in openApiCheck is thrown away.
     */
    private void debug(String msg) {
    }

    @SuppressLint("ApplySharedPref")
    private int initIDCard(final Context context, final String appKey0, final String dbPath, final String addrPath, String vendor) {
        this.appKey = appKey0;
        prefs = context.getSharedPreferences("IDCardScanSDK", Context.MODE_PRIVATE);
        packageName = context.getPackageName();
        signature = getSignature(context, packageName).toLowerCase();
        deviceId = getDeviceId(context);
        LogUtils.log("SDK"  ,"initIDCard: appKey0 "+appKey0+",signature "+signature);
        LogUtils.log("SDK" ,"initIDCard: pkg "+packageName);
        boolean isOpenApiKey = isOpenApiKey(this.appKey);
        // online authorization key
        if (!isOpenApiKey) {
            this.onlineKey = appKey0;
            // Only "newAuth" keys are handled online; other keys without '-' return 303 before the
            // engine is touched.
            if (appKey0.startsWith("newAuth")) {
                long curTime = System.currentTimeMillis() / 1000;
                String content = prefs.getString("AUTHINFOOPENNEW", "");
                // The cache is parsed first so that deadLine, appKey and errorCode describe it
                // before the expiry and fingerprint test.
                if (!"".equals(content)){
                    checkContent(content);
                    // A change in any of the four parts, such as a new device id or a re-signed
                    // app, makes the stored fingerprint differ and forces a fresh fetch.
                    String deviceID_online = deviceId+onlineKey+packageName+signature;
                    String dev_onlineKey = prefs.getString("DEVICEID_ONLINEKEY", "");
                    if(curTime > deadLine || !deviceID_online.equals(dev_onlineKey)){
                        // commit() is synchronous, so the clear finishes before getAppKey writes
                        // the new fingerprint; the clear also drops DEVICEID, which getDeviceId
                        // rebuilds on its next call.
                        prefs.edit().clear().commit();
                        content = getAppKey(context);
                        // When the fresh reply is empty or not JSON, checkContent changes nothing,
                        // and the values parsed from the cache stay in force.
                        checkContent(content);
                    }
                }else {
                    content = getAppKey(context);
                    checkContent(content);
                }
                long appKeyCache = prefs.getLong("APP_KEY_CACHE_TIME", 0);
                // Starts a background thread that fetches again and rewrites AUTHINFOOPENNEW and
                // APP_KEY_CACHE_TIME; it sets no fields, so the check below uses only what
                // checkContent set in this thread.
                getAppKeyCache(context);
                if (errorCode != 0){ //授权不成功
                    LogUtils.log("SDK"  ,"initIDCard: error "+errorCode);
                    return errorCode;
                }
            } else return 303;
        } else {
            // Appkey
            this.deviceId = "";
            // For example, a key whose character just before its last '-' is '2' gives type 2,
            // which reportCheck turns into the yearly check.
            this.reportType = getReportType(appKey);
            LogUtils.log("Test---type_of_report", reportType + "");
            String vendor1 = getVenodrId(appKey);
            if (vendor1 != null) {
                vendorName = vendor1;
            }
            reportCheck(context,reportType);
        }
        // The engine gets null as its fifth argument; deviceId is "" for offline keys and the
        // hashed id for online keys.
        int state = BCREngine.InitEngine(context, dbPath, addrPath, vendor, null, this.appKey, this.deviceId);
        // 1 becomes 0 (success), and -1, -2, -3 and -4 become 102, 101, 103 and 302; any other
        // value, including 0, passes through unchanged.
        switch (state) {
            case 1:
                state = 0;
                break;
            case -1:
                state = 102;
                break;
            case -2:
                state = 101;
                break;
            case -3:
                state = 103;
                break;
            case -4:
                state = 302;
                break;
            default:
                break;
        }
        // Also stored in the static CommonUtil.errorCode, where other code can read the last
        // result.
        CommonUtil.errorCode = state;
        LogUtils.log("sdkvendorlog:", CommonUtil.getPkgSigKeyLog(context, appKey));
        LogUtils.log("SDK","initIDCard: InitEngine "+state);
        return state;
    }

    /**
     * Same engine call, but deviceId is passed as both the fifth and seventh argument, and a
     * different mapping is used: -2 becomes 205, -3 becomes 103, and 1 and -4 pass through
     * unchanged.
     */
    private int initEngine(Context context, String appKey, String dbPath, String addrPath, String vendor, String deviceId) {
        int state = BCREngine.InitEngine(context, dbPath, addrPath, vendor, deviceId, appKey, deviceId);
        if (state == -1) {
            return 102;
        }
        if (state == -2) {
            return 205;
        }
        return state == -3 ? 103 : state;
    }


    /**
     * Public entry point. It checks its arguments, picks a path by key type, and stores the mapped
     * result in both AppKeyAuthorizer.errorCode and CommonUtil.errorCode. It then logs diagnostics
     * and the expiry value, and wipes the per-key preferences when the result is not 0. A null
     * context or empty key is reported through ErrorReporter and returns 0 without touching the
     * engine.
     */
    public int initIDCardScan(Context context, String appKey0, String dataPath, String cachePath, String vendor) {
        LogUtils.log("SDK", "initIDCardScan() called with: context = [" + context + "], appKey0 = [" + appKey0 + "], dbPath = [" + dataPath + "], addrPath = [" + cachePath + "], vendorId = [" + vendor + "]");
        // 检查参数
        if(context == null){
            ErrorReporter.report("context cannot be null, please specify one");
            return 0;
        }
        if(TextUtils.isEmpty(appKey0)) {
            ErrorReporter.report("appKey cannot be null, please specify one");
            return 0;
        }
        // 授权入口
        AppKeyAuthorizer authorizer = AuthorizerHolder.authorizer;
        LogUtils.log("InitEngine() called with: context = [" + context + "], appKey = [" + appKey0 + "]");
        try {
            // For example, "K1_abc-x" splits on "_" into ["K1", "abc-x"] and only "K1" goes to the
            // engine; "A-B_" splits to ["A-B"] because trailing empty strings are dropped, so the
            // whole key is used.
            if (appKey0.contains("-")) {
                // offline key, the part before "_" is passed to the engine
                String[] parts = appKey0.split("_");
                if (parts.length >= 2) {
                    authorizer.appKey = parts[0];
                } else {
                    authorizer.appKey = appKey0;
                }
                authorizer.deviceId = "";
                // The raw engine status is stored now and mapped after the try block.
                AppKeyAuthorizer.errorCode = BCREngine.InitEngine(context, dataPath, cachePath, vendor, "", authorizer.appKey, "");
                LogUtils.log(authorizer.appKey, AppKeyAuthorizer.errorCode);
            } else {
                // The preferences file is named after the key itself, so each key keeps its own
                // device id and authorization cache, apart from "IDCardScanSDK".
                authorizer.prefs = context.getSharedPreferences(appKey0, Context.MODE_PRIVATE);
                String cachedDeviceId = authorizer.prefs.getString("sp_deviceid", null);
                authorizer.deviceId = cachedDeviceId;
                // 64 is the length of a SHA-256 hex string; any other cached value, or none, is
                // rebuilt and saved with apply(), which writes asynchronously.
                if (cachedDeviceId == null || cachedDeviceId.length() != 64) {
                    authorizer.deviceId = SignatureHelper.getDeviceId(context);
                    authorizer.prefs.edit().putString("sp_deviceid", authorizer.deviceId).apply();
                }
                LogUtils.log(authorizer.deviceId);
                authorizer.cachedAuthorization = authorizer.prefs.getString("sp_authorizationDes", "");
                // Keys without "newAuth" are handed entirely to initWithAppKey, whose return value
                // becomes the raw status.
                if (!appKey0.startsWith("newAuth")) {
                    AppKeyAuthorizer.errorCode = authorizer.initWithAppKey(context, appKey0, dataPath, cachePath, vendor);
                } else {
                    if (!TextUtils.isEmpty(authorizer.cachedAuthorization)) {
                        LogUtils.log(authorizer.cachedAuthorization);
                        authorizer.decodeAuthorization(authorizer.cachedAuthorization);
                    }
                    // The engine is tried with the cached result only when authorizer.appKey is
                    // non-empty at this point.
                    if (!TextUtils.isEmpty(authorizer.appKey)) {
                        String deviceId = authorizer.deviceId;
                        AppKeyAuthorizer.errorCode = BCREngine.InitEngine(context, dataPath, cachePath, vendor, deviceId, authorizer.appKey, deviceId);
                        LogUtils.log(authorizer.appKey, AppKeyAuthorizer.errorCode);
                    }
                    // The stored time defaults to 0, so with nothing cached any current time
                    // exceeds it and a new authorization is requested.
                    long cacheTime = authorizer.prefs.getLong("sp_app_key_cache_time", 0L);
                    long now = System.currentTimeMillis() / 1000L;
                    LogUtils.log(now, cacheTime);
                    // request a new authorization when the cached one failed or expired
                    if (AppKeyAuthorizer.errorCode != 0 || now > cacheTime) {
                        authorizer.requestAuthorization(context, appKey0);
                        if (!TextUtils.isEmpty(authorizer.appKey)) {
                            String deviceId = authorizer.deviceId;
                            AppKeyAuthorizer.errorCode = BCREngine.InitEngine(context, dataPath, cachePath, vendor, deviceId, authorizer.appKey, deviceId);
                        }
                        LogUtils.log(authorizer.appKey, AppKeyAuthorizer.errorCode);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        int errorcode = AppKeyAuthorizer.errorCode;
        //错误码转换
        switch (errorcode) {
            case -4:
                errorcode = 302;
                break;
            case -3:
                errorcode = 103;
                break;
            case -2:
                errorcode = 101;
                break;
            case -1:
                errorcode = 102;
                break;
            default:
                break;
        }
        //错误码存储
        AppKeyAuthorizer.errorCode = errorcode;
        CommonUtil.errorCode = errorcode;

        // The diagnostic text is only logged. The cached authorization is cleared afterwards so it
        // does not carry over to the next call through the shared authorizer.
        String cachedAuthorization = authorizer.cachedAuthorization;
        StringBuffer errorInfo = new StringBuffer("请将下面日志发送给SdkVendor技术支持：");
        String packageName = context.getPackageName();
        String signatureMd5 = SignatureHelper.getSignatureMd5(context, packageName);
        errorInfo.append("Pkg:" + packageName + "\n");
        errorInfo.append("Sig:" + signatureMd5 + "\n");
        errorInfo.append("Appkey:" + appKey0 + "\n");
        errorInfo.append("code:" + errorcode + "\n");
        errorInfo.append("msg:" + CommonUtil.commentMsg(errorcode) + "\n");
        if (!TextUtils.isEmpty(cachedAuthorization)) {
            errorInfo.append("authorizationDes:" + cachedAuthorization + "\n");
        }
        LogUtils.log(errorInfo.toString());
        authorizer.cachedAuthorization = "";

        // The expiry value is only logged. The five characters ending one place before the last
        // '-' are read as hex; without a '-', characters 20 to 24 are used. Example: "2A3B1" is
        // 172977, plus 20000000 when the first segment has 26 characters, giving 20172977. That is
        // at least 20150000, so it is kept.
        String key = authorizer.appKey;
        LogUtils.log("getExpireDate() called with: key = [" + key + "]");
        String deadline = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                int pos = key.lastIndexOf('-');
                String sub = pos > 0 ? key.substring(pos - 6, pos - 1) : key.substring(20, 25);
                int expire;
                if (key.split("-")[0].length() == 26) {
                    expire = Integer.parseInt(sub, 16) + 20000000;
                } else {
                    expire = Integer.parseInt(sub, 16) + 20002000;
                }
                if (expire >= 20150000) {
                    deadline = "" + expire;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                deadline = "error";
            }
        } else {
            deadline = "error";
        }
        LogUtils.log(deadline);

        // 如果失败，则清除 SharePreferences 缓存
        if (AppKeyAuthorizer.errorCode != 0) {
            SharedPreferences sp = authorizer.prefs;
            if (sp != null) sp.edit().clear().apply();
        }
        return AppKeyAuthorizer.errorCode;
    }

    /**
     * Checks the cached AUTHINFOOPENNEW reply first. A nonzero local result waits for the server.
     * A local 0 returns at once while a background thread refreshes the cache. The signature is
     * left uppercase here, which matches the uppercased "secret" in authCheckApi.
     */
    private int openApiCheck(Context context, String appKeyResult) {
        SharedPreferences prefs = context.getSharedPreferences("IDCardScanSDK", Context.MODE_PRIVATE);
        String packageName = context.getPackageName();
        String signature = getSignature(context, packageName);
        debug(" pkg " + packageName + " " + signature);
        int localState = localCheckApi(context, signature, prefs);
        if (localState != 0) {
            return authAndPostDataApi(context, packageName, appKeyResult, signature, prefs);
        } else {
            authAndPostDataInBackgroundApi(context, packageName, appKeyResult, signature, prefs);
            return localState;
        }

    }

    /**
     * Sends key, package and device id both in the query and as a line-based body, and appends
     * request, status and reply to CommonUtil.webResponse. Status 200 caches the reply as
     * AUTHINFOOPENNEW and checks it with authCheckApi, another status returns 203, and any
     * exception returns 204. getDeviceId needs this.prefs set.
     */
    private int authAndPostDataApi(Context context, String packageName, String appKey, String signature, SharedPreferences prefs) {
        HttpsURLConnection connection = null;
        try {
            String URL_AUTH = "https://auth.sdk-vendor.example/bcr/BCRSDK_Update_Usage_2" + "?app_key=" + appKey + "&app_id=" + packageName;
            String device_id_packagename_appkey = "app_id:" + packageName + "\ndevice_id:" + getDeviceId(context) + "\napp_key:" + appKey;
            // += makes webResponse grow with every request rather than hold only the latest one.
            CommonUtil.webResponse += device_id_packagename_appkey + "\n" + URL_AUTH;
            connection = (HttpsURLConnection) new URL(URL_AUTH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // getBytes() without an argument encodes the body in the platform default charset.
            connection.getOutputStream().write(device_id_packagename_appkey.getBytes());
            int responseState = connection.getResponseCode();
            CommonUtil.webResponse += "\n" + responseState + "\n";
            if (responseState == 200) {
                String content = readContent(connection.getInputStream());
                CommonUtil.webResponse += content + "\n";
                // The reply is cached before it is checked, so a rejecting reply also replaces the
                // cached one.
                saveAuthInfoApi(content, prefs);
                return authCheckApi(content, signature); //server authentication
            } else {
                return 203;
            }
        } catch (UnknownHostException e) {
            CommonUtil.webResponse += e.getMessage() + "\n";
        } catch (Exception e) {
            CommonUtil.webResponse += e.getMessage() + "\n";
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        //network error
        return 204;
    }


    /**
     * Same request as authAndPostDataApi. The reply is cached under AUTHINFO and checked with
     * authCheck in fresh mode, and any non-200 status is returned as it is. For example, HTTP 500
     * returns 500 instead of an SDK code.
     */
    private int authAndPostData(Context context, String packageName, String appKey, String signature, SharedPreferences prefs) {
        HttpURLConnection connection = null;
        try {
            String URL_AUTH = "https://auth.sdk-vendor.example/bcr/BCRSDK_Update_Usage_2" + "?app_key=" + appKey + "&app_id=" + packageName;
            String device_id_packagename_appkey = "app_id:" + packageName + "\ndevice_id:" + getDeviceId(context) + "\napp_key:" + appKey;
            CommonUtil.webResponse += device_id_packagename_appkey + "\n" + URL_AUTH;
            connection = (HttpsURLConnection) new URL(URL_AUTH).openConnection();
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(device_id_packagename_appkey.getBytes());
            int responseState = connection.getResponseCode();
            CommonUtil.webResponse += "\n" + responseState + "\n";
            if (responseState == 200) {
                String content = readContent(connection.getInputStream());
                CommonUtil.webResponse += content + "\n";
                saveAuthInfo(content, prefs);
                return authCheck(content, signature, context, packageName, appKey, true); //server authentication
            } else {
                return responseState;
            }
        } catch (UnknownHostException e) {
            CommonUtil.webResponse += e.getMessage() + "\n";
        } catch (Exception e) {
            CommonUtil.webResponse += e.getMessage() + "\n";
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        //network error
        return 204;
    }


    /**
     * commit() writes synchronously; this key is AUTHINFO, separate from the AUTHINFOOPENNEW key
     * below.
     */
    private void saveAuthInfo(String info, SharedPreferences prefs) {
        prefs.edit().putString("AUTHINFO", info).commit();
    }

    private void saveAuthInfoApi(String info, SharedPreferences prefs) {
        prefs.edit().putString("AUTHINFOOPENNEW", info).commit();
    }


    /**
     * Reads the cache from the prefs argument but refreshes with the packageName, appKey and prefs
     * fields. With no cached reply it returns 0 at once and fetches in the background.
     */
    private int localCheck(Context context, String signature, SharedPreferences prefs) {
        String info = prefs.getString("AUTHINFO", null);
        if (TextUtils.isEmpty(info)) {
            authAndPostDataInBackground(context, packageName, appKey, signature, this.prefs);
            //local info is empty, returns success
            return 0;
        }
        return authCheck(info, signature, context, packageName, appKey, false);
    }

    /**
     * No cached reply gives 103, which makes openApiCheck wait for the server.
     */
    private int localCheckApi(Context context, String signature, SharedPreferences prefs) {
        String info = prefs.getString("AUTHINFOOPENNEW", null);
        if (!TextUtils.isEmpty(info)) {
            return authCheckApi(info, signature);
        } else return 103;
    }

    //isMunual: info is a fresh server response, otherwise it is the cached copy
    private int authCheck(String info, String signature, Context context, String packageName, String appKey, boolean isMunual) {
        try {
            JSONObject object = new JSONObject(info);
            int errorCode = object.optInt("error");
            String secret = object.optString("secret");
            long endTime = object.optLong("deadLine");

            if (isMunual) {
                if (errorCode == 0) {
                    if (!TextUtils.isEmpty(secret) && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                        return 201;
                    } else {
                        return 0;
                    }
                } else {
                    return errorCode;
                }
            }

            if (errorCode == 103) { //license expires
                return authAndPostData(context, packageName, appKey, signature, prefs);
            } else {
                long nowTime = System.currentTimeMillis() / 1000;
                stampToDate(String.valueOf(endTime * 1000));
                if (nowTime > endTime) {
                    authAndPostDataInBackground(context, packageName, appKey, signature, prefs);
                    return 0;
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 202;
    }


    /**
     * Takes epoch milliseconds as a decimal string and formats them in the default time zone; a
     * non-numeric string throws NumberFormatException to the caller.
     */
    public static String stampToDate(String epochMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(new Long(epochMillis));
        return simpleDateFormat.format(date);
    }

    /**
     * Missing fields take optInt/optLong defaults: a missing "error" counts as 0 (success), and a
     * missing "deadLine" is 0, which any current time exceeds, so the result is 103. A signature
     * mismatch gives 201 and unparsable JSON gives 202.
     */
    private int authCheckApi(String info, String signature) {
        try {
            JSONObject object = new JSONObject(info);
            int errorCode = object.optInt("error");
            String secret = object.optString("secret");
            long endTime = object.optLong("deadLine");
            long nowTime = System.currentTimeMillis() / 1000;
            if (errorCode == 0) {
                if (!TextUtils.isEmpty(secret) && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                    return 201;
                } else {
                    if (nowTime > endTime) {
                        return 103;
                    } else {
                        return 0;
                    }
                }
            } else return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 202;
    }

    /**
     * The result of the thread's request is discarded; only its side effects remain, namely the
     * cached reply and the webResponse text.
     */
    private void authAndPostDataInBackground(final Context context, final String packageName, final String appKey, final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                authAndPostData(context, packageName, appKey, signature, prefs);
            }
        }).start();
    }

    /**
     * Same fire-and-forget pattern, for the AUTHINFOOPENNEW cache.
     */
    private void authAndPostDataInBackgroundApi(final Context context, final String packageName, final String appKey, final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                authAndPostDataApi(context, packageName, appKey, signature, prefs);
            }
        }).start();
    }

    /**
     * Every line gets "\n" appended, so a non-empty result always ends with a newline; bytes are
     * decoded in the platform default charset.
     */
    private String readContent(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String current;
        StringBuffer buffer = new StringBuffer();
        while ((current = reader.readLine()) != null) {
            buffer.append(current + "\n");
        }
        return buffer.toString();
    }

    /**
     * Returns the uppercase MD5 hex of the first signing certificate, or null when the package
     * lookup fails, there are no signatures, or MD5 is unavailable.
     */
    private String getSignature(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                return stringMD5(signatures[0].toByteArray());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two uppercase hex digits per byte, high nibble first. For byte -1, b >>> 4 works on the
     * sign-extended int 0xFFFFFFFF and gives 0x0FFFFFFF; the & 0xf masks it to 15, so the output
     * is "FF".
     */
    private String byteArrayToHex(byte[] byteArray) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[byteArray.length * 2];

        int index = 0;
        for (byte b : byteArray) {
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);

    }

    /**
     * Returns null instead of throwing when the digest cannot be computed.
     */
    private String stringMD5(byte[] input) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);

            byte[] encryptedByteArray = md.digest();

            return byteArrayToHex(encryptedByteArray);

        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Posts a JSON body and returns the reply lines joined with no separator. Any exception is
     * logged and whatever was read so far, often "", is returned, so callers treat an empty string
     * as a failed request.
     */
    public String sendPost(String url, String body) {

        StringBuilder result = new StringBuilder();
        OutputStreamWriter streamWriter = null;
        BufferedReader bufferedReader = null;
        try {
            URL URL = new URL(url);

            HttpURLConnection httpConnection = (HttpURLConnection) URL.openConnection();

            httpConnection.setRequestMethod("POST");//使用POST方法
            httpConnection.setRequestProperty("Content-Type", "application/json");//header type
            httpConnection.setRequestProperty("connection", "keep-alive");//长连接
            httpConnection.setUseCaches(false);//是否缓存
            httpConnection.setInstanceFollowRedirects(true);//自动执行跳转
            httpConnection.setDoOutput(true);//是否能够输出
            httpConnection.setDoInput(true);//是否从httpUrlConnection读入，默认为true
            httpConnection.connect();

            streamWriter = new OutputStreamWriter(httpConnection.getOutputStream());//建立输出流，并写入数据
            streamWriter.write(body);
            streamWriter.flush();

            bufferedReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            String inputLine;


            while ((inputLine = bufferedReader.readLine()) != null) {
                result.append(new String(inputLine.getBytes(), "UTF_8"));
            }
            bufferedReader.close();
            httpConnection.disconnect();
        } catch (Exception e) {
            LogUtils.log("SDK"  ,"sendPost: " + e);
        } finally {
            //关闭流
            try {
                if (streamWriter != null) streamWriter.close();
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                LogUtils.log("SDK"  ,"sendPost: " + e);
            }
        }


        return result.toString();


    }

    /**
     * The fingerprint is stored before the request, so initIDCard's next comparison sees this
     * combination even when the request fails. The reply from sendPost is returned, or "" when
     * building the JSON fails.
     */
    private String getAppKey(Context context) {
        prefs.edit().putString("DEVICEID_ONLINEKEY", deviceId + onlineKey + packageName + signature).commit();
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceid", deviceId);
            obj.put("online_key", onlineKey);
            obj.put("package_id", packageName);
            obj.put("secret_id", signature);
            obj.put("signature_md5", BCREngine.GenerateSignature(context, deviceId, onlineKey));
            String sendurl = "https://api.ocr-platform.example/boss/sdk/authorization/apply";
            String appkeypost = obj.toString();
            return sendPost(sendurl, appkeypost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on its own thread and writes prefs only. A reply with error 0 is cached for 7 * 24 *
     * 3600 = 604800 seconds from now. Any other error empties the cache and sets the time to 0. A
     * reply that is not JSON writes nothing.
     */
    private void getAppKeyCache(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = getAppKey(context);
                    LogUtils.log("SDK"  ,"run: content "+result);
                    JSONObject object = new JSONObject(result);
                    int credit = 0, error = -1;           //credit: 次数
                    long deadLine = 0;
                    String msg = "unknown reason";
                    String secret_id = "";
                    String package_id = "";
                    String appkey = "";

                    if (object.has("credit"))
                        credit = object.getInt("credit");
                    if (object.has("deadLine"))
                        deadLine = object.getLong("deadLine");
                    if (object.has("msg"))
                        msg = object.getString("msg");
                    if (object.has("secret_id"))
                        secret_id = object.getString("secret_id");
                    if (object.has("package_id"))
                        package_id = object.getString("package_id");
                    if (object.has("appkey"))
                        appkey = object.getString("appkey");
                    if (object.has("error"))
                        error = object.getInt("error");
                    if (error == 0) {
                        long start = System.currentTimeMillis() / 1000;
                        long end = start + 7 * 24 * 3600;    //单位s，缓存7天
                        prefs.edit().putLong("APP_KEY_CACHE_TIME", end).commit();
                        prefs.edit().putString("AUTHINFOOPENNEW", result).commit();
                    } else {
                        prefs.edit().putString("AUTHINFOOPENNEW", "").commit();
                        prefs.edit().putLong("APP_KEY_CACHE_TIME", 0).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets the fields deadLine, appKey and errorCode from a reply. appKey becomes "" and errorCode
     * -1 when their fields are missing. If the JSON fails to parse, all three keep their old
     * values. A getInt or getLong failure stops the parse partway, with only the fields before it
     * updated.
     */
    private void checkContent(String content) {
        int credit = 0, error = -1;           //credit: 次数
        long deadLine = 0;
        String msg;
        String secret_id;
        String package_id;
        String appkey;
        JSONObject object;
        try {
            object = new JSONObject(content);
            if (object.has("credit"))
                credit = object.getInt("credit");
            if (object.has("deadLine"))
                deadLine = object.getLong("deadLine");
            this.deadLine = deadLine;
            if (object.has("msg"))
                msg = object.getString("msg");
            if (object.has("secret_id"))
                secret_id = object.getString("secret_id");
            if (object.has("package_id"))
                package_id = object.getString("package_id");
            if (object.has("appkey"))
                appkey = object.getString("appkey");
            else appkey = "";
            this.appKey = appkey;
            if (object.has("error"))
                error = object.getInt("error");
            this.errorCode = error;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless the device has both a permanent menu key and a back key.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey || !hasBackKey;
    }

    /**
     * Reads the single character just before the last '-', or the last character when there is no
     * '-' or it is at index 0. For example, "...3-abc" gives 3; a non-digit gives -1.
     */
    public static int getReportType(String appKey) {
        try {
            int pos = appKey.lastIndexOf('-');
            return Integer.parseInt(pos > 0 ? appKey.substring(pos - 1, pos) : appKey.substring(appKey.length() - 1, appKey.length()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Applies convert to every character after the last '-'. Example: "...-nop" gives "abc". There
     * is no result (null) when the key has no '-' or starts with it, and a trailing '-' gives "".
     */
    public static String getVenodrId(String appKey) {
        int pos = appKey.lastIndexOf('-');
        try {
            if (pos > 0) {
                String sub = appKey.substring(pos + 1);
                int length = sub.length();
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = convert(sub.charAt(i));
                }
                return new String(chars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ROT13 for ASCII letters
    public static char convert(char ch) {
        // Example: 'n' (110) + 13 = 123, which is above 122, so 26 is subtracted to give 97, 'a'.
        // Characters outside A–Z and a–z are returned unchanged.
        char result;
        if (ch >= 97 && ch <= 122) {
            result = (char) (ch + 13);
            if (result > 122) result -= 26;
        } else if (ch >= 65 && ch <= 90) {
            result = (char) (ch + 13);
            if (result > 90) result -= 26;
        } else {
            result = ch;
        }
        return result;
    }

    /**
     * Uses the same five hex characters as initIDCardScan but always adds 20002000. Example:
     * "2A3B1" gives 172977 + 20002000 = 20174977. A result below 20150000 gives null, and non-hex
     * text gives "error".
     */
    public static String getExpireDate(String appKey) {
        int pos = appKey.lastIndexOf('-');
        try {
            String sub = pos > 0 ? appKey.substring(pos - 6, pos - 1) : appKey.substring(20, 25);
            int expire = Integer.parseInt(sub, 16);
            expire += 20002000;
            if (expire < 20150000) {
                return null;
            }
            return "" + expire;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Builds a GET query with platform, model, locale and vendor. Connect and read timeouts are
     * 3000 ms each, only the status code is fetched, every exception is swallowed, and the return
     * value is always null.
     */
    private String report() {
        try {
            String packageId = null;
            String vendorId = vendorName;
            String phoneOs = "Android" + Build.VERSION.RELEASE;
            String phoneModel = android.os.Build.MODEL;
            Locale locale = Locale.getDefault();
            String language = locale.toString().toLowerCase();
            language.subSequence(0, language.length() > 5 ? 5 : language.length());
            String urlSend = "https://updates.sdk-vendor.example/app/query_updates2?ID=" + urlencode(packageId) + "&PL=" + urlencode(phoneOs) + "&PV=1.0.10.20170505" + "&P=IDCardSDK" + "&VE=" + vendorId + "&M=" + urlencode(phoneModel) + "&L=" + locale.getCountry() + "&LANG=" + language;
            URL url = new URL(urlSend);
            HttpsURLConnection httpConnection = (HttpsURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(3000);
            httpConnection.getResponseCode();

            httpConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to the unencoded string if UTF-8 encoding is reported as unsupported.
     */
    private String urlencode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * A fixed prefix followed by the native engine's version string.
     */
    public String getSDKVersion() {
        return "SdkVendor_Android_BcrAutoScanner_PreviewReco_newAuth_v2023.03.16_" +
                BCREngine.GetVersion();
    }


    /**
     * The manufacturer is appended only to a usable serial; an empty or "unknown" serial is
     * returned as it is, so the caller's isInvalidSn check still rejects it.
     */
    private String getSnWithManufacturer(Context context) {
        String serial = getSerialNumber(context);
        if (!isInvalidSn(serial)) {
            serial += Build.MANUFACTURER;
        }
        LogUtils.log("SDK", "getSnWithManufacturer, serial: " + serial);
        return serial;
    }

    @SuppressLint("MissingPermission")
    private String getSerialNumber(Context context) {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.log("SDK", "getSerialNumber, serial: " + serial);
        return serial;
    }


    // the IMEI is not read, so this is always empty
    @SuppressLint("MissingPermission")
    private String getIMEI(Context context) {
        return "";
    }

    /**
     * From Android N on, reads the wlan0 interface through NetworkInterface; on older versions,
     * reads the sysfs address file.
     */
    private String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getMacFromHardware();
        } else {
            return getMacFromCommand();
        }
    }

    @SuppressLint("HardwareIds")
    private String getMacFromManager(Context context) {
        // Uppercases the WifiManager address; a null connection info gives "".
        String macaddress = "";
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return "";
            }
            macaddress = info.getMacAddress();
            if (!TextUtils.isEmpty(macaddress)) {
                macaddress = macaddress.toUpperCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.log("SDK", "getMacFromManager, mac: " + macaddress);
        return macaddress;
    }

    /**
     * Reads only the first line of the address file, trimmed and uppercased; any IOException
     * leaves "".
     */
    private String getMacFromCommand() {
        String mac = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader in = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(in);

            String macSerial = input.readLine();
            if (!TextUtils.isEmpty(macSerial)) {
                mac = macSerial.trim().toUpperCase(Locale.ENGLISH);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) process.destroy();
        }
        LogUtils.log("SDK", "getMacFromCommand, mac: " + mac);
        return mac;
    }

    /**
     * Only the interface named wlan0 is used. Each byte is printed as "%02X:" and the final colon
     * is removed. For example, six bytes 02 00 00 00 00 00 give "02:00:00:00:00:00", which
     * isInvalidMac rejects.
     */
    private String getMacFromHardware() {
        String mac = "";
        try {
            Enumeration<NetworkInterface> all;
            all = NetworkInterface.getNetworkInterfaces();
            if (all == null) return "";
            for (NetworkInterface nif : Collections.list(all)) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    res.append(String.format("%02X:", b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                mac = res.toString();
                break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        LogUtils.log("SDK", "getMacFromHardware, mac: " + mac);
        return mac;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId(Context context) {
        // Any exception from the settings lookup leaves the id as "".
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.log("SDK", "getAndroidId, androidId: " + id);
        return id;
    }

    private boolean isInvalidSn(String sn) {
        return TextUtils.isEmpty(sn) || "unknown".equalsIgnoreCase(sn);
    }

    private boolean isInvalidMac(String mac) {
        return TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac);
    }

    /**
     * Accepts only all-digit strings with at least one nonzero digit. For example, "000" and ""
     * fail, while "0010" passes.
     */
    private boolean isInvalidImei(String imei) {
        return TextUtils.isEmpty(imei) || !imei.matches("^\\d*[1-9]+\\d*$");
    }

    // offline app keys contain a '-'
    private boolean isOpenApiKey(String key) {
        return key.contains("-");
    }

    /**
     * Counts '0' characters anywhere in the string. For example, "0000-0000-0000" has 12, which is
     * more than 10, so it returns true; null also counts as all zeros.
     */
    private boolean isZeros(String sn) {
        if (sn == null) return true;
        int zeros = 0;
        char[] chars = sn.toCharArray();
        for (char ch : chars) {
            if (ch == '0') {
                zeros++;
            }
        }
        return zeros > 10;
    }

    @SuppressLint("ApplySharedPref")
    public String getDeviceId(Context context) {
        String deviceId = prefs.getString("DEVICEID", null);
        LogUtils.log("SDK", "Get deviceId from sp: " + deviceId);
        if (deviceId != null && deviceId.length() == 64) return deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = getMacAddress(context);
            if (isInvalidMac(deviceId)) {
                deviceId = getAndroidId(context);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getIMEI(context);
                    if (isInvalidImei(deviceId)) {
                        deviceId = getSnWithManufacturer(context);
                        if (isInvalidSn(deviceId)) {
                            deviceId = UUID.randomUUID().toString();
                        }
                    }
                }
            }
        } else {
            deviceId = getIMEI(context);
            if (isInvalidImei(deviceId)) {
                deviceId = getMacAddress(context);
                if (isInvalidMac(deviceId)) {
                    deviceId = getSnWithManufacturer(context);
                    if (isInvalidSn(deviceId)) {
                        deviceId = getAndroidId(context);
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = UUID.randomUUID().toString();
                        }
                    }
                }
            }
        }
        LogUtils.log("SDK", "Finally deviceId: " + deviceId);
        String encrypt = SignatureHelper.hashString(deviceId, "SHA-256");
        LogUtils.log("SDK", "Encrypt result: " + encrypt);
        // If hashing yields nothing, the raw id is stored; it is not 64 characters long, so the
        // next call rebuilds it, and a UUID-based id then changes.
        if (!TextUtils.isEmpty(encrypt)) {
            deviceId = encrypt;
        }
        prefs.edit().putString("DEVICEID", deviceId).apply();

        return deviceId;
    }

    public void reportCheck(Context context, int type) {
        // Type 1 reports on every init, type 2 only after a year, and 0, -1 and other values
        // report nothing.
        switch (type) {
            case 1:
                sendReport();
                break;
            case 2:
                reportLogAfterYear(context);
                break;
            case 0:
            default:
                break;
        }
    }

    public void sendReport() {
        throw null;
    }

    public void reportLogAfterYear(Context context) {
        // The first call stores the current time in milliseconds as the install time, and later
        // calls never overwrite it.
        long time = prefs.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
        if (time == -1) {
            time = System.currentTimeMillis();
            prefs.edit().putLong("PELROFEN-SDK-INSTALL-TIME", time).commit();
        }

        // 365L keeps the product in long arithmetic: 365 * 24 * 3600 * 1000 = 31536000000, which
        // is larger than the int maximum of 2147483647. Once past that age, every call reports.
        if (System.currentTimeMillis() > time + 365L * 24 * 3600 * 1000) {
            sendReport();
        }
    }

}
