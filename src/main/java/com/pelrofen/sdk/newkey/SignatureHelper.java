/*
 * Static helpers used by the authorization code: a hashed device identifier, a JSON POST that
 * returns the response body, hex digests of strings, and the MD5 of the app's signing certificate.
 * getDeviceId tries the ro.serialno system property, then ANDROID_ID, then a random UUID, and
 * passes the first non-empty value through hashString with SHA-256. getSignatureMd5 uses
 * bytesToHex to give the upper-case form that AppKeyAuthorizer compares against the server's
 * secret. Failures are logged and reported as an empty string or null.
 */
package com.pelrofen.sdk.newkey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelrofen.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SignatureHelper {

    public static String getDeviceId(Context context) {
        String serino = "";
        boolean useSerial = false;
        // a serial made up mostly of zeros is not used
        if (!TextUtils.isEmpty(serino)) {
            int times = 0;
            for (char tmp : serino.toCharArray()) {
                if (tmp == '0') {
                    times++;
                }
            }
            // A serial qualifies only when at most 10 of its characters are '0'; one with 11 zeros
            // is not used.
            useSerial = times <= 10;
        }
        if (!useSerial) {
            try {
                // android.os.SystemProperties is reached by reflection, and any failure leaves the
                // serial empty so that the fallbacks below run.
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                serino = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.serialno");
            } catch (Exception e) {
                LogUtils.log("ro.serialno", "ro.serialno error");
                serino = "";
            }
        }

        // If null, try ANDROID_ID
        if (TextUtils.isEmpty(serino)) {
            serino = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // if 'serino' is still empty, try UUID
        if (TextUtils.isEmpty(serino)) {
            // A random UUID differs on each call, so an id from this path is not stable across
            // calls.
            serino = UUID.randomUUID().toString();
        }
        try {
            // An empty algorithm selects SHA-256, so the id becomes 64 lower-case hex characters.
            serino = hashString(serino, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serino;
    }

    public static String postJson(String url, String jsonContent) {
        LogUtils.log(url, jsonContent);
        // Lines are appended without separators because readLine strips line breaks, so a
        // multi-line reply comes back joined into one line.
        StringBuilder sb = new StringBuilder();
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL postUrl = new URL(url);
            connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestMethod("POST");// 提交模式
            connection.setRequestProperty("Content-Type", "application/json");// 内容类型
            connection.setRequestProperty("connection", "keep-alive");// 维持长连接
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.connect();
            writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(jsonContent);
            writer.flush();

            // getInputStream throws for status 400 and above, so such a reply ends in the catch
            // below and leaves the result empty.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(new String(line.getBytes(), "UTF_8"));
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.log(e.getMessage());
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        LogUtils.log(sb.toString());
        return sb.toString();
    }

    /**
     * hash string by algorithm, SHA-256 when the algorithm is empty
     */
    public static String hashString(String sourceStr, String algorithm) {
        // The result is null for an algorithm name that MessageDigest does not support.
        String result = "";
        byte[] buff = sourceStr.getBytes();
        MessageDigest digest;
        try {
            // 创建具有指定算法名称的信息摘要
            if (algorithm.equals("")) {
                algorithm = "SHA-256";
            }
            digest = MessageDigest.getInstance(algorithm);
            //使用指定的字节数组对摘要进行最后更新
            digest.update(buff);
            //完成摘要计算
            byte[] dig = digest.digest();

            // lower-case hex of the digest
            for (int i = 0; i < dig.length; i++) {
                // Masking with 0xff maps a negative byte into 0 to 255; byte 0x0A gives "a", which
                // is padded to "0a" so that each byte takes two characters.
                int digit = (dig[i] & 0x0ff);
                String tempStr = Integer.toHexString(digit);
                if (tempStr.length() == 1) {
                    result += "0";
                }
                result += tempStr;
            }

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return result;
    }

    /**
     * get app's signature md5
     */
    public static String getSignatureMd5(Context context, String packageName) {
        byte[] cert;
        try {
            // Only the first signer's certificate is hashed, and the result is 32 upper-case hex
            // characters, or null when the lookup fails or there are no signatures.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length <= 0) {
                return null;
            }
            cert = signatures[0].toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(cert);
            return bytesToHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexCharArr = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits: byte -3 (0xFD) gives high 15 and low
            // 13, written as "FD".
            int hight = (b >> 4) & 0x0f;
            int low = b & 0x0f;
            sb.append(hexCharArr[hight]);
            sb.append(hexCharArr[low]);
        }
        return sb.toString();
    }
}
