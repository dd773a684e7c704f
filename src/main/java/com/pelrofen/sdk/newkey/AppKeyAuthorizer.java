/*
 * Obtains an online licence for the recognition engine, checks it, and then starts the native
 * engine with it. initWithAppKey calls authorize, which works from the authorization JSON held in
 * cachedAuthorization. It fetches a fresh one through reportUsage when none is held or when its
 * deadLine has passed, and each non-empty response is also stored in prefs together with an expiry
 * time. InitEngine runs only when the response's error is 0 and its secret matches the MD5 of this
 * app's signing certificate. applyAuthorization is a separate route: it posts a signed JSON
 * request and parses the reply into appKey and the static errorCode.
 */
package com.pelrofen.sdk.newkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyAuthorizer {
    /**
     * 2592000 seconds is 30 days of 86400 seconds; it is added to the current epoch second to form
     * the stored cache expiry.
     */
    private static final long CACHE_DELAY_SECOND = 2592000L;// 一个月

    private static final String SP_APP_KEY_CACHE_TIME = "sp_app_key_cache_time";
    private static final String SP_AUTHORIZATION_DES = "sp_authorizationDes";

    /**
     * Raw JSON text of the last authorization response; while it is empty or null, authorize
     * fetches one first.
     */
    public String cachedAuthorization;
    public String appKey = "";

    public String deviceId = "";
    /**
     * Static, so the last result of InitEngine or parseAuthResponse is shared by every instance;
     * 203 is also the value used whenever an error field is absent.
     */
    public static int errorCode = 203;
    public SharedPreferences prefs;

    public static final String WEBSITE_URL = "https://api.sdkauth.example";
    public static final String URL_AUTH = WEBSITE_URL + "/boss/sdk/authorization/apply";
    /**
     * Base64 text that reportUsage decodes at runtime into the request address.
     */
    private static final String CLOUD_URL = "aHR0cHM6Ly9iY3JzLmludHNpZy5uZXQvYmNyL0JDUlNES19VcGRhdGVfVXNhZ2VfMg==";

    public final int authorize(Context context, String online_key, String licensePath, String licensePath_second,
                               String licenseSub_Str) throws JSONException {
        // The result is the response's nonzero error, 201 for a missing or mismatched secret, or
        // the InitEngine result. The same check-and-start sequence repeats in three branches: no
        // cached authorization, an expired one, and one still within its deadline.
        int errCode = 203;
        if (TextUtils.isEmpty(cachedAuthorization)) {
            cachedAuthorization = reportUsage(context, online_key);
            if (!TextUtils.isEmpty(cachedAuthorization)) {
                LogUtils.log(cachedAuthorization);
                if (prefs != null) {
                    // Stored expiry is the current epoch second plus 2592000, about 30 days ahead.
                    prefs.edit().putLong(SP_APP_KEY_CACHE_TIME, (System.currentTimeMillis() / 1000 + CACHE_DELAY_SECOND)).apply();
                    prefs.edit().putString(SP_AUTHORIZATION_DES, cachedAuthorization).apply();
                }
            }
            // If reportUsage returned an empty string, this constructor throws JSONException,
            // which initWithAppKey turns into 203.
            JSONObject jsonObject = new JSONObject(cachedAuthorization);
            errCode = jsonObject.has("error") ? jsonObject.getInt("error") : 203;
            if (errCode == 0) {
                String secret = jsonObject.has("secret") ? jsonObject.getString("secret") : "";
                // The comparison ignores colons and case: a secret "ab:cd:..." becomes "ABCD..."
                // and must equal the 32-character upper-case MD5 hex of the first signing
                // certificate.
                if (TextUtils.isEmpty(secret) || !TextUtils.equals(
                        SignatureHelper.getSignatureMd5(context, context.getPackageName()).toUpperCase(),
                        secret.replace(":", "").toUpperCase())) {
                    errCode = 201;
                    //null or error apk
                    return errCode;
                } else {
                    // deviceId is passed twice, in the fifth and seventh argument positions, and
                    // the result is also kept in the static errorCode.
                    errorCode = BCREngine.InitEngine(context, licensePath, licensePath_second, licenseSub_Str,
                            deviceId, secret, deviceId);
                    LogUtils.log(secret, errorCode);
                    return errorCode;
                }
            } else {
                return errCode;
            }
        } else {
            // A cached authorization with a nonzero error is returned as is, without fetching
            // again.
            JSONObject jsonObject = new JSONObject(cachedAuthorization);
            errCode = jsonObject.has("error") ? jsonObject.getInt("error") : 203;
            if (errCode != 0) {
                return errCode;
            }
            long currentTime = System.currentTimeMillis() / 1000;
            // A missing deadLine falls back to 203, an epoch second far in the past, so the check
            // below is then true and a new authorization is fetched.
            long deadLine = jsonObject.has("deadLine") ? jsonObject.getLong("deadLine") : 203;
            if (currentTime > deadLine) {
                cachedAuthorization = reportUsage(context, online_key);
                if (!TextUtils.isEmpty(cachedAuthorization)) {
                    LogUtils.log(cachedAuthorization);
                    if (prefs != null) {
                        prefs.edit().putLong(SP_APP_KEY_CACHE_TIME, (System.currentTimeMillis() / 1000 + CACHE_DELAY_SECOND)).apply();
                        prefs.edit().putString(SP_AUTHORIZATION_DES, cachedAuthorization).apply();
                    }
                }
                jsonObject = new JSONObject(cachedAuthorization);
                errCode = jsonObject.has("error") ? jsonObject.getInt("error") : 203;
                if (errCode == 0) {
                    String secret = jsonObject.has("secret") ? jsonObject.getString("secret") : "";
                    if (TextUtils.isEmpty(secret) || !TextUtils.equals(
                            SignatureHelper.getSignatureMd5(context, context.getPackageName()).toUpperCase(),
                            secret.replace(":", "").toUpperCase())) {
                        errCode = 201;
                        //null or error apk
                        return errCode;
                    } else {
                        errorCode = BCREngine.InitEngine(context, licensePath, licensePath_second, licenseSub_Str,
                                deviceId, secret, deviceId);
                        LogUtils.log(secret, errorCode);
                        return errorCode;
                    }
                } else {
                    return errCode;
                }
            } else {
                // Within its deadline, the cached authorization is used without network access,
                // but the certificate check still runs on each call.
                String secret = jsonObject.has("secret") ? jsonObject.getString("secret") : "";
                if (TextUtils.isEmpty(secret) || !TextUtils.equals(
                        SignatureHelper.getSignatureMd5(context, context.getPackageName()).toUpperCase(),
                        secret.replace(":", "").toUpperCase())) {
                    errCode = 201;
                    //null or error apk
                    return errCode;
                } else {
                    errorCode = BCREngine.InitEngine(context, licensePath, licensePath_second, licenseSub_Str,
                            deviceId, secret, deviceId);
                    LogUtils.log(secret, errorCode);
                    return errorCode;
                }
            }
        }
    }

    /**
     * apply for authorizationKey
     */
    public final String applyAuthorization(Context context, String appKey) {
        // Stays empty when the request throws or the server returns no body, and that empty string
        // is what callers receive.
        String jsonResult = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceid", deviceId);
            jsonObject.put("online_key", appKey);
            jsonObject.put("package_id", context.getPackageName());
            // The server receives the certificate MD5 in lower case, while authorize compares it
            // in upper case.
            jsonObject.put("secret_id", SignatureHelper.getSignatureMd5(context, context.getPackageName()).toLowerCase());
            String sign = BCREngine.GenerateSignature(context, deviceId, appKey);
            jsonObject.put("signature_md5", sign);
            // postJson returns an empty string on failure, so the caching and parsing below are
            // skipped.
            jsonResult = SignatureHelper.postJson(URL_AUTH, jsonObject.toString());
            if (!TextUtils.isEmpty(jsonResult)) {
                LogUtils.log(jsonResult);
                if (prefs != null) {
                    long expiredTime = (System.currentTimeMillis() / 1000 + CACHE_DELAY_SECOND);
                    prefs.edit().putLong(SP_APP_KEY_CACHE_TIME, expiredTime).apply();
                    prefs.edit().putString(SP_AUTHORIZATION_DES, jsonResult).apply();
                }
                parseAuthResponse(jsonResult);
            }
        } catch (UnsatisfiedLinkError e) {
            LogUtils.log(e.getMessage());
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        return jsonResult;
    }

    /**
     * report usage to the cloud
     */
    public final String reportUsage(Context context, String lastAppKey) {
        // Collects the response body; it stays empty unless the server answers with HTTP 200.
        StringBuilder putStrBuilder = new StringBuilder();
        HttpsURLConnection connection = null;
        try {
            // The body is three newline-separated key:value lines: app_id, device_id and app_key.
            StringBuffer sb = new StringBuffer("app_id:");
            sb.append(context.getPackageName());
            sb.append("\ndevice_id:").append(deviceId)
                    .append("\napp_key:").append(lastAppKey);
            String content = sb.toString();
            // The address is decoded from CLOUD_URL, and the key and package name are appended as
            // query parameters.
            String host = new String(Base64.decode(CLOUD_URL.getBytes(), Base64.DEFAULT));
            host += "?app_key=" + lastAppKey + "&app_id=" + context.getPackageName();
            LogUtils.log(content, host);
            URL url = new URL(host);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(content.getBytes());
            int responseCode = connection.getResponseCode();
            LogUtils.log(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                putStrBuilder.append(readStream(inputStream));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the returned text empty.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Disconnects whether or not the request succeeded.
                connection.disconnect();
            }
        }
        LogUtils.log(putStrBuilder.toString());
        return putStrBuilder.toString();
    }

    public final String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer();
        String line = null;
        // Each line, including the last, gets a trailing newline, so a one-line body "{}" comes
        // back as "{}\n".
        while ((line = reader.readLine()) != null) {
            line += "\n";
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Licence check of an online key (not a newAuth one): the cached or newly reported
     * authorization must carry no error and this app's signing certificate before the engine runs.
     */
    public final int initWithAppKey(Context context, String appKey, String dataPath, String cachePath, String vendor) {
        try {
            // An empty or malformed authorization makes authorize throw JSONException, which is
            // mapped to 203 here.
            return authorize(context, appKey, dataPath, cachePath, vendor);
        } catch (JSONException e) {
            LogUtils.log(e.getMessage());
            return 203;
        }
    }

    /** Reads the engine key and error code from a cached authorization. */
    public final void decodeAuthorization(String authorization) {
        parseAuthResponse(authorization);
    }

    /** Applies for a new authorization of a newAuth key and keeps it. */
    public final void requestAuthorization(Context context, String appKey) {
        // Replaces any held authorization, with an empty string when the request fails, so the
        // next authorize call fetches again.
        cachedAuthorization = applyAuthorization(context, appKey);
    }

    /**
     * Of the fields read, only appkey and error are stored; a missing appkey gives an empty appKey
     * and a missing error gives 203. Text that is not valid JSON is logged and leaves both fields
     * as they were.
     */
    public final void parseAuthResponse(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // The other fields are read and discarded, but getLong or getInt still throws on a
            // present value of the wrong type, which stops parsing before appKey is set.
            if (jsonObject.has("deadLine")) {
                jsonObject.getLong("deadLine");
            }
            if (jsonObject.has("credit")) {
                jsonObject.getInt("credit");
            }
            if (jsonObject.has("msg")) {
                jsonObject.getString("msg");
            }
            if (jsonObject.has("secret_id")) {
                jsonObject.getString("secret_id");
            }
            if (jsonObject.has("package_id")) {
                jsonObject.getString("package_id");
            }
            appKey = jsonObject.has("appkey") ? jsonObject.getString("appkey") : "";
            errorCode = jsonObject.has("error") ? jsonObject.getInt("error") : 203;
            if (jsonObject.has("appkey_second")) {
                jsonObject.getString("appkey_second");
            }
        } catch (JSONException e) {
            LogUtils.log(e.getMessage());
        }
    }
}
