package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class Util {

    /** The error code named by a server error string (or exception message); general_error for any other. */
    static IAMErrorCodes getErrorCode(String error) {
        if (error != null) {
            for (IAMErrorCodes code : IAMErrorCodes.values()) {
                if (code.getName().equals(error)) {
                    return code;
                }
            }
        }
        return IAMErrorCodes.general_error;
    }

    /** No stored user or token to work with; the message tells where. */
    static IAMErrorCodes getNoUserErrorCode(String message) {
        return IAMErrorCodes.no_user;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens url in ChromeTabActivity (the intent given), with the toolbar colour. */
    static void startChromeTabActivity(Intent intent, String url, Context context, int color) {
        intent.putExtra("com.zoho.accounts.url", url);
        intent.putExtra("com.zoho.accounts.color", color);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static int getColorID(String name, Context context) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
